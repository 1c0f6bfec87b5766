package app.incident.data;

import android.database.Cursor;

import f.w.j;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Collects column 0 of each row as a string, so the query must select the name first.
 */
public class AreaNameListQuery implements Callable {
    public final j statement;
    public final AreaDaoImpl dao;

    public AreaNameListQuery(AreaDaoImpl areaDaoImpl, j statement) {
        this.dao = areaDaoImpl;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        // The statement is released at finalization, not after call(), so repeated calls reuse it.
        statement.g();
    }

    @Override
    public Object call() {
        Cursor cursor = f.w.p.b.b(dao.database, statement, false, null);
        try {
            ArrayList names = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
            return names;
        } finally {
            cursor.close();
        }
    }
}
