/*
 * Runs a Room query and turns each cursor row into an Area, for use as the callable behind a
 * LiveData that Room re-runs on table changes. call() looks up the six columns by name, builds one
 * Area per row and closes the cursor in every case; the statement is released only when the object
 * is finalized.
 */
package app.incident.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class IncidentAreaQuery implements Callable {
    public final RoomSQLiteQuery statement;
    public final AreaDaoImpl dao;

    public IncidentAreaQuery(AreaDaoImpl areaDaoImpl, final RoomSQLiteQuery statement) {
        this.dao = areaDaoImpl;
        this.statement = statement;
    }

    /**
     * Returns the acquired statement to Room's pool when this object is garbage-collected, so the
     * statement stays usable for every re-run of call() until then.
     */
    @Override
    public void finalize() {
        this.statement.release();
    }

    @Override
    public Object call() {
        // Runs on whatever thread invokes call(); false means no cancellation signal is passed.
        Cursor cursor = DBUtil.query(dao.database, this.statement, false, null);
        try {
            int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int isFavoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            int favoriteIndexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteIndex");
            // The list is sized to the row count, and an empty result yields an empty list rather
            // than null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // isFavorite is stored as an integer, so any nonzero value reads as true.
                arrayList.add(new Area(cursor.getString(codeIndex), cursor.getString(nameIndex), cursor.getDouble(latitudeIndex), cursor.getDouble(longitudeIndex), cursor.getInt(isFavoriteIndex) != 0, cursor.getInt(favoriteIndexIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }
}
