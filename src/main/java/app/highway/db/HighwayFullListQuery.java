/*
 * Maps every row of its statement's cursor to a Highway, keeping cursor order, as a Callable that
 * can be run repeatedly, for example by Room's invalidation tracker. The statement is kept across
 * runs and released only in finalize, while each call closes its own cursor.
 */
package app.highway.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class HighwayFullListQuery implements Callable {
    public final RoomSQLiteQuery statement;
    public final HighwayDaoImpl dao;

    public HighwayFullListQuery(HighwayDaoImpl highwayDaoImpl, RoomSQLiteQuery statement) {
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
            // The statement must select _id, name, isFavorite and favoriteIndex, because each is
            // looked up by name and a missing column throws.
            int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int indexName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int indexFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            int indexFavIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteIndex");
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
