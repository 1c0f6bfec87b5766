/*
 * Robolectric tests for the map screen's camera and location behaviour. They cover the
 * fine-location request and its result, the tracking button and how a gesture stops following, the
 * location-settings resolution, pausing updates while away, and saving the camera and tracking to
 * preferences. They also cover the zooms from an incident's map button and from a cluster tap.
 * Fixes come from the shadow LocationManager with GPS on by default, and fix moves the main looper
 * 10 s forward before each one. Every activity started is kept in controllers so tearDown can end
 * them all, while leave ends the latest one early so the preferences it writes when stopping can
 * be checked.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.ui.details.DetailsActivity;
import com.teldarix.calroadreport.ui.map.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.incident.data.AreaDaoImpl;
import app.incidents.IncidentDetailsFragment;
import app.map.repo.MapItem;

/** The live map's camera, my-location and tracking, the location-settings check, and the incident and cluster zooms. */
@RunWith(RobolectricTestRunner.class)
public class MapTrackingTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private Application context;
    /**
     * Shadow of the system LocationManager; simulated fixes and provider switches go through it.
     */
    private ShadowLocationManager locations;
    /**
     * Every controller built, in start order; tearDown ends whatever leave has not already
     * removed.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = TestSupport.afterFirstRun();
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // GPS is on by default, and the settings test turns it off before opening the map.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        TestSupport.settle();
        TestSupport.reset();
    }

    /** Starts the map with the intent and waits for its map. */
    private MapActivity open(Intent intent) throws Exception {
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        controllers.add(controller);
        TestSupport.settle();
        return controller.get();
    }

    /** Stops and ends the map started last, as leaving it does. */
    private void leave() {
        // The last controller is removed so that tearDown does not destroy it a second time.
        ActivityController<?> controller = controllers.remove(controllers.size() - 1);
        controller.pause().stop().destroy();
    }

    private static void assertCamera(MapActivity activity, double lat, double lng, float zoom) {
        // Reads the map's private cameraPosition field; the tolerances are 1e-6 degrees and 1e-4
        // zoom levels.
        CameraPosition camera = TestSupport.field(MapActivity.getGoogleMap(activity), "cameraPosition");
        assertEquals(lat, camera.target.latitude, 1e-6);
        assertEquals(lng, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 1e-4);
    }

    private static int trackingIcon(MapActivity activity) {
        // Identifies the button's icon by the resource id its drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.tracking_fab)).getDrawable()).getCreatedFromResId();
    }

    private static void tapTracking(MapActivity activity) throws Exception {
        activity.findViewById(R.id.tracking_fab).performClick();
        TestSupport.settle();
    }

    /** A GPS fix taken now. */
    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime time are set to now, so the fix has a
        // current timestamp on each clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A GPS fix 10 s (the app's update interval) after the one before, handed to the listeners. */
    private void fix(double lat, double lng) throws Exception {
        // Moving the clock first spaces this fix from the one before by at least the update
        // interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        locations.simulateLocation(at(lat, lng));
        TestSupport.settle();
    }

    /** A drag or pinch: the map tells its move-started listener with reason 1 (REASON_GESTURE). */
    private static void gesture(MapActivity activity) {
        // Calls the map's stored listener directly with the gesture reason, as a real drag would.
        TestSupport.<GoogleMap.OnCameraMoveStartedListener>field(MapActivity.getGoogleMap(activity), "cameraMoveStartedListener")
                .onCameraMoveStarted(1);
    }

    @Test
    public void liveMapAsksForFineLocationAndOnGrantShowsMyLocationAndStartsUpdates() throws Exception {
        MapActivity activity = open(TestSupport.liveMapIntent());
        // With no permission granted, the map starts at its default camera and asks for permission
        // once, with request code 1.
        assertCamera(activity, 37.745845, -119.533125, 5.8f);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(FINE, request.requestedPermissions[0]);
        assertFalse(MapActivity.getGoogleMap(activity).isMyLocationEnabled());
        assertEquals(R.drawable.ic_location_disabled, trackingIcon(activity));

        // Before updates start, the tracking button asks again instead of tracking.
        tapTracking(activity);
        // A new request object means the button asked for permission again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(R.drawable.ic_location_disabled, trackingIcon(activity));

        // A denial leaves the my-location layer off.
        activity.onRequestPermissionsResult(1, new String[] {FINE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(MapActivity.getGoogleMap(activity).isMyLocationEnabled());

        // Permission is granted on the application before the result is delivered, which matches
        // the state a real grant leaves.
        shadowOf(activity.getApplication()).grantPermissions(FINE);
        activity.onRequestPermissionsResult(1, new String[] {FINE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(MapActivity.getGoogleMap(activity).isMyLocationEnabled());
        // After the grant, updates start, the my-location layer shows and the button changes to
        // not-tracking.
        assertEquals(R.drawable.ic_location_not_tracking, trackingIcon(activity));
        fix(38.58, -121.49);
        assertEquals(38.58, activity.getLastLocation().getLatitude(), 1e-6);
        // Without tracking, the fix is stored but the camera stays at the default view.
        assertCamera(activity, 37.745845, -119.533125, 5.8f);
    }

    @Test
    public void trackingButtonCentresOnTheFixAndTheCameraFollowsUntilAGesture() throws Exception {
        shadowOf(context).grantPermissions(FINE);
        MapActivity activity = open(TestSupport.liveMapIntent());
        assertNull(shadowOf(activity).getLastIntentSenderRequest()); // the location settings are fine
        assertEquals(R.drawable.ic_location_not_tracking, trackingIcon(activity));
        fix(38.58, -121.49);

        // With a fix known, turning tracking on centres on that fix at zoom 12, and the camera
        // then follows each later fix.
        tapTracking(activity);
        assertEquals(R.drawable.ic_location_tracking, trackingIcon(activity));
        assertCamera(activity, 38.58, -121.49, 12f);
        fix(38.60, -121.40);
        assertCamera(activity, 38.60, -121.40, 12f);

        // A gesture ends tracking: the icon changes back, and the next fix leaves the camera where
        // it was.
        gesture(activity);
        assertEquals(R.drawable.ic_location_not_tracking, trackingIcon(activity));
        fix(39.32, -120.33);
        assertCamera(activity, 38.60, -121.40, 12f);

        // Zoomed in past 12, turning tracking on keeps the zoom.
        MapActivity.getGoogleMap(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.60, -121.40), 15f));
        tapTracking(activity);
        // The camera jumps to the latest fix (39.32, -120.33), which arrived while tracking was
        // off, and keeps zoom 15 because it is above 12.
        assertCamera(activity, 39.32, -120.33, 15f);
        // A second tap turns tracking off again.
        tapTracking(activity);
        assertEquals(R.drawable.ic_location_not_tracking, trackingIcon(activity));
    }

    @Test
    public void locationSettingsOffAskForTheResolutionAndOkRestartsUpdates() throws Exception {
        shadowOf(context).grantPermissions(FINE);
        // With GPS off, the location-settings check fails, so the activity starts a resolution
        // with request code 2.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, TestSupport.liveMapIntent()).setup();
        controllers.add(controller);
        TestSupport.settle();
        MapActivity activity = controller.get();
        ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(2, resolution.requestCode);

        // The settings dialog covers the map (its updates stop); the user turns location on.
        controller.pause();
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // While the activity is paused, a cancel does not start updates, so the fix that follows
        // is missed.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
        fix(38.58, -121.49);
        assertFalse(hasFix(activity));
        controller.resume();

        controller.pause();
        // While the activity is paused, RESULT_OK starts updates at once, so this fix arrives
        // before the resume.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
        fix(38.58, -121.49);
        assertTrue(hasFix(activity));
        controller.resume();
    }

    @Test
    public void updatesStopWhileTheUserIsAwayAndStartAgainOnReturn() throws Exception {
        shadowOf(context).grantPermissions(FINE);
        MapActivity activity = open(TestSupport.liveMapIntent());
        fix(38.58, -121.49);
        ActivityController<?> controller = controllers.get(0);
        // Once paused and stopped, updates stop: the fix at 38.60 is missed, and the last location
        // stays at 38.58.
        controller.pause().stop();
        fix(38.60, -121.40);
        assertEquals(38.58, activity.getLastLocation().getLatitude(), 1e-6);

        // Restarting and resuming starts updates again.
        controller.restart().resume();
        fix(39.32, -120.33);
        assertEquals(39.32, activity.getLastLocation().getLatitude(), 1e-6);
    }

    private static boolean hasFix(MapActivity activity) {
        // A RuntimeException from getLastLocation counts as no fix, just as null does.
        try {
            return activity.getLastLocation() != null;
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    @Test
    public void cameraAndTrackingAreSavedOnStopAndRestoredAtTheNextStart() throws Exception {
        shadowOf(context).grantPermissions(FINE);
        Intent liveMap = TestSupport.liveMapIntent();
        MapActivity activity = open(liveMap);
        // The user moves the map, then leaves it.
        MapActivity.getGoogleMap(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.0, -120.5), 9f));
        // Leaving writes the camera to preferences as strings, so zoom 9 is stored as "9.0".
        leave();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("39.0", prefs.getString("mapLat", null));
        assertEquals("-120.5", prefs.getString("mapLng", null));
        assertEquals("9.0", prefs.getString("mapZoom", null));
        // The check's default is true, so false here means that tracking off was written.
        assertFalse(prefs.getBoolean("mapTracking", true));

        activity = open(liveMap);
        assertCamera(activity, 39.0, -120.5, 9f);
        assertEquals(R.drawable.ic_location_not_tracking, trackingIcon(activity));
        tapTracking(activity);
        // Tracking is turned on before leaving, so true is saved.
        leave();
        assertTrue(prefs.getBoolean("mapTracking", false));

        // Tracking comes back on and centres on the last known fix.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(38.58, -121.49));
        // Started with tracking saved as on, the map centres on the last known GPS fix at zoom 12.
        activity = open(liveMap);
        assertEquals(R.drawable.ic_location_tracking, trackingIcon(activity));
        assertCamera(activity, 38.58, -121.49, 12f);
    }

    @Test
    public void incidentMapButtonCentresOnTheIncidentWithItsMarker() throws Exception {
        // Seeds the database, so that the details screen for area SACC lists its incidents.
        TestSupport.seededDatabase();
        // The area is loaded off the main thread through the DAO implementation's findByCode and
        // passed as the incidentArea extra.
        Intent area = new Intent(context, DetailsActivity.class).putExtra("incidentArea",
                TestSupport.offMain(() -> ((AreaDaoImpl) AppDatabase.Companion.getDatabase(context).areaDao()).findByCode("SACC")));
        ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class, area).setup();
        controllers.add(details);
        // Waits until the incident list has stopped refreshing and has a first row.
        TestSupport.waitFor(() -> incidentRow(details.get()) != null);
        incidentRow(details.get()).performClick();
        TestSupport.waitFor(() -> mapButton(details.get()) != null && mapButton(details.get()).getVisibility() == View.VISIBLE);
        mapButton(details.get()).performClick();
        // The map button's intent is captured instead of started, and it is then used to open the
        // map directly.
        Intent intent = shadowOf(details.get()).getNextStartedActivity();

        MapActivity activity = open(intent);
        // The intent carries the incident as a MapItem, whose data field is also its marker's
        // title.
        MapItem item = intent.getParcelableExtra("mapItem");
        assertCamera(activity, 38.4952, -121.5087, 12f);
        Marker marker = TestSupport.marker(MapActivity.getGoogleMap(activity), item.data);
        assertNotNull(marker);
        Object options = TestSupport.field(marker, "options");
        assertEquals(R.drawable.ic_incident, (int) TestSupport.field(TestSupport.field(options, "icon"), "resourceId"));
        // anchorV 0.5 places the icon's vertical centre on the incident's position.
        assertEquals(0.5f, (float) TestSupport.field(options, "anchorV"), 0f);
    }

    private static View incidentRow(DetailsActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment_view);
        View screen = fragment == null ? null : fragment.getView();
        // Null while the screen is missing or still refreshing, so the wait keeps polling and a
        // row is clicked only after loading ends.
        if (screen == null || ((SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh)).isRefreshing()) {
            return null;
        }
        // Null when position 0 has not been laid out yet.
        RecyclerView.ViewHolder row = ((RecyclerView) screen.findViewById(R.id.incidents)).findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView;
    }

    private static View mapButton(DetailsActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.details_fragment_view);
        // Null until the fragment in the details container is an IncidentDetailsFragment with a
        // view.
        return fragment instanceof IncidentDetailsFragment && fragment.getView() != null ? fragment.requireView().findViewById(R.id.map_btn) : null;
    }

    @Test
    public void clusterTapZoomsInOneLevelOnTheCluster() throws Exception {
        MapActivity activity = open(TestSupport.liveMapIntent());
        GoogleMap map = MapActivity.getGoogleMap(activity);
        // The wait ends once any marker titled with a number exists.
        TestSupport.waitFor(() -> cluster(map) != null);
        Marker cluster = cluster(map);
        // The cluster's position is read from its private options.
        LatLng position = TestSupport.field(TestSupport.field(cluster, "options"), "position");

        TestSupport.tap(map, cluster);

        // The map starts at the default zoom of 5.8, so one level in gives 6.8, centred on the
        // cluster.
        assertCamera(activity, position.latitude, position.longitude, 6.8f);
    }

    /** A cluster's marker: the one titled with a number. */
    private static Marker cluster(GoogleMap map) {
        for (Marker marker : TestSupport.markers(map)) {
            String title = TestSupport.field(TestSupport.field(marker, "options"), "title");
            // A title made only of digits marks a cluster marker, while item markers carry names.
            if (title != null && title.matches("\\d+")) {
                return marker;
            }
        }
        return null;
    }
}
