package app.incident.data;

import android.database.Cursor;

import f.u.m;
import f.w.j;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Turns each row into an Area in cursor order. An empty result gives an empty list, not null.
 */
public class AreaFullListQuery implements Callable {
    public final j statement;
    public final AreaDaoImpl dao;

    public AreaFullListQuery(AreaDaoImpl areaDaoImpl, j statement) {
        this.dao = areaDaoImpl;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        // The statement is released only on finalization, so call() can be run repeatedly with the
        // same statement.
        statement.g();
    }

    @Override
    public Object call() {
        Cursor cursor = f.w.p.b.b(dao.database, statement, false, null);
        try {
            int indexCode = m.h(cursor, "code");
            int indexName = m.h(cursor, "name");
            int indexLatitude = m.h(cursor, "latitude");
            int indexLongitude = m.h(cursor, "longitude");
            int indexFavorite = m.h(cursor, "isFavorite");
            int indexFavIndex = m.h(cursor, "favoriteIndex");
            // getCount sizes the list to the row count up front.
            ArrayList<Area> areas = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                areas.add(new Area(cursor.getString(indexCode), cursor.getString(indexName), cursor.getDouble(indexLatitude), cursor.getDouble(indexLongitude), cursor.getInt(indexFavorite) != 0, cursor.getInt(indexFavIndex)));
            }
            return areas;
        } finally {
            cursor.close();
        }
    }
}
