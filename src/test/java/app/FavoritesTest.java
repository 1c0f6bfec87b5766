/*
 * Drives MainActivity under Robolectric to test the Favorites screen. It checks that the tabs
 * follow the favorite_tabs_order preference and that each tab lists its favorites by favoriteIndex
 * and opens them on click. It covers edit mode, with drag to reorder and swipe to delete with a
 * Snackbar undo, and the hints shown in empty tabs. It also covers moving favorites kept under the
 * older preference keys into the database, including the error panel and retry when that move
 * fails. Each test seeds the database and writes rows with raw SQL before start builds the
 * activity, then uses waitFor until asynchronous loads show in the views or the database.
 */
package app;

import static app.HighwaysTest.row;
import static app.HighwaysTest.rows;
import static com.teldarix.calroadreport.TestSupport.count;
import static com.teldarix.calroadreport.TestSupport.offMain;
import static com.teldarix.calroadreport.TestSupport.seededDatabase;
import static com.teldarix.calroadreport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.highway.db.Highway;
import app.incident.data.Area;
import app.map.dialog.MapItemDialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.teldarix.calroadreport.MainActivity;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.ui.details.DetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Favorites start screen, its tabs, edit mode, and the move of the older version's favorites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private Context context;
    private SharedPreferences prefs;
    /**
     * Set by start; tab, findTag and snackbarAction all read views through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // prefs is the default SharedPreferences, where the tests write the tab order and the
        // older favorite keys.
        context = TestSupport.afterFirstRun();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void start() throws Exception {
        // setup takes the activity through create, start and resume; settle is then called before
        // any test looks at views.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
    }

    /** The view of one pager tab, after showing that tab. */
    private View tab(int position) throws Exception {
        // requireView throws if the tab's fragment has no view yet.
        return TestSupport.favoritesTab(activity, position).requireView();
    }

    private static void addMapItem(AppDatabase db, String name, String type, int favoriteIndex) throws Exception {
        // The last two values are isFavorite, which is 1 for any favoriteIndex of 0 or more and 0
        // for -1, and favoriteIndex itself; the column after lng is written as 0. Spaces in the
        // name become underscores in the URL, so "Cam A" ends in Cam_A.
        sql(db, "INSERT INTO map_item VALUES ('" + name + "', 'http://example.invalid/" + name.replace(' ', '_')
                + "', '', '" + type + "', 38.5, -121.5, 0, " + (favoriteIndex >= 0 ? 1 : 0) + ", " + favoriteIndex + ")");
    }

    private static void sql(AppDatabase db, String sql) throws Exception {
        // The lambda returns null only because offMain expects a value back.
        offMain(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL(sql);
            return null;
        });
    }

    @Test
    public void tabsFollowTheOrderListFavoritesInOrderAndOpenThem() throws Exception {
        AppDatabase db = seededDatabase();
        // Four tab titles, comma-separated; the tabs must appear in exactly this order.
        prefs.edit().putString("favorite_tabs_order", "Incidents, Highways, Others, Cameras").commit();
        // favoriteIndex orders rows within a tab: I-80 (1) comes before I-5 (2), and LACC (0)
        // before SACC (1).
        sql(db, "UPDATE highway SET isFavorite = 1, favoriteIndex = 2 WHERE _id = 5");
        sql(db, "UPDATE highway SET isFavorite = 1, favoriteIndex = 1 WHERE _id = 80");
        sql(db, "UPDATE incident_area SET isFavorite = 1, favoriteIndex = 1 WHERE code = 'SACC'");
        sql(db, "UPDATE incident_area SET isFavorite = 1, favoriteIndex = 0 WHERE code = 'LACC'");
        // Cameras and Others are told apart by the types ca_cam and cms_other. The B items get
        // index 0, so B listed before A shows the sort is by index, not by name.
        addMapItem(db, "Cam B", "ca_cam", 0);
        addMapItem(db, "Cam A", "ca_cam", 1);
        addMapItem(db, "Sign B", "cms_other", 0);
        addMapItem(db, "Sign A", "cms_other", 1);
        start();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Incidents", "Highways", "Others", "Cameras"), titles);

        // incident areas with their counts from the server
        RecyclerView areas = tab(0).findViewById(R.id.incident_areas_list);
        // Waits for both rows and for Sacramento's count of (3), which fills in after the rows
        // appear.
        waitFor(() -> rows(areas).equals(Arrays.asList("Los Angeles", "Sacramento"))
                && ((TextView) row(areas, "Sacramento").findViewById(R.id.count_tv)).getText().toString().equals("(3)"));
        assertEquals("(2)", ((TextView) row(areas, "Los Angeles").findViewById(R.id.count_tv)).getText().toString());
        row(areas, "Los Angeles").performClick();
        // Clicking an area starts DetailsActivity with the Area parcelable under incidentArea.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("LACC", ((Area) intent.getParcelableExtra("incidentArea")).code);

        RecyclerView highways = tab(1).findViewById(R.id.highways_list);
        waitFor(() -> rows(highways).equals(Arrays.asList("I-80", "I-5")));
        row(highways, "I-5").performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("I-5", ((Highway) intent.getParcelableExtra("highway")).name);

        // The Others tab reuses the cameras_list id; clicking one of its rows shows a
        // MapItemDialogFragment instead of starting an activity.
        RecyclerView others = tab(2).findViewById(R.id.cameras_list);
        waitFor(() -> rows(others).equals(Arrays.asList("Sign B", "Sign A")));
        row(others, "Sign A").performClick();
        waitFor(() -> findTag("map_item_dialog_fragment") != null);
        assertEquals("Sign A", ((MapItemDialogFragment) findTag("map_item_dialog_fragment")).mapItem.name);

        RecyclerView cameras = tab(3).findViewById(R.id.cameras_list);
        waitFor(() -> rows(cameras).equals(Arrays.asList("Cam B", "Cam A")));
    }

    private Fragment findTag(String tag) {
        // The dialog belongs to the favorites fragment, which is the primary navigation fragment
        // inside nav_host_fragment, so the lookup goes two fragment managers deep.
        Fragment favorites = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        return favorites.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void editModeReordersAndDeletesWithUndo() throws Exception {
        AppDatabase db = seededDatabase();
        // Indexes 0, 1 and 2 give the list order I-5, I-80, US-101.
        sql(db, "UPDATE highway SET isFavorite = 1, favoriteIndex = 0 WHERE _id = 5");
        sql(db, "UPDATE highway SET isFavorite = 1, favoriteIndex = 1 WHERE _id = 80");
        sql(db, "UPDATE highway SET isFavorite = 1, favoriteIndex = 2 WHERE _id = 101");
        start();
        RecyclerView list = tab(0).findViewById(R.id.highways_list);
        waitFor(() -> rows(list).equals(Arrays.asList("I-5", "I-80", "US-101")));

        // menuEdit changes the toolbar title to Edit Items and shows each row's reorder handle.
        shadowOf(activity).clickMenuItem(R.id.menuEdit);
        TestSupport.settle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Edit Items", toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, row(list, "I-5").findViewById(R.id.reorder_iv).getVisibility());

        // drag I-5 to the end
        ItemTouchHelper.Callback callback = touchCallback(list);
        RecyclerView.ViewHolder dragged = list.getChildViewHolder(row(list, "I-5"));
        callback.onChildDraw(new Canvas(), list, dragged, 0, 0, ItemTouchHelper.ACTION_STATE_DRAG, true);
        callback.onMove(list, dragged, list.getChildViewHolder(row(list, "US-101")));
        callback.clearView(list, dragged);
        // The new order is checked in the database: I-80, US-101, I-5.
        waitFor(() -> "I-80, US-101, I-5".equals(favoriteHighways(db)));

        // swipe US-101 away, then undo
        waitFor(() -> rows(list).equals(Arrays.asList("I-80", "US-101", "I-5")));
        // A left swipe removes US-101 from favorites and shows a Snackbar whose action undoes the
        // removal.
        callback.onSwiped(list.getChildViewHolder(row(list, "US-101")), ItemTouchHelper.LEFT);
        waitFor(() -> "I-80, I-5".equals(favoriteHighways(db)) && snackbarAction() != null);
        snackbarAction().performClick();
        // Undo puts US-101 back between I-80 and I-5.
        waitFor(() -> "I-80, US-101, I-5".equals(favoriteHighways(db)));

        shadowOf(activity).clickMenuItem(R.id.menuDone);
        // menuDone leaves edit mode, and the title goes back to the app name.
        assertEquals(context.getString(R.string.app_name), toolbar.getTitle().toString());
    }

    /** The names of the favorite highways, in their order. */
    private static String favoriteHighways(AppDatabase db) {
        // The checked Exception from offMain is wrapped so the method can be called inside waitFor
        // lambdas.
        try {
            return offMain(() -> {
                List<String> names = new ArrayList<>();
                // ORDER BY favoriteIndex gives the order the favorites list shows; the names are
                // joined with ", ".
                try (Cursor cursor = db.getOpenHelper().getWritableDatabase().query("SELECT name FROM highway WHERE isFavorite = 1 ORDER BY favoriteIndex")) {
                    while (cursor.moveToNext()) {
                        names.add(cursor.getString(0));
                    }
                }
                return String.join(", ", names);
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static ItemTouchHelper.Callback touchCallback(RecyclerView list) throws Exception {
        // ItemTouchHelper attaches itself as an item decoration, so the decorations are scanned
        // and its private mCallback field is read by reflection.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        // The test fails if the list was never given an ItemTouchHelper.
        throw new AssertionError("no ItemTouchHelper");
    }

    private View snackbarAction() {
        // Searches the whole window for the visible Snackbar action; returns null while none is
        // shown.
        return find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action);
    }

    private static View find(View view, int id) {
        // This is a depth-first search. A view matches only if it has the id and isShown is true,
        // so hidden copies are skipped.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void emptyTabsShowHintsAndTheHighwaysHintOpensHighwayConditions() throws Exception {
        seededDatabase();
        start();
        // On a freshly seeded database all four tabs are empty, and each shows a hint starting
        // with "Tap on the".
        for (int i = 0; i < 4; i++) {
            TextView hint = tab(i).findViewById(R.id.no_favs_tv);
            waitFor(() -> hint.getVisibility() == View.VISIBLE);
            assertTrue(hint.getText().toString(), hint.getText().toString().startsWith("Tap on the"));
        }
        // Without a saved order, tab 0 is Highways here, and its hint navigates to nav_highways.
        TextView hint = tab(0).findViewById(R.id.no_favs_tv);
        hint.performClick();
        TestSupport.settle();
        assertEquals(R.id.nav_highways, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void firstStartMovesTheOlderVersionsFavorites() throws Exception {
        AppDatabase db = seededDatabase();
        // Cam A must already exist in map_item, as a non-favorite with index -1, before its old
        // favorite can be moved.
        addMapItem(db, "Cam A", "ca_cam", -1);
        // The older version kept favorites as comma-separated lists under three keys: highways by
        // name, areas by code and cameras by name.
        prefs.edit().putString("myHighwayList", "I-80, SR-88").putString("myIncidentAreas", "LACC")
                .putString("myPhotosList", "Cam A").commit();
        start();
        // I-80 and SR-88 resolve to ids 80 and 88.
        waitFor(() -> count(db, "SELECT COUNT(*) FROM highway WHERE isFavorite = 1 AND _id IN (80, 88)") == 2
                && count(db, "SELECT COUNT(*) FROM incident_area WHERE isFavorite = 1 AND code = 'LACC'") == 1
                && count(db, "SELECT COUNT(*) FROM map_item WHERE isFavorite = 1 AND name = 'Cam A'") == 1);
        // Each key is removed once its favorites have been moved.
        waitFor(() -> !prefs.contains("myHighwayList") && !prefs.contains("myIncidentAreas") && !prefs.contains("myPhotosList"));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.error_panel).getVisibility());
    }

    @Test
    public void failedMoveShowsRetryWhichMovesTheRest() throws Exception {
        AppDatabase db = seededDatabase();
        prefs.edit().putString("myPhotosList", "Cam A").commit();
        // With fetches failing and no Cam A row, the camera move fails and myPhotosList is kept
        // for a retry.
        TestSupport.offline();
        start();
        View panel = activity.findViewById(R.id.error_panel);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.error_tv)).getText().toString().startsWith("Unable to restore camera favorites"));
        assertTrue(prefs.contains("myPhotosList"));

        // the cameras are there by the time the user retries
        addMapItem(db, "Cam A", "ca_cam", -1);
        TestSupport.online();
        activity.findViewById(R.id.retry_btn).performClick();
        waitFor(() -> count(db, "SELECT COUNT(*) FROM map_item WHERE isFavorite = 1 AND name = 'Cam A'") == 1
                && panel.getVisibility() == View.GONE);
        assertFalse(prefs.contains("myPhotosList"));
    }
}
