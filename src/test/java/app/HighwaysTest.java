/*
 * Tests the Highway Conditions list in MainActivity and the highway page of DetailsActivity
 * against the stub server. On the list side it covers search filtering, starring and opening rows,
 * ignored taps on a stale row, and keeping the stored list when the route chart fails. On the
 * details side it covers font size, pull to refresh, the favorite, share and refresh menu items,
 * and the error panel with retry and cancel. The static rows and row helpers read rows by their
 * name_tv text, and FavoritesTest uses them too.
 */
package app;

import static com.teldarix.calroadreport.TestSupport.count;
import static com.teldarix.calroadreport.TestSupport.offMain;
import static com.teldarix.calroadreport.TestSupport.offline;
import static com.teldarix.calroadreport.TestSupport.seededDatabase;
import static com.teldarix.calroadreport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.highway.db.Highway;

import com.google.android.material.navigation.NavigationView;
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
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Highway Conditions, the highway details in DetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class HighwaysTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.afterFirstRun();
    }

    /** The texts of the name_tv views of the rows the list shows. */
    static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only the children currently laid out are read, not every adapter item, so rows scrolled
        // off screen are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_tv)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first laid-out row whose name_tv equals the name exactly; the AssertionError
     * lists the names that were shown.
     */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name_tv)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not in " + rows(list));
    }

    private Highway highway(AppDatabase db, int id) throws Exception {
        return offMain(() -> db.highwayDao().findById(id));
    }

    private DetailsActivity details(Highway highway) {
        // The highway goes in as the "highway" extra, the same key the list uses when it opens a
        // row.
        Intent intent = new Intent(context, DetailsActivity.class).putExtra("highway", highway);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    @Test
    public void highwayConditionsListsRefreshesFiltersStarsAndOpens() throws Exception {
        AppDatabase db = seededDatabase();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Opens Highway Conditions through the navigation drawer menu.
        nav.getMenu().performIdentifierAction(R.id.nav_highways, 0);
        waitFor(() -> activity.findViewById(R.id.highways_list) != null);
        RecyclerView list = activity.findViewById(R.id.highways_list);

        // route 7 is on the route chart but not among the default rows
        waitFor(() -> highwayName(db, 7) != null);
        assertEquals("SR-7", highwayName(db, 7));
        ((EditText) activity.findViewById(R.id.search_et)).setText("80");
        waitFor(() -> rows(list).contains("I-80") && rows(list).stream().allMatch(name -> name.contains("80")));

        // taps on a row of a replaced list that is not laid out again yet do nothing
        View stale = row(list, "I-80");
        // notifyDataSetChanged leaves the held row stale until the list lays out again; neither
        // its star nor its row click may start an activity.
        list.getAdapter().notifyDataSetChanged();
        stale.findViewById(R.id.favorite_iv).performClick();
        stale.performClick();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Runs the main looper for one second so the list lays out again before the fresh I-80 row
        // is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // The fresh row's star sets isFavorite for id 80.
        row(list, "I-80").findViewById(R.id.favorite_iv).performClick();
        waitFor(() -> count(db, "SELECT COUNT(*) FROM highway WHERE _id = 80 AND isFavorite = 1") == 1);

        row(list, "I-80").performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        Highway opened = started.getParcelableExtra("highway");
        assertEquals("I-80", opened.name);
        // The opened Highway carries the favorite state that was just set.
        assertTrue(opened.isFavorite);
    }

    @Test
    public void failedRouteChartKeepsTheStoredListWithoutError() throws Exception {
        AppDatabase db = seededDatabase();
        // Fetches fail from before the activity starts, so the route chart cannot be fetched.
        offline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_highways, 0);
        waitFor(() -> activity.findViewById(R.id.highways_list) != null);
        RecyclerView list = activity.findViewById(R.id.highways_list);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // SR-1 comes from the stored list; the refresh ends without showing error_tv, and SR-7's
        // absence shows nothing from the chart was stored.
        waitFor(() -> rows(list).contains("SR-1") && !swipe.isRefreshing());
        TestSupport.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.error_tv).getVisibility());
        assertEquals(null, highwayName(db, 7));
    }

    /**
     * Returns null for an id that is not stored, and wraps offMain's checked exception so it can
     * be used inside waitFor lambdas.
     */
    private static String highwayName(AppDatabase db, int id) {
        try {
            Highway highway = offMain(() -> db.highwayDao().findById(id));
            return highway == null ? null : highway.name;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void highwayDetailsShowConditionsRefreshAndMenu() throws Exception {
        AppDatabase db = seededDatabase();
        // A details_font_size of 3 selects the fourth font_size_value entry, which is added to 16
        // to give the WebView's default font size.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("details_font_size", 3).commit();
        DetailsActivity activity = details(highway(db, 88));
        WebView webView = activity.findViewById(R.id.details_wv);
        ShadowWebView shadow = shadowOf(webView);
        // The page is shown with loadDataWithBaseURL, so its first call means the conditions have
        // arrived.
        waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null);

        // The title is the highway name followed by "Details".
        assertEquals("SR-88 Details", activity.getTitle().toString());
        String first = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(first, first.contains("1-WAY TRAFFIC CONTROL"));
        int[] offsets = context.getResources().getIntArray(R.array.font_size_value);
        assertEquals(16 + offsets[3], webView.getSettings().getDefaultFontSize());

        // pull to refresh: the server numbers each answer, so the page changes
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        TestSupport.pullToRefresh(swipe);
        // Waits both for different data and for the spinner to stop.
        waitFor(() -> !shadow.getLastLoadDataWithBaseURL().data.equals(first) && !swipe.isRefreshing());

        shadowOf(activity).clickMenuItem(R.id.menuFavorite);
        waitFor(() -> count(db, "SELECT COUNT(*) FROM highway WHERE _id = 88 AND isFavorite = 1") == 1);

        // Share starts a chooser; the share intent inside it carries the subject and the
        // conditions text.
        shadowOf(activity).clickMenuItem(R.id.menuShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Current conditions for SR-88", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1-WAY TRAFFIC CONTROL"));

        String before = shadow.getLastLoadDataWithBaseURL().data;
        // The menu refresh reloads as well; the next numbered answer changes the data.
        shadowOf(activity).clickMenuItem(R.id.menuRefresh);
        waitFor(() -> !shadow.getLastLoadDataWithBaseURL().data.equals(before));
    }

    @Test
    public void failedFetchShowsErrorPanelWithRetryAndCancel() throws Exception {
        AppDatabase db = seededDatabase();
        // Fetches fail from before the activity is built, so the first load shows error_layout
        // with a non-empty message.
        offline();
        DetailsActivity activity = details(highway(db, 5));
        View errorPanel = activity.findViewById(R.id.error_layout);
        waitFor(() -> errorPanel.getVisibility() == View.VISIBLE);
        assertFalse(((TextView) activity.findViewById(R.id.error_tv)).getText().toString().isEmpty());

        TestSupport.online();
        // Back online, retry hides the panel and loads the conditions, which include JACKKNIFED
        // TRUCK.
        activity.findViewById(R.id.retry_btn).performClick();
        WebView webView = activity.findViewById(R.id.details_wv);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.GONE, errorPanel.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("JACKKNIFED TRUCK"));

        offline();
        // A second failure shows the panel again; cancel hides it and finishes the activity.
        activity.findViewById(R.id.retry_btn).performClick();
        waitFor(() -> errorPanel.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.cancel_btn).performClick();
        assertEquals(View.GONE, errorPanel.getVisibility());
        assertTrue(activity.isFinishing());
    }
}
