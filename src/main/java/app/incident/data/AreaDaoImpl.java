package app.incident.data;

import android.database.Cursor;

import f.u.m;
import f.w.h_2;
import f.w.j;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Data access for the incident_area table, keyed by the code string. Single-row reads close the
 * cursor and release the query in finally.
 */
public final class AreaDaoImpl implements AreaDao {
    public final h_2 database;
    public final f.w.c_2<Area> insertionAdapter;
    public final f.w.b<Area> updateAdapter;

    public static final class AreaInsertionAdapter extends f.w.c_2 {
        public AreaInsertionAdapter(h_2 roomDatabase) {
            super(roomDatabase);
        }

        public void d(f.y.a.f.f_2 statement, Object item) {
            Area area = (Area) item;
            String str = area.code;
            if (str == null) {
                statement.e.bindNull(1);
            } else {
                statement.e.bindString(1, str);
            }
            String areaName = area.name;
            if (areaName == null) {
                statement.e.bindNull(2);
            } else {
                statement.e.bindString(2, areaName);
            }
            statement.e.bindDouble(3, area.latitude);
            statement.e.bindDouble(4, area.longitude);
            statement.e.bindLong(5, area.isFavorite ? 1 : 0);
            statement.e.bindLong(6, (long) area.favoriteIndex);
        }

        public String b() {
            // With OR IGNORE, an area whose insert hits a uniqueness conflict is skipped, not
            // replaced.
            return "INSERT OR IGNORE INTO `incident_area` (`code`,`name`,`latitude`,`longitude`,`isFavorite`,`favoriteIndex`) VALUES (?,?,?,?,?,?)";
        }
    }

    public static final class AreaUpdateAdapter extends f.w.b {
        public AreaUpdateAdapter(h_2 roomDatabase) {
            super(roomDatabase);
        }

        public void d(f.y.a.f.f_2 statement, Object item) {
            Area area = (Area) item;
            String str = area.code;
            if (str == null) {
                statement.e.bindNull(1);
            } else {
                statement.e.bindString(1, str);
            }
            String areaName = area.name;
            if (areaName == null) {
                statement.e.bindNull(2);
            } else {
                statement.e.bindString(2, areaName);
            }
            statement.e.bindDouble(3, area.latitude);
            statement.e.bindDouble(4, area.longitude);
            statement.e.bindLong(5, area.isFavorite ? 1 : 0);
            statement.e.bindLong(6, (long) area.favoriteIndex);
            // The WHERE key is the area's own code, so code is set to the value it already has. A
            // code not in the table updates nothing.
            String whereCode = area.code;
            if (whereCode == null) {
                statement.e.bindNull(7);
            } else {
                statement.e.bindString(7, whereCode);
            }
        }

        public String b() {
            // With OR ABORT, a constraint conflict aborts the statement.
            return "UPDATE OR ABORT `incident_area` SET `code` = ?,`name` = ?,`latitude` = ?,`longitude` = ?,`isFavorite` = ?,`favoriteIndex` = ? WHERE `code` = ?";
        }
    }

    public AreaDaoImpl(h_2 roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new AreaInsertionAdapter(roomDatabase);
        new AtomicBoolean(false);
        this.updateAdapter = new AreaUpdateAdapter(roomDatabase);
        new AtomicBoolean(false);
    }

    public Area findByCode(String code) {
        // Returns null when no row matches. Only the first row is used.
        j query = j.c("SELECT * FROM incident_area WHERE code == ?", 1);
        query.f(1, code);
        this.database.b();
        Area area = null;
        Cursor cursor = f.w.p.b.b(this.database, query, false, null);
        try {
            int codeColumn = m.h(cursor, "code");
            int nameColumn = m.h(cursor, "name");
            int latitudeColumn = m.h(cursor, "latitude");
            int longitudeColumn = m.h(cursor, "longitude");
            int favoriteColumn = m.h(cursor, "isFavorite");
            int favoriteIndexColumn = m.h(cursor, "favoriteIndex");
            if (cursor.moveToFirst()) {
                area = new Area(cursor.getString(codeColumn), cursor.getString(nameColumn), cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn), cursor.getInt(favoriteColumn) != 0, cursor.getInt(favoriteIndexColumn));
            }
            return area;
        } finally {
            cursor.close();
            query.g();
        }
    }

    public Area findByName(String name) {
        j query = j.c("SELECT * FROM incident_area WHERE name == ? LIMIT 1", 1);
        // A null name binds SQL NULL, which "name == ?" never matches, so the result is null.
        if (name == null) {
            query.e(1);
        } else {
            query.f(1, name);
        }
        this.database.b();
        Area area = null;
        Cursor cursor = f.w.p.b.b(this.database, query, false, null);
        try {
            int codeColumn = m.h(cursor, "code");
            int nameColumn = m.h(cursor, "name");
            int latitudeColumn = m.h(cursor, "latitude");
            int longitudeColumn = m.h(cursor, "longitude");
            int favoriteColumn = m.h(cursor, "isFavorite");
            int favoriteIndexColumn = m.h(cursor, "favoriteIndex");
            if (cursor.moveToFirst()) {
                area = new Area(cursor.getString(codeColumn), cursor.getString(nameColumn), cursor.getDouble(latitudeColumn), cursor.getDouble(longitudeColumn), cursor.getInt(favoriteColumn) != 0, cursor.getInt(favoriteIndexColumn));
            }
            return area;
        } finally {
            cursor.close();
            query.g();
        }
    }

    public void update(Area area) {
        this.database.b();
        // l() follows the update inside the try and is skipped if the update throws. g() always
        // runs.
        this.database.c();
        try {
            this.updateAdapter.e(area);
            this.database.l();
        } finally {
            this.database.g();
        }
    }
}
