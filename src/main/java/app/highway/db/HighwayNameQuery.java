package app.highway.db;

import android.database.Cursor;

import f.w.j;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Collects column 0 of every row as a string. The statement is released only on finalization, so
 * call() can run repeatedly with it.
 */
public class HighwayNameQuery implements Callable {
    public final j statement;
    public final HighwayDaoImpl dao;

    public HighwayNameQuery(HighwayDaoImpl highwayDaoImpl, j statement) {
        this.dao = highwayDaoImpl;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        statement.g();
    }

    @Override
    public Object call() {
        Cursor cursor = f.w.p.b.b(dao.database, statement, false, null);
        try {
            ArrayList names = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Column 0 must be the name, so the query has to select the name first.
                names.add(cursor.getString(0));
            }
            return names;
        } finally {
            cursor.close();
        }
    }
}
