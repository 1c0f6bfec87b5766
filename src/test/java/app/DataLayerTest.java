/*
 * Checks the database layer in two situations. The first is the content a fresh database is seeded
 * with. The second is a version 2 file, built by hand with raw SQLite, that is opened through
 * AppDatabase and must come up at version 5 with its rows and favorite order kept. DAO calls are
 * wrapped in TestSupport.offMain, and raw row counts go through TestSupport.count.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.alert.data.Alert;
import app.alert.data.AlertDao;
import app.highway.db.Highway;
import app.incident.data.Area;
import app.incident.data.AreaDaoImpl;
import app.map.repo.MapItem;

import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void freshDatabaseIsSeededWithHighwaysAndAreas() throws Exception {
        AppDatabase db = TestSupport.seededDatabase();
        // The seed holds 251 highways and 26 incident areas; the first count comes from the DAO
        // and the second from raw SQL.
        assertEquals(251, (int) TestSupport.offMain(() -> db.highwayDao().countHighways()));
        assertEquals(26, TestSupport.count(db, "SELECT COUNT(*) FROM incident_area"));
        Highway i5 = TestSupport.offMain(() -> db.highwayDao().findById(5));
        assertEquals("I-5", i5.name);
        // Seeded rows start as non-favorites, with favoriteIndex -1.
        assertFalse(i5.isFavorite);
        assertEquals(-1, i5.favoriteIndex);
        // findByCode is declared on AreaDaoImpl, so the DAO is cast to that class.
        Area hotSpots = TestSupport.offMain(() -> ((AreaDaoImpl) db.areaDao()).findByCode("hotspots"));
        assertEquals("Hot Spots", hotSpots.name);
    }

    @Test
    public void versionTwoDatabaseMigratesToFive() throws Exception {
        // The old file is written at the path AppDatabase opens, so opening it afterwards runs the
        // migrations.
        File file = context.getDatabasePath("AppDatabase.db");
        // mkdirs makes sure the databases directory exists before openOrCreateDatabase creates the
        // file.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `highway` (`_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteIndex` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        old.execSQL("CREATE TABLE `incident_area` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteIndex` INTEGER NOT NULL, PRIMARY KEY(`code`))");
        // This version 2 map_item has no flag column; the later schema adds one.
        old.execSQL("CREATE TABLE `map_item` (`name` TEXT NOT NULL, `url` TEXT NOT NULL, `data` TEXT NOT NULL, `type` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `isFavorite` INTEGER NOT NULL, `favoriteIndex` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        old.execSQL("INSERT INTO highway VALUES (5, 'I-5', 1, 100), (80, 'I-80', 0, -1)");
        old.execSQL("INSERT INTO incident_area VALUES ('SACC', 'Sacramento', 38.58, -121.49, 1, 7)");
        old.execSQL("INSERT INTO map_item VALUES ('Cam 1', 'http://x/1.jpg', '', 'ca_cam', 38.5, -121.5, 1, 3)");
        // The version is stamped as 2 so that opening the file upgrades it from there.
        old.setVersion(2);
        old.close();

        AppDatabase db = AppDatabase.Companion.getDatabase(context);
        // Reading the version through the writable database shows the upgrade reached 5.
        assertEquals(5, db.getOpenHelper().getWritableDatabase().getVersion());
        assertEquals(2, TestSupport.count(db, "SELECT COUNT(*) FROM highway"));
        Highway i5 = TestSupport.offMain(() -> db.highwayDao().findById(5));
        // I-5's favoriteIndex of 100 survives the migration.
        assertEquals(100, i5.favoriteIndex);
        assertEquals("Sacramento", TestSupport.offMain(() -> ((AreaDaoImpl) db.areaDao()).findByCode("SACC")).name);
        MapItem cam = TestSupport.offMain(() -> db.mapItemDao().getByName("Cam 1"));
        // flag did not exist in version 2, so the migrated row gets 0, while its favoriteIndex of
        // 3 is kept.
        assertEquals(0, cam.flag);
        assertEquals(3, cam.favoriteIndex);
        List<MapItem> cams = TestSupport.offMain(() -> db.mapItemDao().getByType("ca_cam"));
        assertEquals(1, cams.size());

        // The alert table exists after migration; the row inserted with id 0 is found under id 1,
        // so ids are assigned on insert.
        AlertDao alerts = db.alertDao();
        Alert saved = TestSupport.offMain(() -> {
            alerts.insert(new Alert(0, "I-5", "highway", "I-5", "", 1, 1, 42));
            return alerts.findById(1);
        });
        assertNotNull(saved);
        // state and hash read back as stored, 1 and 42.
        assertEquals(1, saved.state);
        assertEquals(42, saved.hash);
    }
}
