package app.alert.data;

import android.database.Cursor;
import android.util.Log;

import androidx.lifecycle.LiveData;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AlertRepository {

    public final AlertDao dao;

    public final AlertDao alertDao;

    public final LiveData<List<Alert>> alerts;

    // Used to synchronize write operations of the repository, so only 1 thread can run them at a time
    public final Object lock;

    public AlertRepository(AlertDao dao) {
        this.dao = dao;
        this.alertDao = dao;
        // dao must be an AlertDaoImpl. Every method casts it, and another implementation throws
        // ClassCastException here.
        AlertDaoImpl daoImpl = (AlertDaoImpl) dao;
        // index is quoted with backticks because INDEX is an SQL keyword. Rows are ordered by it
        // ascending.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM alert ORDER BY `index`", 0);
        alerts = daoImpl.__db.getInvalidationTracker().createLiveData(new String[]{"alert"}, false, new AlertListQuery(daoImpl, query));
        lock = new Object();
    }

    /**
     * Insert new alert into database.
     * @param alert Alert to insert.
     * @param index Index position for sorting of alert; a negative value uses the current time in seconds.
     */
    public final void insertAlert(Alert alert, int index) {

        synchronized (lock) {
            try {
                // This is seconds since the epoch cast to int; an int holds up to 2,147,483,647.
                // The alert object's own index is overwritten even if the insert then fails.
                alert.index = index < 0 ? (int) (new Date().getTime() / 1000) : index;
                ((AlertDaoImpl) dao).insert(alert);
            } catch (Exception ex) {
                // Any failure is logged and thrown on, so callers can tell whether the insert
                // happened.
                Log.e("AlertRepository", "Failed to add alert: " + alert.name);
                throw ex;
            }
        } // synchronized
    } /* insertAlert */

    /**
     * Update an existing alert in the database.
     * @param alert Alert to update.
     * @param forceInsert If true, inserts the alert when it is not yet in the database.
     */
    public final void updateAlert(Alert alert, boolean forceInsert) {

        synchronized (lock) {
            try {
                if (forceInsert) {
                    if (((AlertDaoImpl) dao).countById(alert.id) < 1) {
                        // Java locks are reentrant, so calling insertAlert while holding lock does
                        // not deadlock. Passing -1 replaces the alert's index with the current
                        // time.
                        insertAlert(alert, -1);
                    } else {
                        ((AlertDaoImpl) dao).update(alert);
                    }
                } else {
                    ((AlertDaoImpl) dao).update(alert);
                }
            } catch (Exception ex) {
                Log.e("AlertRepository", "Failed to update alert: " + alert.name);
                throw ex;
            }
        } // synchronized
    } /* updateAlert */

    /**
     * Updates all alerts in this collection.
     * @param items The list of items to update.
     */
    public final void updateAll(List<Alert> items) {

        // A null list is a no-op. As in insertAlert and updateAlert, exceptions here reach the
        // caller.
        if (items != null) {
            synchronized (lock) {
                AlertDaoImpl daoImpl = (AlertDaoImpl) dao;
                daoImpl.__db.assertNotSuspendingTransaction();
                daoImpl.__db.beginTransaction();
                try {
                    daoImpl.__updateAdapterOfAlert.handleMultiple(items);
                    daoImpl.__db.setTransactionSuccessful();
                } finally {
                    daoImpl.__db.endTransaction();
                }
            } // synchronized
        }
    } /* updateAll */

    /**
     * Gets all currently saved alerts.
     */
    public final List<Alert> getAll() {
        AlertDaoImpl daoImpl = (AlertDaoImpl) dao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM alert ORDER BY `index`", 0);
        daoImpl.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(daoImpl.__db, query, false, null);
        ArrayList<Alert> list;
        try {
            int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int indexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int indexOfItem = CursorUtil.getColumnIndexOrThrow(cursor, "item");
            int indexOfKeywords = CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
            int indexOfIndex = CursorUtil.getColumnIndexOrThrow(cursor, "index");
            int indexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int indexOfHash = CursorUtil.getColumnIndexOrThrow(cursor, "hash");
            // An empty table gives an empty list, and string fields may be null.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(indexOfId);
                String name = cursor.getString(indexOfName);
                String type = cursor.getString(indexOfType);
                String item = cursor.getString(indexOfItem);
                String keywords = cursor.getString(indexOfKeywords);
                int index = cursor.getInt(indexOfIndex);
                int state = cursor.getInt(indexOfState);
                int hash = cursor.getInt(indexOfHash);
                list.add(new Alert(id, name, type, item, keywords, index, state, hash));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    } /* getAll */

    /**
     * Resets the hash value for all alerts.
     */
    public final void resetHashes() {
        AlertDaoImpl daoImpl = (AlertDaoImpl) dao;
        daoImpl.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = daoImpl.__preparedStmtOfClearHashStatement.acquire();
        daoImpl.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            daoImpl.__db.setTransactionSuccessful();
        } finally {
            daoImpl.__db.endTransaction();
            daoImpl.__preparedStmtOfClearHashStatement.release(statement);
        }
    } /* resetHashes */

    /**
     * Gets the number of active alert items.
     */
    public final int countActive() {
        AlertDaoImpl daoImpl = (AlertDaoImpl) dao;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM alert WHERE state > 0", 0);
        daoImpl.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(daoImpl.__db, query, false, null);
        try {
            // Only state above 0 counts, and a cursor with no row gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    } /* countActive */
}
