package app.incident.data;

import android.database.Cursor;

import f.u.m;
import f.w.j;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs the favorites query once per call and maps each row to an Area; the statement is reused
 * across calls.
 */
public class IncidentAreaQuery implements Callable {
    public final j statement;
    public final AreaDaoImpl dao;

    public IncidentAreaQuery(AreaDaoImpl areaDaoImpl, final j statement) {
        this.dao = areaDaoImpl;
        this.statement = statement;
    }

    /**
     * Tied to collection of this object rather than to each call, so repeated call() runs share
     * one statement.
     */
    @Override
    public void finalize() {
        this.statement.g();
    }

    @Override
    public Object call() {
        Cursor cursor = f.w.p.b.b(dao.database, this.statement, false, null);
        try {
            int codeIndex = m.h(cursor, "code");
            int nameIndex = m.h(cursor, "name");
            int latitudeIndex = m.h(cursor, "latitude");
            int longitudeIndex = m.h(cursor, "longitude");
            int isFavoriteIndex = m.h(cursor, "isFavorite");
            int favoriteIndexIndex = m.h(cursor, "favoriteIndex");
            // Presized to the row count; an empty result yields an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Area(cursor.getString(codeIndex), cursor.getString(nameIndex), cursor.getDouble(latitudeIndex), cursor.getDouble(longitudeIndex), cursor.getInt(isFavoriteIndex) != 0, cursor.getInt(favoriteIndexIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }
}
