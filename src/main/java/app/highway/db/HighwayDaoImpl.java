/*
 * Reads and writes the `highway` table through a Room database. Two adapters bind a Highway's
 * fields to positional parameters: insertAll runs the insert inside one transaction, and update
 * does the same for an update keyed by _id. The lookup, id-list and count methods run
 * synchronously on the calling thread, and each one releases its pooled query and closes its
 * cursor in a finally block. The two LiveData methods hand their query to a Callable, which Room's
 * invalidation tracker reruns whenever `highway` changes.
 */
package app.highway.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HighwayDaoImpl implements HighwayDao {
    /**
     * Shared by every query and by both adapters. The Callable query classes read it through this
     * field to run their statements.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Highway> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<Highway> updateAdapter;

    public static final class HighwayInsertionAdapter extends EntityInsertionAdapter {
        public HighwayInsertionAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        /**
         * Parameters 1 to 4 follow the INSERT column list. A null name is bound as SQL NULL, and
         * the flag is stored as 1 or 0.
         */
        public void bind(SupportSQLiteStatement statement, Object item) {
            Highway highway = (Highway) item;
            statement.bindLong(1, (long) highway.id);
            String str = highway.name;
            if (str == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, str);
            }
            statement.bindLong(3, highway.isFavorite ? 1 : 0);
            statement.bindLong(4, (long) highway.favoriteIndex);
        }

        public String createQuery() {
            // OR IGNORE skips, without throwing, any row that would break a table constraint.
            // Inserting the same list twice therefore keeps the first values.
            return "INSERT OR IGNORE INTO `highway` (`_id`,`name`,`isFavorite`,`favoriteIndex`) VALUES (?,?,?,?)";
        }
    }

    public static final class HighwayUpdateAdapter extends EntityDeletionOrUpdateAdapter {
        public HighwayUpdateAdapter(RoomDatabase roomDatabase) {
            super(roomDatabase);
        }

        /**
         * Binds the four SET values, then the id again as parameter 5 for the WHERE clause. The
         * row is matched by its id, and _id is rewritten to the same value.
         */
        public void bind(SupportSQLiteStatement statement, Object item) {
            Highway highway = (Highway) item;
            statement.bindLong(1, (long) highway.id);
            String str = highway.name;
            if (str == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, str);
            }
            statement.bindLong(3, highway.isFavorite ? 1 : 0);
            statement.bindLong(4, (long) highway.favoriteIndex);
            statement.bindLong(5, (long) highway.id);
        }

        public String createQuery() {
            // OR ABORT turns a constraint failure into an exception, which skips
            // setTransactionSuccessful in update. An id with no matching row changes nothing and
            // raises no error.
            return "UPDATE OR ABORT `highway` SET `_id` = ?,`name` = ?,`isFavorite` = ?,`favoriteIndex` = ? WHERE `_id` = ?";
        }
    }

    public HighwayDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new HighwayInsertionAdapter(roomDatabase);
        new AtomicBoolean(false);
        this.updateAdapter = new HighwayUpdateAdapter(roomDatabase);
        new AtomicBoolean(false);
    }

    public Highway findById(int id) {
        // The query comes from Room's pool, so it is released in the finally block together with
        // the cursor.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM highway WHERE _id == ?", 1);
        query.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Highway highway = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Columns are found by name, so the order of the SELECT * columns does not matter, but
            // a missing column throws.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int favoriteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            int favoriteIndexColumn = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteIndex");
            // Returns null when no row has this id; otherwise only the first row is mapped.
            if (cursor.moveToFirst()) {
                highway = new Highway(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getInt(favoriteColumn) != 0, cursor.getInt(favoriteIndexColumn));
            }
            return highway;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public Highway findByName(String name) {
        // When several rows share the name, LIMIT 1 keeps one of them, and with no ORDER BY SQLite
        // picks which.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM highway WHERE name == ? LIMIT 1", 1);
        // A null name is bound as SQL NULL. In SQLite, name == NULL is never true, so the method
        // then returns null.
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        this.database.assertNotSuspendingTransaction();
        Highway highway = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int favoriteColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
            int favoriteIndexColumn = CursorUtil.getColumnIndexOrThrow(cursor, "favoriteIndex");
            if (cursor.moveToFirst()) {
                highway = new Highway(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getInt(favoriteColumn) != 0, cursor.getInt(favoriteIndexColumn));
            }
            return highway;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public void insertAll(List<Highway> list) {
        // setTransactionSuccessful() is inside the try after the write, so it is skipped when the
        // write throws. endTransaction() runs in every case.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The whole list goes in as one transaction, so an exception on any row rolls back the
            // rows this call already inserted.
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public void update(Highway highway) {
        this.database.assertNotSuspendingTransaction();
        // setTransactionSuccessful() is reached only if the update returns normally.
        // endTransaction() always runs.
        this.database.beginTransaction();
        try {
            // handle returns the number of rows changed, and that count is not passed on to the
            // caller.
            this.updateAdapter.handle(highway);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public LiveData<List<String>> loadHighwayNames() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT name FROM highway ORDER BY _id", 0);
        // The query is not released here. The HighwayNameQuery Callable owns it, reruns it on
        // every invalidation of `highway` and releases it in finalize. The false argument means
        // each run happens outside a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"highway"}, false, new HighwayNameQuery(this, query));
    }

    public LiveData<List<Highway>> loadFavoritesLive() {
        // Only favourites are selected, sorted by ascending favoriteIndex. For example, rows with
        // indexes 2, 0 and 1 come back in the order 0, 1, 2.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM highway WHERE isFavorite = 1 ORDER BY favoriteIndex", 0);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"highway"}, false, new HighwayListQuery(this, query));
    }

    public List<Integer> loadHighwayIds() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT _id FROM highway", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // getCount sizes the list up front, and column 0 is the only selected column, _id.
            List<Integer> ids = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            return ids;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public int countHighways() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM highway", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // COUNT(*) yields one row; the 0 branch applies only if the cursor has no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
