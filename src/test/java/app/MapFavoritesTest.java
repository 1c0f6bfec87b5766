/*
 * Robolectric tests cover map items saved as favorites. Each test either stores rows directly in
 * the map_item table or taps a live-map marker, then opens the map screen or the favorites tabs of
 * MainActivity. It checks the item dialog, the stored rows and the started intents. setUp gives
 * every test preferences from after first run and a seeded database through the prefs and db
 * fields. Tests stage rows, preferences and the MapRepository refresh times before calling
 * startMain, because loading and writes happen off the main thread. Every check therefore polls
 * through waitFor or count.
 */
package app;

import static com.teldarix.calroadreport.TestSupport.count;
import static com.teldarix.calroadreport.TestSupport.offMain;
import static com.teldarix.calroadreport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.dialog.FavoritesAdapter;
import app.map.dialog.MapItemDialogFragment;
import app.map.repo.MapItem;
import app.map.repo.MapRepository;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.teldarix.calroadreport.MainActivity;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.ui.map.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** Map items as favorites: the item dialog's star, Share and Map buttons, the Cameras and Other tabs, their cache checks. */
@RunWith(RobolectricTestRunner.class)
public class MapFavoritesTest {
    private SharedPreferences prefs;
    private AppDatabase db;
    /**
     * Set only by startMain. Tests that only open the map leave it null.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.afterFirstRun());
        db = TestSupport.seededDatabase();
    }

    private void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the start-up loading finish before the tabs are read.
        TestSupport.settle();
    }

    /** The map screen started with this intent, once its map is ready. */
    private MapActivity openMap(Intent intent) throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The map becomes ready asynchronously. getGoogleMap returns null until then, and markers
        // and the camera can only be checked afterwards.
        waitFor(() -> MapActivity.getGoogleMap(map) != null);
        return map;
    }

    /** The shown map-item dialog of this activity or fragment, once its view is there. */
    private static MapItemDialogFragment dialog(FragmentActivity activity, Fragment parent) throws Exception {
        // The dialog is shown asynchronously, so this waits until the fragment is both added and
        // has created its view.
        waitFor(() -> find(activity, parent) != null && find(activity, parent).getView() != null);
        return find(activity, parent);
    }

    private static MapItemDialogFragment find(FragmentActivity activity, Fragment parent) {
        // A dialog opened from a favorites tab lives in that tab's parent fragment manager, while
        // one opened from the map activity lives in the activity's manager. Both are found by the
        // same tag.
        return (MapItemDialogFragment) (parent != null ? parent.getParentFragmentManager() : activity.getSupportFragmentManager())
                .findFragmentByTag("map_item_dialog_fragment");
    }

    /** The tab's rows (the items of its list), once they are these names in this order. */
    private static List<MapItem> rows(Fragment tab, String... names) throws Exception {
        // Compares the names in order, so the method returns only once the list matches exactly.
        // For example, the three names below must appear in their stored order.
        waitFor(() -> items(tab).stream().map(item -> item.name).toList().equals(List.of(names)));
        return items(tab);
    }

    private static List<MapItem> items(Fragment tab) {
        // Both the Cameras and the Other tab use the list id cameras_list.
        return ((FavoritesAdapter) ((RecyclerView) tab.requireView().findViewById(R.id.cameras_list)).getAdapter()).items;
    }

    private static int starIcon(MapItemDialogFragment dialog) {
        return shadowOf(((ImageView) dialog.requireView().findViewById(R.id.favorite_iv)).getDrawable()).getCreatedFromResId();
    }

    /** Stores a favorite map item, after the ones stored before. */
    private void addFavorite(String name, String url, String data, String type, double lat, double lng, int flag) throws Exception {
        // The current row count becomes the new favoriteIndex. The first call stores 0 and the
        // second stores 1, which sets the order the tabs show.
        int index = count(db, "SELECT COUNT(*) FROM map_item");
        offMain(() -> {
            // Values are inserted by position, so their order must match the table's column order.
            // The eighth value is fixed at 1, and the index goes last.
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO map_item VALUES (?, ?, ?, ?, ?, ?, ?, 1, ?)",
                    new Object[] {name, url, data, type, lat, lng, flag, index});
            // offMain takes a callable that returns a value, hence the null.
            return null;
        });
    }

    @Test
    public void markerDialogStarsUnstarsAndSharesTheItemWithoutAMapButton() throws Exception {
        prefs.edit().putInt("min_map_cluster", 1000).commit(); // every item a marker of its own
        MapActivity map = openMap(TestSupport.liveMapIntent());
        GoogleMap googleMap = MapActivity.getGoogleMap(map);
        // Markers appear after the items load, so the test waits until the one titled "I-5 at J
        // St" exists.
        waitFor(() -> TestSupport.marker(googleMap, "I-5 at J St") != null);
        TestSupport.tap(googleMap, TestSupport.marker(googleMap, "I-5 at J St"));
        MapItemDialogFragment dialog = dialog(map, null);
        View view = dialog.requireView();
        // The Map button is hidden in a dialog opened from the map itself. It is visible when the
        // dialog is opened from a tab.
        assertEquals(View.GONE, view.findViewById(R.id.map_btn).getVisibility());
        assertEquals(R.drawable.btn_star_big_off, starIcon(dialog));

        // Time in whole seconds. Starring stores favoriteIndex as a seconds timestamp that falls
        // between this value and the time of the check.
        long before = new Date().getTime() / 1000;
        view.findViewById(R.id.favorite_iv).performClick();
        // The star icon changes at once, while the database write is asynchronous and is polled
        // next.
        assertEquals(R.drawable.btn_star_big_on, starIcon(dialog));
        waitFor(() -> count(db, "SELECT COUNT(*) FROM map_item WHERE name = 'I-5 at J St' AND isFavorite = 1 AND favoriteIndex BETWEEN "
                + before + " AND " + (new Date().getTime() / 1000)) == 1);
        view.findViewById(R.id.favorite_iv).performClick();
        assertEquals(R.drawable.btn_star_big_off, starIcon(dialog));
        // Unstarring clears isFavorite and resets favoriteIndex to -1.
        waitFor(() -> count(db, "SELECT COUNT(*) FROM map_item WHERE name = 'I-5 at J St' AND isFavorite = 0 AND favoriteIndex = -1") == 1);

        // Share, once the camera has loaded
        waitFor(() -> view.findViewById(R.id.share_iv).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.share_iv).performClick();
        // Share starts a chooser around an ACTION_SEND intent whose text is the item's url.
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://cwwp2.dot.ca.gov/vm/loc/d3/jstreet.htm", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favoriteTabsOpenTheDialogWhoseMapButtonShowsTheItemOnTheMap() throws Exception {
        addFavorite("I-5 at J St", "http://cwwp2.dot.ca.gov/vm/loc/d3/jstreet.htm", "", "ca_cam", 38.5816, -121.4944, 0);
        addFavorite("I-80 WB at Donner Lake", "https://cwwp2.dot.ca.gov/data/d3/cms/cmsStatusD03.json", "{}", "cms_other", 39.322, -120.33, 1);
        // Started only after both rows are stored, so the tabs load them.
        startMain();

        // Tab 2 holds camera favorites and tab 3 holds the Other items.
        Fragment cameras = TestSupport.favoritesTab(main, 2);
        rows(cameras, "I-5 at J St");
        ((RecyclerView) cameras.requireView().findViewById(R.id.cameras_list)).getChildAt(0).performClick();
        View view = dialog(main, cameras).requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.map_btn).getVisibility());
        view.findViewById(R.id.map_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("I-5 at J St", ((MapItem) intent.getParcelableExtra("mapItem")).name);
        // Opening the map with the tab's intent centers the camera on the item's coordinates at
        // zoom 12.
        CameraPosition position = MapActivity.getGoogleMap(openMap(intent)).getCameraPosition();
        assertEquals(38.5816, position.target.latitude, 1e-6);
        assertEquals(-121.4944, position.target.longitude, 1e-6);
        assertEquals(12f, position.zoom, 0f);
        // Dismissing the dialog ensures that the tag lookup for the Other tab finds its new
        // dialog, not this one.
        find(main, cameras).dismiss();

        Fragment other = TestSupport.favoritesTab(main, 3);
        rows(other, "I-80 WB at Donner Lake");
        ((RecyclerView) other.requireView().findViewById(R.id.cameras_list)).getChildAt(0).performClick();
        view = dialog(main, other).requireView();
        view.findViewById(R.id.map_btn).performClick();
        assertEquals("I-80 WB at Donner Lake", ((MapItem) shadowOf(main).getNextStartedActivity().getParcelableExtra("mapItem")).name);
    }

    @Test
    public void otherTabRefetchesStaleOrNeverFetchedSignsAndRestAreasButNotFreshOnes() throws Exception {
        addFavorite("I-80 WB at Donner Lake", "old", "old", "cms_other", 39.322, -120.33, 0);
        addFavorite("I-80 WB at Robb Dr", "old", "old", "nms_other", 39.53, -119.88, 0);
        addFavorite("Gold Run Rest Area", "old", "old", "ra_other", 39.18, -120.85, 1);
        // A refresh 301 seconds old counts as stale and one 240 seconds old as fresh, so the
        // cutoff lies between those two ages.
        MapRepository.lastCmsRefresh = new Date().getTime() - 301_000; // stale
        // lastMessageSignRefresh: never set
        MapRepository.lastRestAreaRefresh = new Date().getTime() - 240_000; // fresh
        startMain();

        Fragment other = TestSupport.favoritesTab(main, 3);
        rows(other, "I-80 WB at Donner Lake", "I-80 WB at Robb Dr", "Gold Run Rest Area");
        // Waits until the first two rows hold data fetched anew in place of "old".
        waitFor(() -> items(other).get(0).data.contains("\"phase1Line1\":\"CHAINS\"") && items(other).get(1).data.contains("CHAIN CONTROLS[nl]AHEAD"));
        // Settling gives any refetch of the rest area time to happen before the test asserts that
        // it did not.
        TestSupport.settle();
        List<MapItem> items = rows(other, "I-80 WB at Donner Lake", "I-80 WB at Robb Dr", "Gold Run Rest Area");
        // The refetched signs keep their favorite state, and their flag changes from the stored 0
        // to 1.
        assertTrue(items.get(0).isFavorite && items.get(0).flag == 1 && items.get(1).isFavorite && items.get(1).flag == 1);
        // the rest area, refreshed 4 minutes ago, keeps what was stored
        assertEquals("old", items.get(2).data);
        assertEquals(1, items.get(2).flag);
    }

    @Test
    public void olderVersionsCameraFavoritesAreFoundInTheServersCameraListsWhenNoneAreStored() throws Exception {
        // Favorite camera names are given as one comma-separated preference string.
        prefs.edit().putString("myPhotosList", "I-5 at J St, I-80 at Verdi, I-5 at Wilsonville").commit();
        startMain();
        // Each listed name is looked up in the server's camera lists and stored as a favorite row,
        // so all three names must match.
        waitFor(() -> count(db, "SELECT COUNT(*) FROM map_item WHERE isFavorite = 1 AND name IN ('I-5 at J St', 'I-80 at Verdi', 'I-5 at Wilsonville')") == 3);
        // The preference is removed after the names are stored, so this lookup happens only while
        // it exists.
        waitFor(() -> !prefs.contains("myPhotosList"));
    }
}
