package app.alert.data;

import android.database.Cursor;

import f.w.b;
import f.w.c_2;
import f.w.h_2;
import f.w.j;
import f.w.m;
import f.y.a.f.f_2;

public final class AlertDaoImpl implements AlertDao {
    public final h_2 __db;

    public final c_2<Alert> __insertionAdapterOfAlert;

    public final b<Alert> __deletionAdapterOfAlert;

    public final b<Alert> __updateAdapterOfAlert;

    public final m __preparedStmtOfClearHashStatement;

    public AlertDaoImpl(final h_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfAlert = new c_2<Alert>(__db) {
            @Override
            public String b() {
                // nullif turns an id of 0 into NULL. OR IGNORE skips a conflicting row, such as a
                // duplicate id, without error, so this call does not show whether a row was added.
                return "INSERT OR IGNORE INTO `alert` (`id`,`name`,`type`,`item`,`keywords`,`index`,`state`,`hash`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void d(final f_2 statement, final Alert value) {
                statement.e.bindLong(1, value.id);
                // Null strings are bound as SQL NULL, so rows read back hold null there, not "".
                if (value.name == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, value.name);
                }
                if (value.type == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, value.type);
                }
                if (value.item == null) {
                    statement.e.bindNull(4);
                } else {
                    statement.e.bindString(4, value.item);
                }
                if (value.keywords == null) {
                    statement.e.bindNull(5);
                } else {
                    statement.e.bindString(5, value.keywords);
                }
                statement.e.bindLong(6, value.index);
                statement.e.bindLong(7, value.state);
                statement.e.bindLong(8, value.hash);
            }
        };
        this.__deletionAdapterOfAlert = new b<Alert>(__db) {
            @Override
            public String b() {
                // Only the id is matched; the other fields of the passed alert are ignored.
                return "DELETE FROM `alert` WHERE `id` = ?";
            }

            @Override
            public void d(final f_2 statement, final Alert value) {
                statement.e.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfAlert = new b<Alert>(__db) {
            @Override
            public String b() {
                // id is set to its own value, so it never changes through this statement. If no
                // row has that id, nothing is written. OR ABORT undoes this statement on a
                // constraint conflict.
                return "UPDATE OR ABORT `alert` SET `id` = ?,`name` = ?,`type` = ?,`item` = ?,`keywords` = ?,`index` = ?,`state` = ?,`hash` = ? WHERE `id` = ?";
            }

            @Override
            public void d(final f_2 statement, final Alert value) {
                statement.e.bindLong(1, value.id);
                if (value.name == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, value.name);
                }
                if (value.type == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, value.type);
                }
                if (value.item == null) {
                    statement.e.bindNull(4);
                } else {
                    statement.e.bindString(4, value.item);
                }
                if (value.keywords == null) {
                    statement.e.bindNull(5);
                } else {
                    statement.e.bindString(5, value.keywords);
                }
                statement.e.bindLong(6, value.index);
                statement.e.bindLong(7, value.state);
                statement.e.bindLong(8, value.hash);
                // Parameter 9 is the WHERE id, bound after the 8 SET values.
                statement.e.bindLong(9, value.id);
            }
        };
        this.__preparedStmtOfClearHashStatement = new m(__db) {
            @Override
            public String b() {
                // There is no WHERE clause, so this clears hash on every row.
                final String _query = "UPDATE alert SET hash = 0";
                return _query;
            }
        };
    }

    public void insert(final Alert alert) {
        __db.b();
        __db.c();
        // g runs in finally even if the adapter throws; l is then skipped and the exception still
        // reaches the caller.
        try {
            __insertionAdapterOfAlert.f(alert);
            __db.l();
        } finally {
            __db.g();
        }
    }

    public void delete(final Alert alert) {
        __db.b();
        __db.c();
        try {
            __deletionAdapterOfAlert.e(alert);
            __db.l();
        } finally {
            __db.g();
        }
    }

    public void update(final Alert alert) {
        __db.b();
        __db.c();
        try {
            __updateAdapterOfAlert.e(alert);
            __db.l();
        } finally {
            __db.g();
        }
    }

    public int countById(final int id) {
        final String _sql = "SELECT COUNT(*) FROM alert WHERE id = ?";
        final j _statement = j.c(_sql, 1);
        int _argIndex = 1;
        _statement.d(_argIndex, id);
        __db.b();
        final Cursor _cursor = f.w.p.b.b(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                // No row gives a count of 0.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.g();
        }
    }

    public Alert findById(final int id) {
        final String _sql = "SELECT * FROM alert WHERE id = ? LIMIT 1";
        final j _statement = j.c(_sql, 1);
        int _argIndex = 1;
        _statement.d(_argIndex, id);
        __db.b();
        final Cursor _cursor = f.w.p.b.b(__db, _statement, false, null);
        // The cursor and statement are released in finally on both the found and the empty path.
        try {
            final int _cursorIndexOfId = f.u.m.h(_cursor, "id");
            final int _cursorIndexOfName = f.u.m.h(_cursor, "name");
            final int _cursorIndexOfType = f.u.m.h(_cursor, "type");
            final int _cursorIndexOfItem = f.u.m.h(_cursor, "item");
            final int _cursorIndexOfKeywords = f.u.m.h(_cursor, "keywords");
            final int _cursorIndexOfIndex = f.u.m.h(_cursor, "index");
            final int _cursorIndexOfState = f.u.m.h(_cursor, "state");
            final int _cursorIndexOfHash = f.u.m.h(_cursor, "hash");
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
                // When no row has this id, the result is null, so callers must check for it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.g();
        }
    }
}
