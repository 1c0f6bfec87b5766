/*
 * Holds the app's Room database and the single shared handle to it, with four DAO accessors for
 * alerts, highways, areas and map items. Callers reach it through the static getters, which defer
 * to the Companion. The Companion builds the database once under a lock, registers a creation
 * callback and three schema migrations, and stores the result in the volatile INSTANCE field. When
 * Room first creates the file, the callback starts a background task that seeds default highway
 * and area rows through INSTANCE's DAOs, so seeding relies on INSTANCE being set by the time that
 * task runs.
 */
package com.teldarix.calroadreport.data;

import android.content.Context;

import app.alert.data.AlertDao;
import app.incident.data.Area;
import app.incident.data.AreaDao;
import app.incident.data.AreaDaoImpl;
import app.highway.db.Highway;
import app.highway.db.HighwayDao;
import app.highway.db.HighwayDaoImpl;
import app.map.repo.MapItemDao;

import androidx.room.Room;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.collections.CollectionsKt;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract because Room supplies the concrete subclass at build time; instances come only from the
 * Companion's builder, never from a constructor call here.
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Room implements each DAO accessor; of the four, the populate action below calls only
     * highwayDao and areaDao, and it casts their results to concrete classes.
     */
    public abstract AlertDao alertDao();

    public abstract HighwayDao highwayDao();

    public abstract AreaDao areaDao();

    public abstract MapItemDao mapItemDao();

    /**
     * The single Companion object, whose monitor also serves as the lock for building the
     * database. Its constructor ignores the marker argument, so passing null is enough.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Same result as getDatabase; both static entry points lead to the one Companion.getDatabase,
     * so every caller shares the same instance.
     */
    public static AppDatabase getInstance(Context context) {
        return Companion.getDatabase(context);
    }

    public static AppDatabase getDatabase(Context context) {
        return Companion.getDatabase(context);
    }
    /**
     * volatile so that a thread reading it outside the lock sees a fully built database once
     * another thread has assigned it. Both the lock-free fast path in getDatabase and the
     * background populate task read this field. It stays null until the first build finishes.
     */
    public static volatile AppDatabase INSTANCE;
    /**
     * Created once when the class loads and handed to each builder; each object describes one
     * version step, and Room chains them as needed.
     */
    public static final Migration2To3 MIGRATION_2_3 = new Migration2To3();
    public static final Migration3To4 MIGRATION_3_4 = new Migration3To4();
    public static final Migration4To5 MIGRATION_4_5 = new Migration4To5();


    /**
     * Fills the default rows in the background when the database is first created.
     */
    public static final class PopulateCallback extends RoomDatabase.Callback {

        /**
         * Stateless task for Anko's doAsync. super(1) declares the arity of one, matching the
         * single AnkoAsyncContext argument. That argument is never read, because the task reaches
         * the database through the static INSTANCE field instead.
         */
        public static final class PopulateDatabaseAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<PopulateCallback>, Unit> {
            /**
             * Shared instance, which is possible because the task holds no state; each onCreate
             * passes this same object to doAsync.
             */
            public static final PopulateDatabaseAction INSTANCE = new PopulateDatabaseAction();

            public PopulateDatabaseAction() {
                super(1);
            }

            /**
             * Seeds highways first and then areas. Each step reads INSTANCE separately and is
             * skipped silently when INSTANCE or its DAO is null, with no retry. The two steps
             * commit independently: highways already inserted stay in place if the area
             * transaction later rolls back.
             */
            @Override
            public Unit invoke(AnkoAsyncContext<PopulateCallback> receiver) {
                // Reads the volatile field into a local, so the null check and the DAO call below
                // use the same reference.
                AppDatabase instance = AppDatabase.INSTANCE;
                if (instance != null) {
                    HighwayDao highwayDao = instance.highwayDao();
                    if (highwayDao != null) {
                        // The same cast rule applies to the next line: only HighwayDaoImpl is
                        // accepted, and any other HighwayDao throws ClassCastException.
                        List<Highway> highways = AppDatabase.Companion.getDefaultHighways();
                        ((HighwayDaoImpl) highwayDao).insertAll(highways);
                    }
                }
                // Read again instead of reusing the earlier local, so this null check guards the
                // area step on its own.
                AppDatabase database = AppDatabase.INSTANCE;
                if (database != null) {
                    AreaDao areaDao = database.areaDao();
                    if (areaDao != null) {
                        // Builds 26 fresh Area rows on every run. Each row has a code, a display
                        // name, a latitude and a longitude, and every row passes the same trailing
                        // false, 0, 48. The "hotspots" entry is the one row that uses 0.0, 0.0 as
                        // its coordinates.
                        List<Area> areas = CollectionsKt.listOf(new Area[]{new Area("BFCC", "Bakersfield", 35.3732921, -119.0187125,
                                false, 0, 48), new Area("BSCC", "Barstow", 34.8985937, -117.022818, false, 0, 48),
                                new Area("GGCC", "Bay Area", 37.72, -122.25, false, 0, 48),
                                new Area("BICC", "Bishop", 37.3635404, -118.3951101, false, 0, 48),
                                new Area("CCCC", "Capitol", 37.3507, -121.832, false, 0, 48),
                                new Area("CHCC", "Chico", 39.7284945, -121.8374777, false, 0, 48),
                                new Area("ECCC", "El Centro", 32.792, -115.5630514, false, 0, 48),
                                new Area("FRCC", "Fresno", 36.7477272, -119.7723661, false, 0, 48),
                                new Area("hotspots", "Hot Spots", 0.0, 0.0, false, 0, 48),
                                new Area("HMCC", "Humboldt", 40.7259606, -124.1897819, false, 0, 48),
                                new Area("ICCC", "Indio", 33.723, -116.216, false, 0, 48),
                                new Area("LACC", "Los Angeles", 34.0522342, -118.2436849, false, 0, 48),
                                new Area("MRCC", "Merced", 37.3021633, -120.4829677, false, 0, 48),
                                new Area("MYCC", "Monterey", 36.6002378, -121.8946761, false, 0, 48),
                                new Area("OCCC", "Orange County", 33.719, -117.831, false, 0, 48),
                                new Area("RDCC", "Redding", 40.5865396, -122.3916754, false, 0, 48),
                                new Area("SACC", "Sacramento", 38.5815719, -121.4943996, false, 0, 48),
                                new Area("INCC", "San Bernardino", 34.1083449, -117.2897652, false, 0, 48),
                                new Area("BCCC", "San Diego", 32.7153292, -117.1572551, false, 0, 48),
                                new Area("SLCC", "San Luis Obispo", 35.2827524, -120.6596156, false, 0, 48),
                                new Area("SKCCSTCC", "Stockton", 37.9577016, -121.2907796, false, 0, 48),
                                new Area("SUCC", "Susanville", 40.4162842, -120.6530063, false, 0, 48),
                                new Area("TKCC", "Truckee", 39.327962, -120.1832533, false, 0, 48),
                                new Area("UKCC", "Ukiah", 39.1501709, -123.2077831, false, 0, 48),
                                new Area("VTCC", "Ventura", 34.2783352, -119.2931676, false, 0, 48),
                                new Area("YKCC", "Yreka", 41.7354187, -122.6344708, false, 0, 48)});
                        // The cast assumes the generated implementation, and any other AreaDao
                        // implementation makes it throw ClassCastException. The database and
                        // insertionAdapter fields used below belong to that class, not to
                        // the AreaDao interface.
                        AreaDaoImpl areaDaoImpl = (AreaDaoImpl) areaDao;
                        // insert all areas inside one transaction
                        areaDaoImpl.database.assertNotSuspendingTransaction();
                        // Everything from here to endTransaction runs on the database behind
                        // areaDaoImpl, so the batch either lands whole or not at all.
                        areaDaoImpl.database.beginTransaction();
                        try {
                            // Inserts the whole list through the adapter inside the open
                            // transaction. If any row throws, setTransactionSuccessful is skipped
                            // and the finally block rolls back every area inserted so far.
                            areaDaoImpl.insertionAdapter.insert(areas);
                            // Marks the work for commit; endTransaction commits only when this
                            // line has run, and otherwise rolls back.
                            areaDaoImpl.database.setTransactionSuccessful();
                        } finally {
                            // In finally so the transaction is always closed, even when the insert
                            // throws; the exception still propagates out of invoke after the
                            // rollback.
                            areaDaoImpl.database.endTransaction();
                        }
                    }
                }
                // Function1 with a Unit result has to return the Unit singleton; nothing reads
                // this value.
                return Unit.INSTANCE;
            }
        }

        /**
         * Room calls this only when it creates the database file, not on later opens. The db
         * handle it passes in is unused here; seeding goes through INSTANCE's DAOs instead.
         */
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            // Hands the seeding task to Anko's background executor and returns at once, so a query
            // made right after creation can still see empty highway and area tables. Because the
            // exception handler passed is null, Anko catches and drops any throwable the task
            // raises, including a ClassCastException from its casts.
            AsyncKt.doAsync(this, null, PopulateDatabaseAction.INSTANCE);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * Builds a new list of new Highway objects on every call. Kotlin's listOf over an array
         * gives a fixed-size list, so adding or removing an element throws
         * UnsupportedOperationException, although setting an element is allowed.
         */
        public final List<Highway> getDefaultHighways() {
            // Each id is the route number shown in its label, for example 101 for "US-101" and 5
            // for "I-5", and ids rise through the list. Every entry passes the same trailing
            // false, 0, 12.
            List<Highway> highways = CollectionsKt.listOf(new Highway[]{new Highway(1, "SR-1", false, 0, 12),
                    new Highway(2, "SR-2", false, 0, 12),
                    new Highway(3, "SR-3", false, 0, 12),
                    new Highway(4, "SR-4", false, 0, 12),
                    new Highway(5, "I-5", false, 0, 12),
                    new Highway(6, "US-6", false, 0, 12),
                    new Highway(8, "I-8", false, 0, 12),
                    new Highway(9, "SR-9", false, 0, 12),
                    new Highway(10, "I-10", false, 0, 12),
                    new Highway(12, "SR-12", false, 0, 12),
                    new Highway(13, "SR-13", false, 0, 12),
                    new Highway(14, "SR-14", false, 0, 12),
                    new Highway(15, "I-15", false, 0, 12),
                    new Highway(16, "SR-16", false, 0, 12),
                    new Highway(17, "SR-17", false, 0, 12),
                    new Highway(18, "SR-18", false, 0, 12),
                    new Highway(19, "SR-19", false, 0, 12),
                    new Highway(20, "SR-20", false, 0, 12),
                    new Highway(22, "SR-22", false, 0, 12),
                    new Highway(23, "SR-23", false, 0, 12),
                    new Highway(24, "SR-24", false, 0, 12),
                    new Highway(25, "SR-25", false, 0, 12),
                    new Highway(26, "SR-26", false, 0, 12),
                    new Highway(27, "SR-27", false, 0, 12),
                    new Highway(28, "SR-28", false, 0, 12),
                    new Highway(29, "SR-29", false, 0, 12),
                    new Highway(30, "SR-30", false, 0, 12),
                    new Highway(32, "SR-32", false, 0, 12),
                    new Highway(33, "SR-33", false, 0, 12),
                    new Highway(34, "SR-34", false, 0, 12),
                    new Highway(35, "SR-35", false, 0, 12),
                    new Highway(36, "SR-36", false, 0, 12),
                    new Highway(37, "SR-37", false, 0, 12),
                    new Highway(38, "SR-38", false, 0, 12),
                    new Highway(39, "SR-39", false, 0, 12),
                    new Highway(40, "I-40", false, 0, 12),
                    new Highway(41, "SR-41", false, 0, 12),
                    new Highway(43, "SR-43", false, 0, 12),
                    new Highway(44, "SR-44", false, 0, 12),
                    new Highway(45, "SR-45", false, 0, 12),
                    new Highway(46, "SR-46", false, 0, 12),
                    new Highway(47, "SR-47", false, 0, 12),
                    new Highway(48, "SR-48", false, 0, 12),
                    new Highway(49, "SR-49", false, 0, 12),
                    new Highway(50, "US-50", false, 0, 12),
                    new Highway(51, "SR-51", false, 0, 12),
                    new Highway(52, "SR-52", false, 0, 12),
                    new Highway(53, "SR-53", false, 0, 12),
                    new Highway(54, "SR-54", false, 0, 12),
                    new Highway(55, "SR-55", false, 0, 12),
                    new Highway(56, "SR-56", false, 0, 12),
                    new Highway(57, "SR-57", false, 0, 12),
                    new Highway(58, "SR-58", false, 0, 12),
                    new Highway(59, "SR-59", false, 0, 12),
                    new Highway(60, "SR-60", false, 0, 12),
                    new Highway(61, "SR-61", false, 0, 12),
                    new Highway(62, "SR-62", false, 0, 12),
                    new Highway(63, "SR-63", false, 0, 12),
                    new Highway(65, "SR-65", false, 0, 12),
                    new Highway(66, "SR-66", false, 0, 12),
                    new Highway(67, "SR-67", false, 0, 12),
                    new Highway(68, "SR-68", false, 0, 12),
                    new Highway(70, "SR-70", false, 0, 12),
                    new Highway(71, "SR-71", false, 0, 12),
                    new Highway(72, "SR-72", false, 0, 12),
                    new Highway(73, "SR-73", false, 0, 12),
                    new Highway(74, "SR-74", false, 0, 12),
                    new Highway(75, "SR-75", false, 0, 12),
                    new Highway(76, "SR-76", false, 0, 12),
                    new Highway(77, "SR-77", false, 0, 12),
                    new Highway(78, "SR-78", false, 0, 12),
                    new Highway(79, "SR-79", false, 0, 12),
                    new Highway(80, "I-80", false, 0, 12),
                    new Highway(82, "SR-82", false, 0, 12),
                    new Highway(83, "SR-83", false, 0, 12),
                    new Highway(84, "SR-84", false, 0, 12),
                    new Highway(85, "SR-85", false, 0, 12),
                    new Highway(86, "SR-86", false, 0, 12),
                    new Highway(87, "SR-87", false, 0, 12),
                    new Highway(88, "SR-88", false, 0, 12),
                    new Highway(89, "SR-89", false, 0, 12),
                    new Highway(90, "SR-90", false, 0, 12),
                    new Highway(91, "SR-91", false, 0, 12),
                    new Highway(92, "SR-92", false, 0, 12),
                    new Highway(94, "SR-94", false, 0, 12),
                    new Highway(95, "US-95", false, 0, 12),
                    new Highway(96, "SR-96", false, 0, 12),
                    new Highway(97, "US-97", false, 0, 12),
                    new Highway(98, "SR-98", false, 0, 12),
                    new Highway(99, "SR-99", false, 0, 12),
                    new Highway(101, "US-101", false, 0, 12),
                    new Highway(103, "SR-103", false, 0, 12),
                    new Highway(104, "SR-104", false, 0, 12),
                    new Highway(105, "I-105", false, 0, 12),
                    new Highway(107, "SR-107", false, 0, 12),
                    new Highway(108, "SR-108", false, 0, 12),
                    new Highway(109, "SR-109", false, 0, 12),
                    new Highway(110, "I-110", false, 0, 12),
                    new Highway(111, "SR-111", false, 0, 12),
                    new Highway(112, "SR-112", false, 0, 12),
                    new Highway(113, "SR-113", false, 0, 12),
                    new Highway(114, "SR-114", false, 0, 12),
                    new Highway(115, "SR-115", false, 0, 12),
                    new Highway(116, "SR-116", false, 0, 12),
                    new Highway(117, "SR-117", false, 0, 12),
                    new Highway(118, "SR-118", false, 0, 12),
                    new Highway(119, "SR-119", false, 0, 12),
                    new Highway(120, "SR-120", false, 0, 12),
                    new Highway(121, "SR-121", false, 0, 12),
                    new Highway(123, "SR-123", false, 0, 12),
                    new Highway(124, "SR-124", false, 0, 12),
                    new Highway(125, "SR-125", false, 0, 12),
                    new Highway(126, "SR-126", false, 0, 12),
                    new Highway(127, "SR-127", false, 0, 12),
                    new Highway(128, "SR-128", false, 0, 12),
                    new Highway(129, "SR-129", false, 0, 12),
                    new Highway(130, "SR-130", false, 0, 12),
                    new Highway(131, "SR-131", false, 0, 12),
                    new Highway(132, "SR-132", false, 0, 12),
                    new Highway(133, "SR-133", false, 0, 12),
                    new Highway(134, "SR-134", false, 0, 12),
                    new Highway(135, "SR-135", false, 0, 12),
                    new Highway(136, "SR-136", false, 0, 12),
                    new Highway(137, "SR-137", false, 0, 12),
                    new Highway(138, "SR-138", false, 0, 12),
                    new Highway(139, "SR-139", false, 0, 12),
                    new Highway(140, "SR-140", false, 0, 12),
                    new Highway(141, "SR-141", false, 0, 12),
                    new Highway(142, "SR-142", false, 0, 12),
                    new Highway(144, "SR-144", false, 0, 12),
                    new Highway(145, "SR-145", false, 0, 12),
                    new Highway(146, "SR-146", false, 0, 12),
                    new Highway(147, "SR-147", false, 0, 12),
                    new Highway(148, "SR-148", false, 0, 12),
                    new Highway(149, "SR-149", false, 0, 12),
                    new Highway(150, "SR-150", false, 0, 12),
                    new Highway(151, "SR-151", false, 0, 12),
                    new Highway(152, "SR-152", false, 0, 12),
                    new Highway(153, "SR-153", false, 0, 12),
                    new Highway(154, "SR-154", false, 0, 12),
                    new Highway(155, "SR-155", false, 0, 12),
                    new Highway(156, "SR-156", false, 0, 12),
                    new Highway(158, "SR-158", false, 0, 12),
                    new Highway(159, "SR-159", false, 0, 12),
                    new Highway(160, "SR-160", false, 0, 12),
                    new Highway(161, "SR-161", false, 0, 12),
                    new Highway(162, "SR-162", false, 0, 12),
                    new Highway(163, "SR-163", false, 0, 12),
                    new Highway(164, "SR-164", false, 0, 12),
                    new Highway(165, "SR-165", false, 0, 12),
                    new Highway(166, "SR-166", false, 0, 12),
                    new Highway(167, "SR-167", false, 0, 12),
                    new Highway(168, "SR-168", false, 0, 12),
                    new Highway(169, "SR-169", false, 0, 12),
                    new Highway(170, "SR-170", false, 0, 12),
                    new Highway(172, "SR-172", false, 0, 12),
                    new Highway(173, "SR-173", false, 0, 12),
                    new Highway(174, "SR-174", false, 0, 12),
                    new Highway(175, "SR-175", false, 0, 12),
                    new Highway(177, "SR-177", false, 0, 12),
                    new Highway(178, "SR-178", false, 0, 12),
                    new Highway(180, "SR-180", false, 0, 12),
                    new Highway(181, "SR-181", false, 0, 12),
                    new Highway(182, "SR-182", false, 0, 12),
                    new Highway(183, "SR-183", false, 0, 12),
                    new Highway(184, "SR-184", false, 0, 12),
                    new Highway(185, "SR-185", false, 0, 12),
                    new Highway(186, "SR-186", false, 0, 12),
                    new Highway(187, "SR-187", false, 0, 12),
                    new Highway(188, "SR-188", false, 0, 12),
                    new Highway(189, "SR-189", false, 0, 12),
                    new Highway(190, "SR-190", false, 0, 12),
                    new Highway(191, "SR-191", false, 0, 12),
                    new Highway(192, "SR-192", false, 0, 12),
                    new Highway(193, "SR-193", false, 0, 12),
                    new Highway(195, "SR-195", false, 0, 12),
                    new Highway(197, "SR-197", false, 0, 12),
                    new Highway(198, "SR-198", false, 0, 12),
                    new Highway(199, "US-199", false, 0, 12),
                    new Highway(200, "SR-200", false, 0, 12),
                    new Highway(201, "SR-201", false, 0, 12),
                    new Highway(202, "SR-202", false, 0, 12),
                    new Highway(203, "SR-203", false, 0, 12),
                    new Highway(204, "SR-204", false, 0, 12),
                    new Highway(205, "I-205", false, 0, 12),
                    new Highway(207, "SR-207", false, 0, 12),
                    new Highway(209, "SR-209", false, 0, 12),
                    new Highway(210, "I-210", false, 0, 12),
                    new Highway(211, "SR-211", false, 0, 12),
                    new Highway(213, "SR-213", false, 0, 12),
                    new Highway(215, "I-215", false, 0, 12),
                    new Highway(216, "SR-216", false, 0, 12),
                    new Highway(217, "SR-217", false, 0, 12),
                    new Highway(218, "SR-218", false, 0, 12),
                    new Highway(219, "SR-219", false, 0, 12),
                    new Highway(220, "SR-220", false, 0, 12),
                    new Highway(221, "SR-221", false, 0, 12),
                    new Highway(222, "SR-222", false, 0, 12),
                    new Highway(223, "SR-223", false, 0, 12),
                    new Highway(224, "SR-224", false, 0, 12),
                    new Highway(225, "SR-225", false, 0, 12),
                    new Highway(227, "SR-227", false, 0, 12),
                    new Highway(229, "SR-229", false, 0, 12),
                    new Highway(236, "SR-236", false, 0, 12),
                    new Highway(237, "SR-237", false, 0, 12),
                    new Highway(238, "SR-238", false, 0, 12),
                    new Highway(241, "SR-241", false, 0, 12),
                    new Highway(242, "SR-242", false, 0, 12),
                    new Highway(243, "SR-243", false, 0, 12),
                    new Highway(244, "SR-244", false, 0, 12),
                    new Highway(245, "SR-245", false, 0, 12),
                    new Highway(246, "SR-246", false, 0, 12),
                    new Highway(247, "SR-247", false, 0, 12),
                    new Highway(252, "SR-252", false, 0, 12),
                    new Highway(253, "SR-253", false, 0, 12),
                    new Highway(254, "SR-254", false, 0, 12),
                    new Highway(255, "SR-255", false, 0, 12),
                    new Highway(259, "SR-259", false, 0, 12),
                    new Highway(260, "SR-260", false, 0, 12),
                    new Highway(262, "SR-262", false, 0, 12),
                    new Highway(263, "SR-263", false, 0, 12),
                    new Highway(265, "SR-265", false, 0, 12),
                    new Highway(266, "SR-266", false, 0, 12),
                    new Highway(267, "SR-267", false, 0, 12),
                    new Highway(269, "SR-269", false, 0, 12),
                    new Highway(270, "SR-270", false, 0, 12),
                    new Highway(271, "SR-271", false, 0, 12),
                    new Highway(273, "SR-273", false, 0, 12),
                    new Highway(274, "SR-274", false, 0, 12),
                    new Highway(275, "SR-275", false, 0, 12),
                    new Highway(280, "I-280", false, 0, 12),
                    new Highway(281, "SR-281", false, 0, 12),
                    new Highway(282, "SR-282", false, 0, 12),
                    new Highway(283, "SR-283", false, 0, 12),
                    new Highway(284, "SR-284", false, 0, 12),
                    new Highway(299, "SR-299", false, 0, 12),
                    new Highway(330, "SR-330", false, 0, 12),
                    new Highway(371, "SR-371", false, 0, 12),
                    new Highway(380, "I-380", false, 0, 12),
                    new Highway(395, "US-395", false, 0, 12),
                    new Highway(405, "I-405", false, 0, 12),
                    new Highway(505, "I-505", false, 0, 12),
                    new Highway(580, "I-580", false, 0, 12),
                    new Highway(605, "I-605", false, 0, 12),
                    new Highway(680, "I-680", false, 0, 12),
                    new Highway(710, "I-710", false, 0, 12),
                    new Highway(780, "I-780", false, 0, 12),
                    new Highway(805, "I-805", false, 0, 12),
                    new Highway(880, "I-880", false, 0, 12),
                    new Highway(905, "SR-905", false, 0, 12),
                    new Highway(980, "I-980", false, 0, 12)});
            // Returns the list to its only caller here, the populate action, which passes it to
            // HighwayDaoImpl.insertAll.
            return highways;
        }

        /**
         * Alias for getDatabase, with the same locking and the same single result.
         */
        public final AppDatabase getInstance(Context context) {
            return getDatabase(context);
        }

        /**
         * Double-checked locking: a lock-free read of the volatile field serves every call after
         * the first, and only the first callers pay for the lock. The method never returns null;
         * either it returns the stored instance or it builds one and stores it.
         */
        public final AppDatabase getDatabase(Context context) {
            AppDatabase instance = AppDatabase.INSTANCE;
            // Fast path: once INSTANCE is set, every later call returns here without touching the
            // lock.
            if (instance != null) {
                return instance;
            }

            // Locks on the single Companion object, so any two threads building the database at
            // once contend for the same monitor and only one builds.
            synchronized (this) {
                // Another thread may have built it while this one waited for the monitor.
                if (AppDatabase.INSTANCE != null) { return AppDatabase.INSTANCE; }
                // Uses the application context, so the long-lived singleton keeps no reference to
                // a shorter-lived context such as an Activity. Every build opens the same file
                // name, so all callers share one on-disk database.
                RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "AppDatabase.db");
                PopulateCallback callback = new PopulateCallback();
                // register the populate callback on the builder's callback list
                builder.addCallback(callback);

                // Registration order does not matter: Room keys migrations by their start and end
                // versions and works out the path itself. An upgrade from version 2 runs 2→3, then
                // 3→4, then 4→5.
                builder.addMigrations(AppDatabase.MIGRATION_2_3);

                builder.addMigrations(AppDatabase.MIGRATION_3_4);

                builder.addMigrations(AppDatabase.MIGRATION_4_5);

                // build() only configures the database; Room opens or creates the file on first
                // use, and onCreate fires at that point, not here.
                AppDatabase database = builder.build();

                // Set while the lock is still held and before any query can open the file. So when
                // onCreate's background task later reads INSTANCE, it normally finds this
                // database.
                AppDatabase.INSTANCE = database;
                return database;

            }
        }
    }

    /**
     * create a new table of `alert`
     */
    private static final class Migration2To3 extends Migration {
        /**
         * Steps version 2 to 3. This is the first of the three migrations and the only one that
         * creates a table.
         */
        public Migration2To3() {
            super(2,3);
        }

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Expects no alert table at version 2, because CREATE TABLE without IF NOT EXISTS
            // fails when the table already exists. The backticks around index are required because
            // INDEX is an SQL keyword.
            database.execSQL("CREATE TABLE `alert` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `item` TEXT NOT NULL, `keywords` TEXT NOT NULL, `index` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    }

    /**
     * add the `state` and `hash` columns to `alert`
     */
    private static final class Migration3To4 extends Migration {
        public Migration3To4() {
            // Covers only 3 to 4, so it needs the alert table that the 2→3 step creates.
            super(3, 4);
        }

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite rejects adding a NOT NULL column without a non-null default, so DEFAULT 0 is
            // what makes this statement valid, and every existing alert row gets state 0.
            database.execSQL("ALTER TABLE `alert` ADD COLUMN `state` INTEGER NOT NULL DEFAULT 0");
            // Same rule as the state column: every alert row that already exists gets hash 0.
            database.execSQL("ALTER TABLE `alert` ADD COLUMN `hash` INTEGER NOT NULL DEFAULT 0");
        }
    }

    /**
     * add the `flag` column to `map_item`
     */
    private static final class Migration4To5 extends Migration {
        public Migration4To5() {
            // Last step in the chain: a file at version 4, or one that reached 4 through the
            // earlier steps, ends at 5.
            super(4, 5);
        }

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Needs a map_item table to exist at version 4; DEFAULT 0 satisfies SQLite's rule for
            // a NOT NULL added column and fills existing rows with 0.
            database.execSQL("ALTER TABLE `map_item` ADD COLUMN `flag` INTEGER NOT NULL DEFAULT 0");
        }
    }

}
