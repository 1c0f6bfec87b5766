/*
 * Sets up the Room-backed SQLite store for four tables: highway, incident_area, map_item and
 * alert. createOpenHelper() builds a RoomOpenHelper whose delegate creates, drops, opens and
 * validates those tables at schema version 5, then hands it to the configured open-helper factory.
 * createInvalidationTracker() registers the same four tables for change notification, and
 * clearAllTables() empties them in one transaction. The four DAO accessors each build their DAO
 * lazily with double-checked locking on this instance and then return that one shared DAO. A table
 * added or renamed must be changed consistently in the create, drop, validate, tracker and clear
 * code.
 */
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

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Null until alertDao() first runs; volatile so a thread reading it on the unlocked fast path
     * sees a fully built DAO that was published inside the synchronized block.
     */
    public volatile AlertDao _alertDao;

    /**
     * Filled lazily by highwayDao() under the same publication rule as _alertDao.
     */
    public volatile HighwayDao _highwayDao;

    /**
     * Backs areaDao(), not a method named after this field, and is filled lazily like _alertDao.
     */
    public volatile AreaDao _incidentAreaDao;

    /**
     * Filled lazily by mapItemDao() under the same publication rule as _alertDao.
     */
    public volatile MapItemDao _mapItemDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 5 is the schema version. The first hash string after the delegate is the same value
        // that createAllTables() writes into room_master_table, so changing one without the other
        // makes an existing database fail its identity check.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must match the TableInfo entries in
                // onValidateSchema(), or every later open fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `highway` (`_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteIndex` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `incident_area` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteIndex` INTEGER NOT NULL, PRIMARY KEY(`code`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `map_item` (`name` TEXT NOT NULL, `url` TEXT NOT NULL, `data` TEXT NOT NULL, `type` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `flag` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteIndex` INTEGER NOT NULL, PRIMARY KEY(`name`))");
                // alert is the only table with AUTOINCREMENT, so SQLite assigns its ids and never
                // reuses one after deletion. The index column is quoted with backticks because
                // INDEX is an SQL keyword.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `alert` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `item` TEXT NOT NULL, `keywords` TEXT NOT NULL, `index` INTEGER NOT NULL, `state` INTEGER NOT NULL, `hash` INTEGER NOT NULL)");
                // room_master_table holds a single row at the fixed id 42; INSERT OR REPLACE keeps
                // it to one row if this runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f6f367dd34ee15911bfd8fc5c27f8572')");
            }

            // Drops the same four tables that createAllTables() creates, so a table added there must be dropped
            // here too.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `highway`");
                _db.execSQL("DROP TABLE IF EXISTS `incident_area`");
                _db.execSQL("DROP TABLE IF EXISTS `map_item`");
                _db.execSQL("DROP TABLE IF EXISTS `alert`");
                // mCallbacks is null when no callbacks were registered, so every loop over it is
                // guarded.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        // The callbacks do nothing on a destructive migration; each is only required to be present.
                        Objects.requireNonNull(AppDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs only when the database file is first created, after createAllTables(); each
                // registered callback is notified in list order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // mDatabase is assigned before internalInitInvalidationTracker() and the callbacks run, so they already see the opened
            // database in that field.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing needs to run before a migration.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's full-text-search sync triggers after a migration; it runs even
                // though none of the four tables is declared as full-text.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected TableInfo for each table, reads the live one, and returns a
                // failure at the first mismatch, in the order highway, incident_area, map_item,
                // alert. Later tables are then not checked.
                final HashMap<String, TableInfo.Column> _columnsHighway = new HashMap<String, TableInfo.Column>(4);
                // The fourth argument is 1 only for each table's PRIMARY KEY column (_id, code,
                // name, id), matching the CREATE statements in createAllTables(). Each map's capacity equals its
                // column count, for example 4 for highway.
                _columnsHighway.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsHighway.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsHighway.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1));
                _columnsHighway.put("favoriteIndex", new TableInfo.Column("favoriteIndex", "INTEGER", true, 0, null, 1));
                // No foreign keys or indices are declared, so these sets are empty; an index added
                // to a CREATE statement must also be added here.
                final HashSet<TableInfo.ForeignKey> _foreignKeysHighway = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesHighway = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoHighway = new TableInfo("highway", _columnsHighway, _foreignKeysHighway, _indicesHighway);
                final TableInfo _existingHighway = TableInfo.read(_db, "highway");
                // For example, if a stored highway table lacks favoriteIndex, equals() is false
                // and the message names the table and entity class and prints both schemas under
                // Expected and Found.
                if (! _infoHighway.equals(_existingHighway)) {
                    return new RoomOpenHelper.ValidationResult(false, "highway(com.teldarix.calroadreport.data.highways.Highway).\n"
                            + " Expected:\n" + _infoHighway + "\n"
                            + " Found:\n" + _existingHighway);
                }
                final HashMap<String, TableInfo.Column> _columnsIncidentArea = new HashMap<String, TableInfo.Column>(6);
                _columnsIncidentArea.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, 1));
                _columnsIncidentArea.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsIncidentArea.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                _columnsIncidentArea.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                _columnsIncidentArea.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1));
                _columnsIncidentArea.put("favoriteIndex", new TableInfo.Column("favoriteIndex", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysIncidentArea = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesIncidentArea = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoIncidentArea = new TableInfo("incident_area", _columnsIncidentArea, _foreignKeysIncidentArea, _indicesIncidentArea);
                final TableInfo _existingIncidentArea = TableInfo.read(_db, "incident_area");
                if (! _infoIncidentArea.equals(_existingIncidentArea)) {
                    return new RoomOpenHelper.ValidationResult(false, "incident_area(com.teldarix.calroadreport.data.incidents.IncidentArea).\n"
                            + " Expected:\n" + _infoIncidentArea + "\n"
                            + " Found:\n" + _existingIncidentArea);
                }
                final HashMap<String, TableInfo.Column> _columnsMapItem = new HashMap<String, TableInfo.Column>(9);
                _columnsMapItem.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
                _columnsMapItem.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
                _columnsMapItem.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
                _columnsMapItem.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsMapItem.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                _columnsMapItem.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
                _columnsMapItem.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0, null, 1));
                _columnsMapItem.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1));
                _columnsMapItem.put("favoriteIndex", new TableInfo.Column("favoriteIndex", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMapItem = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMapItem = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMapItem = new TableInfo("map_item", _columnsMapItem, _foreignKeysMapItem, _indicesMapItem);
                final TableInfo _existingMapItem = TableInfo.read(_db, "map_item");
                if (! _infoMapItem.equals(_existingMapItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "map_item(com.teldarix.calroadreport.data.map.MapItem).\n"
                            + " Expected:\n" + _infoMapItem + "\n"
                            + " Found:\n" + _existingMapItem);
                }
                final HashMap<String, TableInfo.Column> _columnsAlert = new HashMap<String, TableInfo.Column>(8);
                _columnsAlert.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsAlert.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsAlert.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsAlert.put("item", new TableInfo.Column("item", "TEXT", true, 0, null, 1));
                _columnsAlert.put("keywords", new TableInfo.Column("keywords", "TEXT", true, 0, null, 1));
                // Validation uses the bare column name; the backtick quoting appears only in the
                // SQL text.
                _columnsAlert.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, 1));
                _columnsAlert.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
                _columnsAlert.put("hash", new TableInfo.Column("hash", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAlert = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAlert = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAlert = new TableInfo("alert", _columnsAlert, _foreignKeysAlert, _indicesAlert);
                final TableInfo _existingAlert = TableInfo.read(_db, "alert");
                if (! _infoAlert.equals(_existingAlert)) {
                    return new RoomOpenHelper.ValidationResult(false, "alert(com.teldarix.calroadreport.data.alerts.Alert).\n"
                            + " Expected:\n" + _infoAlert + "\n"
                            + " Found:\n" + _existingAlert);
                }
                // Reached only after all four tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f6f367dd34ee15911bfd8fc5c27f8572", "b802c615b87315e62896e8dba42c29e3");
        final Context _context = config.context;
        final String _name = config.name;
        // A null context is rejected before any helper is built. A null name is passed through,
        // and SupportSQLiteOpenHelper treats that as an in-memory database.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
        // The factory from the configuration creates the real helper; because its callback is
        // _openCallback, the delegate above runs on create, open and upgrade.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Lists every table created in createAllTables(). There are no shadow tables or views, so both maps are
     * empty.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "highway","incident_area","map_item","alert");
    }

    @Override
    public void clearAllTables() {
        // Rejects a call on the main thread, because the deletes below run synchronously on the
        // calling thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four DELETEs share one transaction. If any throws, setTransactionSuccessful() is
            // skipped and endTransaction() rolls back, so either every table is emptied or none
            // is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `highway`");
            _db.execSQL("DELETE FROM `incident_area`");
            _db.execSQL("DELETE FROM `map_item`");
            _db.execSQL("DELETE FROM `alert`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public AlertDao alertDao() {
        // Fast path without the lock once the DAO exists.
        if (_alertDao != null) {
            return _alertDao;
        } else {
            // Locking and then rechecking means two threads that both saw null still create only
            // one AlertDaoImpl.
            synchronized(this) {
                if(_alertDao == null) {
                    _alertDao = new AlertDaoImpl(this);
                }
                return _alertDao;
            }
        }
    }

    @Override
    public HighwayDao highwayDao() {
        // Same double-checked pattern as alertDao().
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
        // Same double-checked pattern as alertDao(), stored in _incidentAreaDao.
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
        // Same double-checked pattern as alertDao().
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
