package app.highway.db;

import android.database.Cursor;

import f.u.m;
import f.w.h_2;
import f.w.j;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Data access for the highway table. Each single-row read closes its cursor and releases its query
 * in finally, even when reading fails.
 */
public final class HighwayDaoImpl implements HighwayDao {
    public final h_2 database;
    public final f.w.c_2<Highway> insertionAdapter;
    public final f.w.b<Highway> updateAdapter;

    public static final class HighwayInsertionAdapter extends f.w.c_2 {
        public HighwayInsertionAdapter(h_2 roomDatabase) {
            super(roomDatabase);
        }

        public void d(f.y.a.f.f_2 statement, Object item) {
            Highway highway = (Highway) item;
            statement.e.bindLong(1, (long) highway.id);
            String str = highway.name;
            if (str == null) {
                statement.e.bindNull(2);
            } else {
                statement.e.bindString(2, str);
            }
            statement.e.bindLong(3, highway.isFavorite ? 1 : 0);
            statement.e.bindLong(4, (long) highway.favoriteIndex);
        }

        public String b() {
            // With OR IGNORE, a row that hits a uniqueness conflict is skipped rather than
            // replaced, and no error is raised.
            return "INSERT OR IGNORE INTO `highway` (`_id`,`name`,`isFavorite`,`favoriteIndex`) VALUES (?,?,?,?)";
        }
    }

    public static final class HighwayUpdateAdapter extends f.w.b {
        public HighwayUpdateAdapter(h_2 roomDatabase) {
            super(roomDatabase);
        }

        public void d(f.y.a.f.f_2 statement, Object item) {
            Highway highway = (Highway) item;
            statement.e.bindLong(1, (long) highway.id);
            String str = highway.name;
            if (str == null) {
                statement.e.bindNull(2);
            } else {
                statement.e.bindString(2, str);
            }
            statement.e.bindLong(3, highway.isFavorite ? 1 : 0);
            statement.e.bindLong(4, (long) highway.favoriteIndex);
            // The WHERE key is the highway's own id, so the row is matched by id and _id is set to
            // the same value. An id with no row updates nothing.
            statement.e.bindLong(5, (long) highway.id);
        }

        public String b() {
            // With OR ABORT, a constraint conflict aborts this statement instead of being skipped.
            return "UPDATE OR ABORT `highway` SET `_id` = ?,`name` = ?,`isFavorite` = ?,`favoriteIndex` = ? WHERE `_id` = ?";
        }
    }

    public HighwayDaoImpl(h_2 roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new HighwayInsertionAdapter(roomDatabase);
        new AtomicBoolean(false);
        this.updateAdapter = new HighwayUpdateAdapter(roomDatabase);
        new AtomicBoolean(false);
    }

    public Highway findById(int id) {
        // Returns null when no row matches. Only the first row is read.
        j query = j.c("SELECT * FROM highway WHERE _id == ?", 1);
        query.d(1, id);
        this.database.b();
        Highway highway = null;
        Cursor cursor = f.w.p.b.b(this.database, query, false, null);
        try {
            int idColumn = m.h(cursor, "_id");
            int nameColumn = m.h(cursor, "name");
            int favoriteColumn = m.h(cursor, "isFavorite");
            int favoriteIndexColumn = m.h(cursor, "favoriteIndex");
            if (cursor.moveToFirst()) {
                // isFavorite is stored as an integer, and any non-zero value reads as true.
                highway = new Highway(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getInt(favoriteColumn) != 0, cursor.getInt(favoriteIndexColumn));
            }
            return highway;
        } finally {
            cursor.close();
            query.g();
        }
    }

    public Highway findByName(String name) {
        j query = j.c("SELECT * FROM highway WHERE name == ? LIMIT 1", 1);
        // A null name binds SQL NULL. "name == NULL" matches no row, so a null name always yields
        // null.
        if (name == null) {
            query.e(1);
        } else {
            query.f(1, name);
        }
        this.database.b();
        Highway highway = null;
        Cursor cursor = f.w.p.b.b(this.database, query, false, null);
        try {
            int idColumn = m.h(cursor, "_id");
            int nameColumn = m.h(cursor, "name");
            int favoriteColumn = m.h(cursor, "isFavorite");
            int favoriteIndexColumn = m.h(cursor, "favoriteIndex");
            if (cursor.moveToFirst()) {
                highway = new Highway(cursor.getInt(idColumn), cursor.getString(nameColumn), cursor.getInt(favoriteColumn) != 0, cursor.getInt(favoriteIndexColumn));
            }
            return highway;
        } finally {
            cursor.close();
            query.g();
        }
    }

    public void insertAll(List<Highway> list) {
        // l() is inside the try after the write, so it is skipped when the write throws. g() runs
        // in every case.
        this.database.b();
        this.database.c();
        try {
            this.insertionAdapter.e(list);
            this.database.l();
        } finally {
            this.database.g();
        }
    }

    public void update(Highway highway) {
        this.database.b();
        // l() is reached only if the update returns normally. g() always runs.
        this.database.c();
        try {
            this.updateAdapter.e(highway);
            this.database.l();
        } finally {
            this.database.g();
        }
    }
}
