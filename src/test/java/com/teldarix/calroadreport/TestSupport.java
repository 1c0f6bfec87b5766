package com.teldarix.calroadreport;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.impl.WorkManagerImpl;

import app.alert.data.Alert;
import app.alert.data.AlertRepository;
import app.map.repo.MapRepository;

import com.teldarix.calroadreport.data.AlertManager;
import com.teldarix.calroadreport.data.AppDatabase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import org.jetbrains.anko.AsyncKt;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for the app's background work, and clearing its process-wide state between tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the queued doAsync tasks and the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            AsyncKt.doAsync(new Object(), null, context -> Unit.INSTANCE).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    /** Runs the queued background work and the main looper until both are quiet for a moment. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            AsyncKt.doAsync(new Object(), null, context -> Unit.INSTANCE).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** The value of a Room query run off the main thread, as the app runs them. */
    public static <T> T offMain(Callable<T> query) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(query).get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    /** The database, opened and filled with its default highways and incident areas. */
    public static AppDatabase seededDatabase() throws Exception {
        AppDatabase db = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication());
        waitFor(() -> count(db, "SELECT COUNT(*) FROM highway") >= 251 && count(db, "SELECT COUNT(*) FROM incident_area") >= 26);
        return db;
    }

    /** The number the SQL query gives. */
    public static int count(AppDatabase db, String sql) {
        try {
            return offMain(() -> {
                try (Cursor cursor = db.getOpenHelper().getWritableDatabase().query(sql)) {
                    return cursor.moveToFirst() ? cursor.getInt(0) : 0;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores the alert at this place of the list (-1: at its end) and gives it back as stored. */
    public static Alert storeAlert(AlertRepository repository, Alert alert, int index) throws Exception {
        offMain(() -> {
            repository.insertAlert(alert, index);
            return null;
        });
        return findAlert(repository, alert.name);
    }

    /** The stored alert with this name, or null. */
    public static Alert findAlert(AlertRepository repository, String name) {
        try {
            for (Alert alert : offMain(repository::getAll)) {
                if (name.equals(alert.name)) {
                    return alert;
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A private field's value (the map stand-in keeps its markers and their options private). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The fragment of one Favorites pager tab of the main screen, after showing that tab. */
    public static Fragment favoritesTab(MainActivity activity, int position) throws Exception {
        Fragment favorites = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        waitFor(() -> favorites.getChildFragmentManager().findFragmentByTag("f" + position) != null
                && favorites.getChildFragmentManager().findFragmentByTag("f" + position).getView() != null);
        return favorites.getChildFragmentManager().findFragmentByTag("f" + position);
    }

    /** The intent that the drawer's "Live Map" of a freshly started main screen starts. */
    public static Intent liveMapIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_map, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The markers on the map, each as its title and options. */
    public static List<Marker> markers(GoogleMap map) {
        return new ArrayList<>(TestSupport.<List<Marker>>field(map, "markers"));
    }

    /** The marker with this title (an item's name, or a cluster's size), or null. */
    public static Marker marker(GoogleMap map, String title) {
        for (Marker marker : markers(map)) {
            if (title.equals(field(field(marker, "options"), "title"))) {
                return marker;
            }
        }
        return null;
    }

    /** Taps the marker, as the map hands a tap to its marker-click listener. */
    public static void tap(GoogleMap map, Marker marker) {
        TestSupport.<GoogleMap.OnMarkerClickListener>field(map, "markerClickListener").onMarkerClick(marker);
    }

    /** Pulls the list down, as a user refreshes it. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Every connection goes to a closed local port, so the app's fetches fail until online() or reset(). */
    public static void offline() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    /** The app's fetches reach the data server again. */
    public static void online() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** reset(), then the app as after its first start, so the main screen shows no About dialog. */
    public static Application afterFirstRun() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstRun", false).commit();
        return app;
    }

    /**
     * Forgets the database, the alert manager's repositories, the map feeds' refresh times, the
     * view-model factory, WorkManager and the day/night delegates of earlier tests' activities, which all outlive one
     * test, and ends offline().
     */
    public static void reset() throws Exception {
        online();
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        if (AppDatabase.INSTANCE != null) {
            AppDatabase.INSTANCE.close();
            AppDatabase.INSTANCE = null;
        }
        for (String name : new String[] {"alertRepository", "highwayRepository", "incidentAreaRepository", "alertWorkRequest"}) {
            Field field = AlertManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        AlertManager.alertCount = 0;
        // the map feeds' times of their last refresh
        for (Field field : MapRepository.class.getDeclaredFields()) {
            if (field.getName().matches("last\\w+Refresh")) {
                field.setAccessible(true);
                field.setLong(null, 0L);
            }
        }
        // lifecycle's view-model factory keeps the first test's application, whose database file the
        // main screen's view models would open again
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // WorkManager's instance is built on the application of the test that first asked for it
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
