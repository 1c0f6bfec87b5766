/*
 * Writes go through three Room adapters. Each compiles its query and binds an item's fields:
 * bindItem for all nine columns, and bindText for the name key. Every write runs inside
 * runInTransaction. Reads build a RoomSQLiteQuery and pass it to readItems, which maps the columns
 * by name. For the two favorites lists, liveItems wraps this in LiveData that runs the query again
 * whenever the map_item table changes. Rows are matched by name in each update, delete and single
 * lookup.
 */
package app.map.repo;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the map_item table, keyed by name. The database is held under two names, db and
 * database, because callers use both.
 */
public final class MapItemDaoImpl implements MapItemDao {
    /**
     * Decides which favorites list an item belongs to. Any type not in this list counts as a
     * non-camera.
     */
    private static final String CAMERA_TYPES = "('ca_cam','nv_cam','or_cam','travel_cam')";

    public final RoomDatabase database;
    public final RoomDatabase db;
    public final EntityInsertionAdapter<MapItem> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<MapItem> deletionAdapter;
    public final EntityDeletionOrUpdateAdapter<MapItem> updateAdapter;
    public final SharedSQLiteStatement deleteByTypeStatement;

    public MapItemDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.db = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<MapItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR IGNORE keeps a stored row, with its favorite state, when the name exists.
                return "INSERT OR IGNORE INTO `map_item` (`name`,`url`,`data`,`type`,`lat`,`lng`,`flag`,`isFavorite`,`favoriteIndex`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MapItem item) {
                bindItem(statement, item);
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MapItem>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `map_item` WHERE `name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MapItem item) {
                bindText(statement, 1, item.name);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MapItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // Binds ten parameters: the nine new values, then the name again as the WHERE key.
                // An item whose name is not stored updates no row.
                return "UPDATE OR ABORT `map_item` SET `name` = ?,`url` = ?,`data` = ?,`type` = ?,`lat` = ?,`lng` = ?,`flag` = ?,`isFavorite` = ?,`favoriteIndex` = ? WHERE `name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, MapItem item) {
                bindItem(statement, item);
                bindText(statement, 10, item.name);
            }
        };
        // A shared statement, compiled once and reused by Room on later acquisitions.
        this.deleteByTypeStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM map_item WHERE type = ?";
            }
        };
    }

    /**
     * bindString takes no null, so a null field is stored as SQL NULL.
     */
    static void bindText(SupportSQLiteProgram statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Positions 1 to 9 must follow the column order of the insert and update queries; the update
     * adds the key at 10.
     */
    static void bindItem(SupportSQLiteStatement statement, MapItem item) {
        bindText(statement, 1, item.name);
        bindText(statement, 2, item.url);
        bindText(statement, 3, item.data);
        bindText(statement, 4, item.type);
        statement.bindDouble(5, item.lat);
        statement.bindDouble(6, item.lng);
        statement.bindLong(7, item.flag);
        // The boolean is stored as 1 or 0, and readItems reads any non-zero value back as true.
        statement.bindLong(8, item.isFavorite ? 1 : 0);
        statement.bindLong(9, item.favoriteIndex);
    }

    /** Reads every row of the query into a new list, closing the cursor. */
    ArrayList<MapItem> readItems(RoomSQLiteQuery query) {
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Columns are found by name, so the column order of SELECT * does not matter; a
            // missing column throws IllegalArgumentException.
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int url = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int data = CursorUtil.getColumnIndexOrThrow(cursor, "data");
            int type = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int lat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            int lng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            int flag = CursorUtil.getColumnIndexOrThrow(cursor, "flag");
            int isFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            int favoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteIndex");
            // Sized from the row count, so the list does not grow while it is filled.
            ArrayList<MapItem> items = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                items.add(new MapItem(cursor.getString(name), cursor.getString(url), cursor.getString(data),
                        cursor.getString(type), cursor.getDouble(lat), cursor.getDouble(lng), cursor.getInt(flag),
                        cursor.getInt(isFavorite) != 0, cursor.getInt(favoriteIndex)));
            }
            return items;
        } finally {
            cursor.close();
        }
    }

    /** A list that follows the table; the query is released when the list is collected. */
    LiveData<List<MapItem>> liveItems(String sql) {
        // Acquired once with no arguments and reused each time the LiveData runs the query again.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        // Watches only map_item. The false flag runs the query outside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"map_item"}, false, new Callable<List<MapItem>>() {
            @Override
            public List<MapItem> call() {
                return readItems(query);
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to Room only when the Callable is finalized, so it
                // stays held while the LiveData is alive.
                query.release();
            }
        });
    }

    @Override
    public LiveData<List<MapItem>> getFavoriteCameras() {
        // Rows come out in favoriteIndex order, which sets the order of the list.
        return liveItems("SELECT * FROM map_item WHERE isFavorite = 1 AND type IN " + CAMERA_TYPES + " ORDER BY favoriteIndex");
    }

    @Override
    public LiveData<List<MapItem>> getFavoriteNonCameras() {
        // A row with a NULL type is in neither list, since both NULL IN and NULL NOT IN give NULL
        // in SQL.
        return liveItems("SELECT * FROM map_item WHERE isFavorite = 1 AND type NOT IN " + CAMERA_TYPES + " ORDER BY favoriteIndex");
    }

    @Override
    public List<MapItem> getByType(String type) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM map_item WHERE type = ?", 1);
        bindText(query, 1, type);
        // A blocking read, made in turn for each call.
        database.assertNotSuspendingTransaction();
        try {
            return readItems(query);
        } finally {
            query.release();
        }
    }

    @Override
    public MapItem getByName(String name) {
        // LIMIT 1 stops at the first match; the method returns null when there is no row with that
        // name.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM map_item WHERE name = ? LIMIT 1", 1);
        bindText(query, 1, name);
        database.assertNotSuspendingTransaction();
        try {
            List<MapItem> items = readItems(query);
            return items.isEmpty() ? null : items.get(0);
        } finally {
            query.release();
        }
    }

    public void insert(MapItem item) {
        // Uses INSERT OR IGNORE, so inserting a name that already exists leaves the stored row,
        // favorite state included, unchanged.
        database.runInTransaction(() -> insertionAdapter.insert(item));
    }

    @Override
    public void insertAll(List<MapItem> items) {
        // The whole list goes in one transaction. Names already stored, including duplicates
        // within the list, are skipped.
        database.runInTransaction(() -> insertionAdapter.insert(items));
    }

    @Override
    public void update(MapItem item) {
        // The count of changed rows that the adapter returns is ignored, so an unknown name passes
        // silently.
        database.runInTransaction(() -> updateAdapter.handle(item));
    }

    @Override
    public void deleteAll(List<MapItem> items) {
        // Deletes each item by its name alone; names not stored are no-ops.
        database.runInTransaction(() -> deletionAdapter.handleMultiple(items));
    }
}
