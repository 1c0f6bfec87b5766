/*
 * Reads and writes incident areas in the `incident_area` table through a Room database, keyed by
 * the string code. Two adapters bind an Area's six fields to positional parameters: one for an
 * insert that ignores constraint conflicts, and one for an update matched on code. The lookups by
 * code and by name run synchronously, map the first row into an Area, and release the pooled query
 * and close the cursor in a finally block. update wraps its write in a transaction.
 */
package app.incident.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AreaDaoImpl implements AreaDao {
    /**
     * The Callable query classes read this field to run their statements on the same database.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Area> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Area> updateAdapter;

    public static final class AreaInsertionAdapter extends EntityInsertionAdapter {
        public AreaInsertionAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        /**
         * Parameters 1 to 6 follow the INSERT column list. A null code or name is bound as SQL
         * NULL, and the flag is stored as 1 or 0.
         */
        public void bind(SupportSQLiteStatement statement, Object item) {
            Area area = (Area) item;
            String str = area.code;
            if (str == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, str);
            }
            String areaName = area.name;
            if (areaName == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, areaName);
            }
            statement.bindDouble(3, area.latitude);
            statement.bindDouble(4, area.longitude);
            statement.bindLong(5, area.isFavorite ? 1 : 0);
            statement.bindLong(6, (long) area.favoriteIndex);
        }

        public String createQuery() {
            // OR IGNORE skips, without throwing, any row that would break a table constraint, so
            // the other rows in the batch are still written.
            return "INSERT OR IGNORE INTO `incident_area` (`code`,`name`,`latitude`,`longitude`,`isFavorite`,`favoriteIndex`) VALUES (?,?,?,?,?,?)";
        }
    }

    public static final class AreaUpdateAdapter extends EntityDeletionOrUpdateAdapter {
        public AreaUpdateAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        /**
         * Binds the six SET values, then the code again as parameter 7 for the WHERE clause. The
         * row is found by its code, and code is rewritten to the same value.
         */
        public void bind(SupportSQLiteStatement statement, Object item) {
            Area area = (Area) item;
            String str = area.code;
            if (str == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, str);
            }
            String areaName = area.name;
            if (areaName == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, areaName);
            }
            statement.bindDouble(3, area.latitude);
            statement.bindDouble(4, area.longitude);
            statement.bindLong(5, area.isFavorite ? 1 : 0);
            statement.bindLong(6, (long) area.favoriteIndex);
            String whereCode = area.code;
            if (whereCode == null) {
                statement.bindNull(7);
            } else {
                statement.bindString(7, whereCode);
            }
        }

        public String createQuery() {
            // OR ABORT turns a constraint failure into an exception, which skips
            // setTransactionSuccessful in update. A code with no matching row changes nothing and
            // does not throw.
            return "UPDATE OR ABORT `incident_area` SET `code` = ?,`name` = ?,`latitude` = ?,`longitude` = ?,`isFavorite` = ?,`favoriteIndex` = ? WHERE `code` = ?";
        }
    }

    public AreaDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new AreaInsertionAdapter(roomDatabase);
        new AtomicBoolean(false);
        this.updateAdapter = new AreaUpdateAdapter(roomDatabase);
        new AtomicBoolean(false);
    }

    public Area findByCode(String code) {
        // Matches the exact code. The method returns null when no row matches, and otherwise maps
        // only the first row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM incident_area WHERE code == ?", 1);
        query.bindString(1, code);
        this.database.assertNotSuspendingTransaction();
        Area area = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Columns are looked up by name, so the order of the SELECT * columns does not matter,
            // but a missing column throws.
            int codeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int favoriteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            int favoriteIndexColumn = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteIndex");
            if (cursor.moveToFirst()) {
                // The coordinates are read as doubles, and the flag as an integer where any
                // non-zero value means true.
                area = new Area(cursor.getString(codeColumn), cursor.getString(nameColumn), cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn), cursor.getInt(favoriteColumn) != 0, cursor.getInt(favoriteIndexColumn));
            }
            return area;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public Area findByName(String name) {
        // When names repeat, LIMIT 1 with no ORDER BY returns whichever matching row SQLite yields
        // first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM incident_area WHERE name == ? LIMIT 1", 1);
        // A null name binds SQL NULL. In SQLite, name == NULL is never true, so the method then
        // returns null.
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        this.database.assertNotSuspendingTransaction();
        Area area = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int codeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int favoriteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            int favoriteIndexColumn = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteIndex");
            if (cursor.moveToFirst()) {
                area = new Area(cursor.getString(codeColumn), cursor.getString(nameColumn), cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn), cursor.getInt(favoriteColumn) != 0, cursor.getInt(favoriteIndexColumn));
            }
            return area;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public void update(Area area) {
        this.database.assertNotSuspendingTransaction();
        // setTransactionSuccessful() follows the update inside the try and is skipped if the update
        // throws. endTransaction() always runs.
        this.database.beginTransaction();
        try {
            // Changes only the row whose code equals area.code, and the row count that handle
            // returns is not passed on.
            this.updateAdapter.handle(area);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
