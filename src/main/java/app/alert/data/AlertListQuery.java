/*
 * Loads every row of its query into a list of Alert. AlertRepository passes it, with "SELECT *
 * FROM alert ORDER BY `index`", to the invalidation tracker's createLiveData, which can run call
 * again after each change to the alert table. The query is therefore kept for the object's life
 * and is not released after each run.
 */
package app.alert.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AlertListQuery implements Callable<List<Alert>> {
    /**
     * Only its __db field is used, as the database to query.
     */
    public final AlertDaoImpl return_alert;

    /**
     * Shared by every call; it is released only in finalize, never after a run.
     */
    public final RoomSQLiteQuery query;

    public AlertListQuery(final AlertDaoImpl return_alert,
			     final RoomSQLiteQuery query) {
        this.return_alert = return_alert;
        this.query = query;
    }

    /**
     * Returns the query to Room's pool once this object is garbage collected; releasing it inside
     * call would break later reruns.
     */
    @Override
    public void finalize() {
        query.release();
    }

    @Override
    public List<Alert> call() {
        final Cursor _cursor =
            DBUtil.query(return_alert.__db, query, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
            final int _cursorIndexOfKeywords = CursorUtil.getColumnIndexOrThrow(_cursor, "keywords");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            // The list is presized to the row count, and an empty table gives an empty list rather
            // than null.
            final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once in
            // `index` order.
            while (_cursor.moveToNext()) {
                final Alert _item;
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
                _item = new Alert(_tmpId,_tmpName,_tmpType,_tmpItem,_tmpKeywords,_tmpIndex,_tmpState,_tmpHash);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
