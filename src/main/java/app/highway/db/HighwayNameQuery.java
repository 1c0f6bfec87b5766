/*
 * Builds the list of highway names for loadHighwayNames from the first column of each row, in _id
 * order. The statement is kept across repeated calls and released in finalize, and every call
 * closes its cursor.
 */
package app.highway.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class HighwayNameQuery implements Callable {
    public final RoomSQLiteQuery statement;
    public final HighwayDaoImpl dao;

    public HighwayNameQuery(HighwayDaoImpl highwayDaoImpl, RoomSQLiteQuery statement) {
        this.dao = highwayDaoImpl;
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
                // Column 0 is name, the only selected column, and a NULL value is added to the
                // list as null.
                names.add(cursor.getString(0));
            }
            return names;
        } finally {
            cursor.close();
        }
    }
}
