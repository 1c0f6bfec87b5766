/*
 * Robolectric tests for how the map screen turns its stored items into markers. They cover
 * clustering, the icon of each item type, two cache ages kept in preferences, the Refresh menu
 * item, the snackbar shown on a failed fetch, and the layers dialog. setUp sets min_map_cluster to
 * 100, a cluster size large enough that each item shows as its own marker, and icon reads each
 * marker's icon by reflection on its options. setFlag edits stored rows in the database, so a test
 * can tell whether a later open showed the stored rows or fetched them again: an icon that changes
 * back means the row was replaced from the server.
 */
package app;

import static com.teldarix.calroadreport.TestSupport.field;
import static com.teldarix.calroadreport.TestSupport.marker;
import static com.teldarix.calroadreport.TestSupport.markers;
import static com.teldarix.calroadreport.TestSupport.offMain;
import static com.teldarix.calroadreport.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import app.map.repo.MapItem;
import app.map.repo.MapItemDao;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.ui.map.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The live map's items, their cache rules, Refresh, the load snackbar and the layers dialog. */
@RunWith(RobolectricTestRunner.class)
public class MapItemsTest {
    private Context context;
    private SharedPreferences prefs;
    /**
     * Built once per test from the drawer's Live Map entry and reused by every call to open.
     */
    private Intent mapIntent;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.afterFirstRun();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // no clusters, so each item shows as its own marker (the cluster test removes it)
        prefs.edit().putInt("min_map_cluster", 100).commit();
        // the drawer's Live Map starts the map screen
        mapIntent = TestSupport.liveMapIntent();
        // Confirms that the drawer entry targets the map screen before any test relies on it.
        assertEquals(MapActivity.class.getName(), mapIntent.getComponent().getClassName());
    }

    private MapActivity open() throws Exception {
        // Each call builds and sets up a fresh activity, which reads the preferences and the cache
        // again; settle lets its loads finish before the assertions.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        settle();
        return activity;
    }

    /** The drawable name of the marker with this title, or null when no such marker shows. */
    private String icon(MapActivity activity, String title) {
        Marker marker = marker(MapActivity.getGoogleMap(activity), title);
        // The icon's resource id is read through three reflective steps (options, icon,
        // resourceId) and turned into its entry name, such as ic_cms.
        return marker == null ? null : context.getResources().getResourceEntryName(field(field(field(marker, "options"), "icon"), "resourceId"));
    }

    /** Sets a stored item's flag, as if the feed had said otherwise at the last fetch. */
    private void setFlag(String name, int flag) throws Exception {
        MapItemDao dao = AppDatabase.Companion.getDatabase(context).mapItemDao();
        // The read, the change and the write run in one offMain block, so the update writes back
        // the row just read; the lambda returns null because the block must yield a value.
        offMain(() -> {
            MapItem item = dao.getByName(name);
            // The flag decides the icon: for a sign 0 gives ic_cms_off, and for a rest area 0
            // gives ic_rest_area_closed, as the tests below show.
            item.flag = flag;
            dao.update(item);
            return null;
        });
    }

    /** The first shown view under root with this id, or, with id 0, the first shown TextView with this text. */
    private static View find(View root, int id, String text) {
        // Depth-first and pre-order: a view is checked before its children. Only shown views
        // match, and a view under a hidden parent is not shown, so hidden subtrees never match.
        // With a non-zero id, text is never read, so null is allowed there.
        if (root.isShown() && (id != 0 ? root.getId() == id : root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        // The loop condition checks instanceof on each pass, so a leaf view falls through to the
        // null return.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String snackbar(MapActivity activity) {
        // Looks up the Material snackbar's text view by the library's id under the main layout;
        // null means no snackbar is showing.
        View text = find(activity.findViewById(R.id.mainLayout), com.google.android.material.R.id.snackbar_text, null);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void liveMapShowsEveryLayerWithItsIconAndClusters() throws Exception {
        // Removing the key lets the app fall back to its default cluster size.
        prefs.edit().remove("min_map_cluster").commit();
        MapActivity activity = open();
        GoogleMap map = MapActivity.getGoogleMap(activity);
        // the default cluster size 10: the 17 items around Donner Pass show as one cluster marker
        assertNotNull(marker(map, "17"));
        assertNull(marker(map, "I-80 WB at Donner Lake"));
        // The database holds all 32 items even though the map shows them clustered.
        assertEquals(32, TestSupport.count(AppDatabase.Companion.getDatabase(context), "SELECT COUNT(*) FROM map_item"));

        // with a larger cluster size every item of every layer shows, with its type's icon
        prefs.edit().putInt("min_map_cluster", 100).commit();
        // A new activity picks up the changed preference.
        activity = open();
        map = MapActivity.getGoogleMap(activity);
        // 32 markers match the 32 stored rows, and no cluster marker remains.
        assertEquals(32, markers(map).size());
        assertNull(marker(map, "17"));
        // Icons depend on type and flag: signs on and off, two kinds of camera, rest areas open
        // and closed, and four kinds of highway layer.
        assertEquals("ic_cms", icon(activity, "I-80 WB at Donner Lake"));
        assertEquals("ic_cms_off", icon(activity, "US-50 EB at Placerville"));
        assertEquals("ic_cms", icon(activity, "I-80 WB at Robb Dr"));
        assertEquals("ic_cms_off", icon(activity, "US-395 NB at Washoe Valley"));
        assertEquals("ic_traffic_cam", icon(activity, "Hwy 80 at Donner Lake"));
        assertEquals("ic_traffic_cam", icon(activity, "I-80 at Verdi"));
        assertEquals("ic_traffic_cam", icon(activity, "I-5 at Wilsonville"));
        assertEquals("ic_travel_cam", icon(activity, "Sacramento Tower Bridge"));
        assertEquals("ic_rest_area", icon(activity, "Donner Summit Rest Area"));
        assertEquals("ic_rest_area_closed", icon(activity, "Gold Run Rest Area"));
        assertEquals("ic_highway_info", icon(activity, "I-80 at Kingvale\nSnow plows working"));
        assertEquals("ic_chain_control", icon(activity, "I-80 Kingvale to Truckee"));
        assertEquals("ic_road_closed", icon(activity, "SR-4 at Ebbetts Pass"));
        assertEquals("ic_road_info", icon(activity, "I-5 at Grapevine"));

        // the toolbar's up button goes back
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The up button is the toolbar's ImageButton child, and clicking it finishes the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cachedItemsShowUntilTheirWeekOrFiveMinutesRunOut() throws Exception {
        open();
        // Two timestamps in milliseconds, stored as strings: one for the weekly signs and one for
        // the short-lived layers.
        long week = Long.parseLong(prefs.getString("lastUpdateMapItems", "0"));
        long shortTime = Long.parseLong(prefs.getString("lastUpdateMapItemsShort", "0"));
        // The first open's fetch has just set both.
        assertTrue(System.currentTimeMillis() - week < 60_000 && System.currentTimeMillis() - shortTime < 60_000);
        // The flags of stored rows are changed, so an icon that changes back proves a refetch.
        setFlag("I-80 WB at Donner Lake", 0);
        setFlag("Donner Summit Rest Area", 0);

        // both fresh: the stored rows show as they are
        MapActivity activity = open();
        assertEquals("ic_cms_off", icon(activity, "I-80 WB at Donner Lake"));
        assertEquals("ic_rest_area_closed", icon(activity, "Donner Summit Rest Area"));

        // five minutes on: the short-lived layers come from the server again, the signs do not
        prefs.edit().putString("lastUpdateMapItemsShort", String.valueOf(System.currentTimeMillis() - 301_000)).commit();
        // 301 000 ms ago is 1 s past five minutes (300 000 ms), so the short-lived layers are
        // stale while the weekly timestamp is still fresh.
        activity = open();
        assertEquals("ic_cms_off", icon(activity, "I-80 WB at Donner Lake"));
        // The rest area comes back open from the server, while the sign keeps its edited flag.
        assertEquals("ic_rest_area", icon(activity, "Donner Summit Rest Area"));
        // The fetch also moves the short timestamp forward.
        assertTrue(Long.parseLong(prefs.getString("lastUpdateMapItemsShort", "0")) > shortTime);

        // a week on: the signs too
        prefs.edit().putString("lastUpdateMapItems", String.valueOf(System.currentTimeMillis() - 604_801_000L)).commit();
        // 604 801 000 ms is 1 s past a week (7 × 86 400 000 = 604 800 000 ms), so the signs are
        // fetched again as well.
        activity = open();
        assertEquals("ic_cms", icon(activity, "I-80 WB at Donner Lake"));
        assertTrue(Long.parseLong(prefs.getString("lastUpdateMapItems", "0")) > week);
    }

    @Test
    public void menuRefreshRefetchesFreshItems() throws Exception {
        MapActivity activity = open();
        setFlag("I-80 WB at Donner Lake", 0);
        setFlag("Gold Run Rest Area", 1);
        // Refresh ignores both cache ages: the sign turns back on and the rest area turns back to
        // closed, overwriting both edited flags.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuRefresh));
        settle();
        assertEquals("ic_cms", icon(activity, "I-80 WB at Donner Lake"));
        assertEquals("ic_rest_area_closed", icon(activity, "Gold Run Rest Area"));
    }

    @Test
    public void failedFetchOffersRetryWhichLoadsOnceOnline() throws Exception {
        TestSupport.offline();
        MapActivity activity = open();
        GoogleMap map = MapActivity.getGoogleMap(activity);
        // Offline at open, the fetch fails with no markers, and the snackbar names the failure.
        assertEquals("Failed to refresh some map items.\nCheck your internet connection.", snackbar(activity));
        assertTrue(markers(map).isEmpty());

        // Retry, online: "Fetching map items..." while it loads, then the items and no snackbar
        TestSupport.online();
        // The snackbar's action is its Retry button, found by the Material library's id.
        find(activity.findViewById(R.id.mainLayout), com.google.android.material.R.id.snackbar_action, null).performClick();
        boolean fetching = false;
        // The loop idles the main looper every 2 ms for up to 10 s, stopping at 32 markers. It
        // records whether the loading text ever appeared, since that text may show only between
        // two idles.
        for (long end = System.currentTimeMillis() + 10_000; markers(map).size() < 32 && System.currentTimeMillis() < end; Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idle();
            fetching |= "Fetching map items...".equals(snackbar(activity));
        }
        settle();
        assertTrue(fetching);
        assertEquals(32, markers(map).size());
        // Once the items have loaded, the snackbar is gone.
        assertNull(snackbar(activity));
    }

    @Test
    public void layersDialogSetsMapTypeLayersAndTraffic() throws Exception {
        MapActivity activity = open();
        GoogleMap map = MapActivity.getGoogleMap(activity);
        activity.findViewById(R.id.layers_fab).performClick();
        settle();
        // The layers button shows a DialogFragment with this tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("map_layer_dialog");
        // The dialog's views are searched from its window's decor view, because they are not in
        // the activity's layout.
        View content = dialog.getDialog().getWindow().getDecorView();

        find(content, 0, "Satellite").performClick();
        // 2 is GoogleMap.MAP_TYPE_SATELLITE, read from the map's private field.
        assertEquals(2, (int) field(map, "mapType"));

        // a layer switched off is stored under the key the refresh reads, and its markers go
        assertNotNull(marker(map, "Donner Summit Rest Area"));
        find(content, 0, "Rest areas").performClick();
        settle();
        // Rest areas are stored under ra_other, and removing their two markers leaves 30 of the
        // 32.
        assertFalse(prefs.getBoolean("ra_other", true));
        assertNull(marker(map, "Donner Summit Rest Area"));
        assertNull(marker(map, "Gold Run Rest Area"));
        assertEquals(30, markers(map).size());

        // the traffic switch shows the traffic layer, and the stored choice holds at the next start
        assertFalse(field(map, "trafficEnabled"));
        find(content, 0, "Traffic").performClick();
        assertTrue(field(map, "trafficEnabled"));
        assertTrue(prefs.getBoolean("traffic", false));
        // A fresh activity reads the stored traffic choice and turns the layer on again.
        assertTrue(field(MapActivity.getGoogleMap(open()), "trafficEnabled"));
    }
}
