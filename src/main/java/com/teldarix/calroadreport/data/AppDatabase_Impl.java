package com.teldarix.calroadreport.data;

import android.content.Context;

import app.alert.data.AlertDao;
import app.alert.data.AlertDaoImpl;
import app.highway.db.HighwayDao;
import app.highway.db.HighwayDaoImpl;
import app.incident.data.AreaDao;
import app.incident.data.AreaDaoImpl;
import app.map.repo.MapItemDao;
import app.map.repo.MapItemDaoImpl;

import f.w.g_2;
import f.w.i;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Holds one lazily created instance of each DAO and builds the open helper that creates and checks
 * the four tables highway, incident_area, map_item and alert.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * The DAO fields are volatile so the unlocked read in each getter sees either null or a fully
     * constructed DAO.
     */
    public volatile AlertDao _alertDao;

    public volatile HighwayDao _highwayDao;

    public volatile AreaDao _incidentAreaDao;

    public volatile MapItemDao _mapItemDao;

    @Override
    public f.y.a.c_2 f(f.w.a config) {
        final i _openCallback = new i(config, new i.a(5) {
            // Every CREATE uses IF NOT EXISTS, so running it on a file that already holds a table
            // does not fail. INSERT OR REPLACE with the fixed id 42 keeps room_master_table at a
            // single row. The `index` column is quoted because INDEX is an SQL keyword.
            @Override
            public void a(f.y.a.b _db) {
                ((f.y.a.f.a)_db).e.execSQL("CREATE TABLE IF NOT EXISTS `highway` (`_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteIndex` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                ((f.y.a.f.a)_db).e.execSQL("CREATE TABLE IF NOT EXISTS `incident_area` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteIndex` INTEGER NOT NULL, PRIMARY KEY(`code`))");
                ((f.y.a.f.a)_db).e.execSQL("CREATE TABLE IF NOT EXISTS `map_item` (`name` TEXT NOT NULL, `url` TEXT NOT NULL, `data` TEXT NOT NULL, `type` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `flag` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteIndex` INTEGER NOT NULL, PRIMARY KEY(`name`))");
                ((f.y.a.f.a)_db).e.execSQL("CREATE TABLE IF NOT EXISTS `alert` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `item` TEXT NOT NULL, `keywords` TEXT NOT NULL, `index` INTEGER NOT NULL, `state` INTEGER NOT NULL, `hash` INTEGER NOT NULL)");
                ((f.y.a.f.a)_db).e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((f.y.a.f.a)_db).e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f6f367dd34ee15911bfd8fc5c27f8572')");
            }

            // Drops the same four tables that a() creates, so a table added there must be dropped
            // here too.
            @Override
            public void b(f.y.a.b _db) {
                ((f.y.a.f.a)_db).e.execSQL("DROP TABLE IF EXISTS `highway`");
                ((f.y.a.f.a)_db).e.execSQL("DROP TABLE IF EXISTS `incident_area`");
                ((f.y.a.f.a)_db).e.execSQL("DROP TABLE IF EXISTS `map_item`");
                ((f.y.a.f.a)_db).e.execSQL("DROP TABLE IF EXISTS `alert`");
                if (AppDatabase_Impl.this.h_4 != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.h_4.size(); _i < _size; _i++) {
                        // The callbacks do nothing on a destructive migration; each is only required to be present.
                        Objects.requireNonNull(AppDatabase_Impl.this.h_4.get(_i));
                    }
                }
            }

            @Override
            public void c(f.y.a.b _db) {
                if (AppDatabase_Impl.this.h_4 != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.h_4.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.h_4.get(_i).a(_db);
                    }
                }
            }

            // a_4 is assigned before i() and the callbacks run, so they already see the opened
            // database in that field.
            @Override
            public void d(f.y.a.b _db) {
                AppDatabase_Impl.this.a_4 = _db;
                AppDatabase_Impl.this.i(_db);
                if (AppDatabase_Impl.this.h_4 != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.h_4.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.h_4.get(_i).b(_db);
                    }
                }
            }

            @Override
            public void e(f.y.a.b _db) {
            }

            @Override
            public void f(f.y.a.b _db) {
                f.w.p.b.a(_db);
            }

            // Builds the expected shape of each table, reads the shape actually on disk, and
            // returns a failure for the first table that differs. The message names the table, the
            // entity class, and both shapes. Success is returned only when all four tables match.
            @Override
            public i.b g(f.y.a.b _db) {
                final HashMap<String, f.w.p.c_2.a> _columnsHighway = new HashMap<String, f.w.p.c_2.a>(4);
                // The fourth argument is 1 only for each table's PRIMARY KEY column (_id, code,
                // name, id), matching the CREATE statements in a(). Each map's capacity equals its
                // column count, for example 4 for highway.
                _columnsHighway.put("_id", new f.w.p.c_2.a("_id", "INTEGER", true, 1, null, 1));
                _columnsHighway.put("name", new f.w.p.c_2.a("name", "TEXT", true, 0, null, 1));
                _columnsHighway.put("isFavorite", new f.w.p.c_2.a("isFavorite", "INTEGER", true, 0, null, 1));
                _columnsHighway.put("favoriteIndex", new f.w.p.c_2.a("favoriteIndex", "INTEGER", true, 0, null, 1));
                // No table declares foreign keys or indices, so both sets stay empty. A table that
                // gains either must list it here, or the comparison below fails.
                final HashSet<f.w.p.c_2.b> _foreignKeysHighway = new HashSet<f.w.p.c_2.b>(0);
                final HashSet<f.w.p.c_2.d_2> _indicesHighway = new HashSet<f.w.p.c_2.d_2>(0);
                final f.w.p.c_2 _infoHighway = new f.w.p.c_2("highway", _columnsHighway, _foreignKeysHighway, _indicesHighway);
                final f.w.p.c_2 _existingHighway = f.w.p.c_2.a(_db, "highway");
                if (! _infoHighway.equals(_existingHighway)) {
                    return new i.b(false, "highway(com.teldarix.calroadreport.data.highways.Highway).\n"
                            + " Expected:\n" + _infoHighway + "\n"
                            + " Found:\n" + _existingHighway);
                }
                final HashMap<String, f.w.p.c_2.a> _columnsIncidentArea = new HashMap<String, f.w.p.c_2.a>(6);
                _columnsIncidentArea.put("code", new f.w.p.c_2.a("code", "TEXT", true, 1, null, 1));
                _columnsIncidentArea.put("name", new f.w.p.c_2.a("name", "TEXT", true, 0, null, 1));
                _columnsIncidentArea.put("latitude", new f.w.p.c_2.a("latitude", "REAL", true, 0, null, 1));
                _columnsIncidentArea.put("longitude", new f.w.p.c_2.a("longitude", "REAL", true, 0, null, 1));
                _columnsIncidentArea.put("isFavorite", new f.w.p.c_2.a("isFavorite", "INTEGER", true, 0, null, 1));
                _columnsIncidentArea.put("favoriteIndex", new f.w.p.c_2.a("favoriteIndex", "INTEGER", true, 0, null, 1));
                final HashSet<f.w.p.c_2.b> _foreignKeysIncidentArea = new HashSet<f.w.p.c_2.b>(0);
                final HashSet<f.w.p.c_2.d_2> _indicesIncidentArea = new HashSet<f.w.p.c_2.d_2>(0);
                final f.w.p.c_2 _infoIncidentArea = new f.w.p.c_2("incident_area", _columnsIncidentArea, _foreignKeysIncidentArea, _indicesIncidentArea);
                final f.w.p.c_2 _existingIncidentArea = f.w.p.c_2.a(_db, "incident_area");
                if (! _infoIncidentArea.equals(_existingIncidentArea)) {
                    return new i.b(false, "incident_area(com.teldarix.calroadreport.data.incidents.IncidentArea).\n"
                            + " Expected:\n" + _infoIncidentArea + "\n"
                            + " Found:\n" + _existingIncidentArea);
                }
                final HashMap<String, f.w.p.c_2.a> _columnsMapItem = new HashMap<String, f.w.p.c_2.a>(9);
                _columnsMapItem.put("name", new f.w.p.c_2.a("name", "TEXT", true, 1, null, 1));
                _columnsMapItem.put("url", new f.w.p.c_2.a("url", "TEXT", true, 0, null, 1));
                _columnsMapItem.put("data", new f.w.p.c_2.a("data", "TEXT", true, 0, null, 1));
                _columnsMapItem.put("type", new f.w.p.c_2.a("type", "TEXT", true, 0, null, 1));
                _columnsMapItem.put("lat", new f.w.p.c_2.a("lat", "REAL", true, 0, null, 1));
                _columnsMapItem.put("lng", new f.w.p.c_2.a("lng", "REAL", true, 0, null, 1));
                _columnsMapItem.put("flag", new f.w.p.c_2.a("flag", "INTEGER", true, 0, null, 1));
                _columnsMapItem.put("isFavorite", new f.w.p.c_2.a("isFavorite", "INTEGER", true, 0, null, 1));
                _columnsMapItem.put("favoriteIndex", new f.w.p.c_2.a("favoriteIndex", "INTEGER", true, 0, null, 1));
                final HashSet<f.w.p.c_2.b> _foreignKeysMapItem = new HashSet<f.w.p.c_2.b>(0);
                final HashSet<f.w.p.c_2.d_2> _indicesMapItem = new HashSet<f.w.p.c_2.d_2>(0);
                final f.w.p.c_2 _infoMapItem = new f.w.p.c_2("map_item", _columnsMapItem, _foreignKeysMapItem, _indicesMapItem);
                final f.w.p.c_2 _existingMapItem = f.w.p.c_2.a(_db, "map_item");
                if (! _infoMapItem.equals(_existingMapItem)) {
                    return new i.b(false, "map_item(com.teldarix.calroadreport.data.map.MapItem).\n"
                            + " Expected:\n" + _infoMapItem + "\n"
                            + " Found:\n" + _existingMapItem);
                }
                final HashMap<String, f.w.p.c_2.a> _columnsAlert = new HashMap<String, f.w.p.c_2.a>(8);
                _columnsAlert.put("id", new f.w.p.c_2.a("id", "INTEGER", true, 1, null, 1));
                _columnsAlert.put("name", new f.w.p.c_2.a("name", "TEXT", true, 0, null, 1));
                _columnsAlert.put("type", new f.w.p.c_2.a("type", "TEXT", true, 0, null, 1));
                _columnsAlert.put("item", new f.w.p.c_2.a("item", "TEXT", true, 0, null, 1));
                _columnsAlert.put("keywords", new f.w.p.c_2.a("keywords", "TEXT", true, 0, null, 1));
                _columnsAlert.put("index", new f.w.p.c_2.a("index", "INTEGER", true, 0, null, 1));
                _columnsAlert.put("state", new f.w.p.c_2.a("state", "INTEGER", true, 0, null, 1));
                _columnsAlert.put("hash", new f.w.p.c_2.a("hash", "INTEGER", true, 0, null, 1));
                final HashSet<f.w.p.c_2.b> _foreignKeysAlert = new HashSet<f.w.p.c_2.b>(0);
                final HashSet<f.w.p.c_2.d_2> _indicesAlert = new HashSet<f.w.p.c_2.d_2>(0);
                final f.w.p.c_2 _infoAlert = new f.w.p.c_2("alert", _columnsAlert, _foreignKeysAlert, _indicesAlert);
                final f.w.p.c_2 _existingAlert = f.w.p.c_2.a(_db, "alert");
                if (! _infoAlert.equals(_existingAlert)) {
                    return new i.b(false, "alert(com.teldarix.calroadreport.data.alerts.Alert).\n"
                            + " Expected:\n" + _infoAlert + "\n"
                            + " Found:\n" + _existingAlert);
                }
                return new i.b(true, null);
            }
        }, "f6f367dd34ee15911bfd8fc5c27f8572", "b802c615b87315e62896e8dba42c29e3");
        final Context _context = config.b;
        final String _name = config.c;
        // Only the context is checked here. A null name passes through to the helper configuration
        // unchanged.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final f.y.a.c_2.b _sqliteConfig = new f.y.a.c_2.b(_context, _name, _openCallback, false);
        return config.a.a(_sqliteConfig);
    }

    /**
     * Lists every table created in a(). There are no shadow tables or views, so both maps are
     * empty.
     */
    @Override
    public g_2 e() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new g_2(this, _shadowTablesMap, _viewTables, "highway","incident_area","map_item","alert");
    }

    /**
     * The getter uses double-checked locking. The first call creates the DAO under the database's
     * lock, and later calls return it without locking. Each DAO is created at most once per
     * database instance.
     */
    @Override
    public AlertDao alertDao() {
        if (_alertDao != null) {
            return _alertDao;
        } else {
            synchronized(this) {
                // The field is checked again inside the lock because another thread may have
                // created the DAO between the first check and acquiring the lock.
                if(_alertDao == null) {
                    _alertDao = new AlertDaoImpl(this);
                }
                return _alertDao;
            }
        }
    }

    @Override
    public HighwayDao highwayDao() {
        if (_highwayDao != null) {
            return _highwayDao;
        } else {
            synchronized(this) {
                if(_highwayDao == null) {
                    _highwayDao = new HighwayDaoImpl(this);
                }
                return _highwayDao;
            }
        }
    }

    @Override
    public AreaDao areaDao() {
        if (_incidentAreaDao != null) {
            return _incidentAreaDao;
        } else {
            synchronized(this) {
                if(_incidentAreaDao == null) {
                    _incidentAreaDao = new AreaDaoImpl(this);
                }
                return _incidentAreaDao;
            }
        }
    }

    @Override
    public MapItemDao mapItemDao() {
        if (_mapItemDao != null) {
            return _mapItemDao;
        } else {
            synchronized(this) {
                if(_mapItemDao == null) {
                    _mapItemDao = new MapItemDaoImpl(this);
                }
                return _mapItemDao;
            }
        }
    }
}
