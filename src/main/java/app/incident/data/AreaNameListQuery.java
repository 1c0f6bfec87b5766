/*
 * Collects the first column of every row of its statement into a list, keeping cursor order. The
 * statement survives repeated calls and is released in finalize, and each call closes its cursor.
 */
package app.incident.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AreaNameListQuery implements Callable {
    public final RoomSQLiteQuery statement;
    public final AreaDaoImpl dao;

    public AreaNameListQuery(AreaDaoImpl areaDaoImpl, RoomSQLiteQuery statement) {
        this.dao = areaDaoImpl;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        statement.release();
    }

    @Override
    public Object call() {
        Cursor cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            ArrayList names = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Column 0 is read as text whatever the query selects there, and a NULL value is
                // added as null.
                names.add(cursor.getString(0));
            }
            return names;
        } finally {
            cursor.close();
        }
    }
}
