/*
 * Runs the favourites query that loadFavoritesLive passes in and turns each row into a Highway,
 * keeping the cursor's favoriteIndex order. Room may call it again after every change to
 * `highway`, so the statement is released only in finalize, while each call closes its own cursor.
 */
package app.highway.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class HighwayListQuery implements Callable {
    public final RoomSQLiteQuery statement;
    public final HighwayDaoImpl dao;

    public HighwayListQuery(HighwayDaoImpl highwayDaoImpl, RoomSQLiteQuery statement) {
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
            int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int indexName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int indexFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            int indexFavIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteIndex");
            ArrayList<Highway> highways = new ArrayList<>(cursor.getCount());
            // isFavorite is stored as an integer, and any non-zero value reads as true.
            while (cursor.moveToNext()) {
                highways.add(new Highway(cursor.getInt(indexId), cursor.getString(indexName), cursor.getInt(indexFavorite) != 0, cursor.getInt(indexFavIndex)));
            }
            return highways;
        } finally {
            cursor.close();
        }
    }
}
