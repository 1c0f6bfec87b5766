package app.highway.db;

import android.database.Cursor;

import f.u.m;
import f.w.j;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Builds a Highway per row in cursor order. An empty result gives an empty list.
 */
public class HighwayListQuery implements Callable {
    public final j statement;
    public final HighwayDaoImpl dao;

    public HighwayListQuery(HighwayDaoImpl highwayDaoImpl, j statement) {
        this.dao = highwayDaoImpl;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        // The statement is released on finalization, not after call(), so call() may run many
        // times.
        statement.g();
    }

    @Override
    public Object call() {
        Cursor cursor = f.w.p.b.b(dao.database, statement, false, null);
        try {
            int indexId = m.h(cursor, "_id");
            int indexName = m.h(cursor, "name");
            int indexFavorite = m.h(cursor, "isFavorite");
            int indexFavIndex = m.h(cursor, "favoriteIndex");
            ArrayList<Highway> highways = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                highways.add(new Highway(cursor.getInt(indexId), cursor.getString(indexName), cursor.getInt(indexFavorite) != 0, cursor.getInt(indexFavIndex)));
            }
            return highways;
        } finally {
            cursor.close();
        }
    }
}
