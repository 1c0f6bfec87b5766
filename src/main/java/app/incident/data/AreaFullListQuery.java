/*
 * Turns every row of its statement's cursor into an Area, in cursor order, as a Callable that can
 * be run repeatedly, for example by Room's invalidation tracker. The statement is kept across runs
 * and released only in finalize, while each call opens and closes its own cursor. The statement
 * must select code, name, latitude, longitude, isFavorite and favoriteIndex, because each column
 * is looked up by name and a missing one throws.
 */
package app.incident.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AreaFullListQuery implements Callable {
    public final RoomSQLiteQuery statement;
    public final AreaDaoImpl dao;

    public AreaFullListQuery(AreaDaoImpl areaDaoImpl, RoomSQLiteQuery statement) {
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
            int indexCode = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            int indexName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int indexLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int indexLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int indexFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            int indexFavIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteIndex");
            // getCount sizes the list once, and an empty cursor gives an empty list rather than
            // null.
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
