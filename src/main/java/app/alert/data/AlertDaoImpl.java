/*
 * Maps Alert objects to and from the `alert` table through Room. The constructor builds an insert,
 * a delete and an update adapter plus one shared statement, all bound to the same RoomDatabase.
 * insert, delete and update each wrap a single adapter call in a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction. countById and findById run one-row
 * queries through a pooled RoomSQLiteQuery and read the first cursor row. AlertListQuery and
 * AlertRepository read these public fields directly, so renaming or changing them affects those
 * classes too.
 */
package app.alert.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AlertDaoImpl implements AlertDao {
    /**
     * Database that every adapter and query here runs against; AlertListQuery and AlertRepository
     * also use it for their own queries and transactions.
     */
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<Alert> __insertionAdapterOfAlert;

    public final EntityDeletionOrUpdateAdapter<Alert> __deletionAdapterOfAlert;

    public final EntityDeletionOrUpdateAdapter<Alert> __updateAdapterOfAlert;

    public final SharedSQLiteStatement __preparedStmtOfClearHashStatement;

    public AlertDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // nullif(?, 0) binds an id of 0 as NULL, which follows the Alert rule that 0 lets the
        // database assign the id. INSERT OR IGNORE skips a row that breaks a constraint instead of
        // throwing, so such an insert fails silently.
        this.__insertionAdapterOfAlert = new EntityInsertionAdapter<Alert>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `alert` (`id`,`name`,`type`,`item`,`keywords`,`index`,`state`,`hash`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Alert value) {
                statement.bindLong(1, value.id);
                // Placeholders 2 to 5 follow the column order name, type, item, keywords, and each
                // null field is bound with bindNull rather than bindString.
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                if (value.type == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.type);
                }
                if (value.item == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.item);
                }
                if (value.keywords == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.keywords);
                }
                statement.bindLong(6, value.index);
                statement.bindLong(7, value.state);
                statement.bindLong(8, value.hash);
            }
        };
        // Matches rows by id only, so the other fields of the passed Alert play no part; an id
        // with no row deletes nothing.
        this.__deletionAdapterOfAlert = new EntityDeletionOrUpdateAdapter<Alert>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `alert` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Alert value) {
                statement.bindLong(1, value.id);
            }
        };
        // An Alert whose id has no row changes nothing. AlertRepository.updateAlert checks
        // countById first when it must insert such an alert instead; updateAll passes whole lists
        // to this adapter.
        this.__updateAdapterOfAlert = new EntityDeletionOrUpdateAdapter<Alert>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `alert` SET `id` = ?,`name` = ?,`type` = ?,`item` = ?,`keywords` = ?,`index` = ?,`state` = ?,`hash` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Alert value) {
                statement.bindLong(1, value.id);
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                if (value.type == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.type);
                }
                if (value.item == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.item);
                }
                if (value.keywords == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.keywords);
                }
                statement.bindLong(6, value.index);
                statement.bindLong(7, value.state);
                statement.bindLong(8, value.hash);
                // Placeholder 9 is the WHERE id. Binding the same value.id as placeholder 1 means
                // SET `id` = ? never moves a row to a new id.
                statement.bindLong(9, value.id);
            }
        };
        // Sets hash to 0 on every row. AlertRepository.resetHashes acquires this statement and
        // releases it in its finally block.
        this.__preparedStmtOfClearHashStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE alert SET hash = 0";
                return _query;
            }
        };
    }

    /**
     * Runs in its own transaction; if the adapter throws, setTransactionSuccessful is skipped and
     * endTransaction rolls the insert back before the exception reaches the caller.
     */
    public void insert(final Alert alert) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAlert.insert(alert);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same transaction pattern as insert, around the id-matched delete.
     */
    public void delete(final Alert alert) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfAlert.handle(alert);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same transaction pattern as insert, around the id-matched update.
     */
    public void update(final Alert alert) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfAlert.handle(alert);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * COUNT(*) without GROUP BY always yields one row, so moveToFirst normally succeeds and the 0
     * branch is only a guard.
     */
    public int countById(final int id) {
        final String _sql = "SELECT COUNT(*) FROM alert WHERE id = ?";
        // Borrows a pooled query with room for one argument; the finally block must release it
        // after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns null when no row has this id. Unlike CREATOR.createFromParcel, NULL text columns
     * stay null in the built Alert rather than becoming "".
     */
    public Alert findById(final int id) {
        final String _sql = "SELECT * FROM alert WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are located by name before any row is read, so a missing column throws even
            // when the table is empty.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
            final int _cursorIndexOfKeywords = CursorUtil.getColumnIndexOrThrow(_cursor, "keywords");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final Alert _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpItem;
                _tmpItem = _cursor.getString(_cursorIndexOfItem);
                final String _tmpKeywords;
                _tmpKeywords = _cursor.getString(_cursorIndexOfKeywords);
                final int _tmpIndex;
                _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                final int _tmpHash;
                _tmpHash = _cursor.getInt(_cursorIndexOfHash);
                _result = new Alert(_tmpId,_tmpName,_tmpType,_tmpItem,_tmpKeywords,_tmpIndex,_tmpState,_tmpHash);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
