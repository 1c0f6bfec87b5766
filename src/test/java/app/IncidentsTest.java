/*
 * Robolectric tests drive the incident screens end to end. Each test opens either the drawer entry
 * in MainActivity or DetailsActivity with an area parcel. It then polls with TestSupport.waitFor
 * until the asynchronous loads settle, and asserts on views, toasts, started intents and database
 * rows. The open helpers and tearDown share the controller field, so whichever activity a test
 * built is torn down afterwards. Expected figures such as three Sacramento incidents or zero for
 * Chico depend on what the test server and the seeded database answer.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.teldarix.calroadreport.MainActivity;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.ui.details.DetailsActivity;
import com.teldarix.calroadreport.ui.incidents.IncidentAreasFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.incident.data.Area;
import app.incident.data.AreaDaoImpl;
import app.incidents.IncidentDetailsFragment;
import app.incidents.IncidentsFragment;
import app.map.repo.MapItem;

/** The CHP incident screens: the areas with their counts, one area's incidents, one incident's details. */
@RunWith(RobolectricTestRunner.class)
public class IncidentsTest {
    /**
     * Built by afterFirstRun. It is used to create the DetailsActivity intent and to reach the
     * Room database in area().
     */
    private Context context;
    /**
     * Set by openAreas or openArea. It stays null only if a test fails before building an
     * activity, which is why tearDown checks it.
     */
    private ActivityController<? extends FragmentActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.afterFirstRun();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Runs the Android lifecycle in its normal order so that pause and stop callbacks run
            // before destroy.
            controller.pause().stop().destroy();
        }
        // Lets the test's pending background and main-looper work finish before reset clears
        // shared state, so late callbacks cannot spill into the next test.
        TestSupport.settle();
        TestSupport.reset();
    }

    // ---- CHP Incidents: the areas ----

    /** Opens "CHP Incidents" from the drawer and waits for the areas to be listed. */
    private IncidentAreasFragment openAreas() throws Exception {
        // setup() runs create through resume, so the drawer view exists before it is looked up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity activity = controller.get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Triggers the menu item the same way a drawer tap would, which makes the navigation host
        // show the areas fragment.
        drawer.getMenu().performIdentifierAction(R.id.nav_incidents, 0);
        // Waits until the adapter holds all 26 areas. Counts arrive in a separate fetch, so tests
        // that need them wait again on adapter.counts.
        TestSupport.waitFor(() -> areasFragment() != null && areasFragment().adapter != null
                && areasFragment().adapter.getItemCount() == 26);
        return areasFragment();
    }

    private IncidentAreasFragment areasFragment() {
        // The areas fragment is a child of the navigation host, not of the activity's manager. The
        // search therefore walks the host's child fragments and returns null until navigation has
        // committed, which the waitFor condition tolerates.
        Fragment host = controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (fragment instanceof IncidentAreasFragment) {
                return (IncidentAreasFragment) fragment;
            }
        }
        return null;
    }

    /** The list row showing the area of this name. */
    private View areaRow(IncidentAreasFragment fragment, String name) {
        RecyclerView list = fragment.requireView().findViewById(R.id.incident_areas);
        // Searches adapter.areas by index, so the position found is the adapter position even when
        // rows are not in alphabetical order.
        for (int i = 0; i < fragment.adapter.areas.size(); i++) {
            if (fragment.adapter.areas.get(i).name.equals(name)) {
                // RecyclerView binds only visible rows. Scrolling and then idling the main looper
                // lays the row out; without this, findViewHolderForAdapterPosition returns null
                // for rows off screen.
                list.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // An unknown name fails the test instead of returning a null row.
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void areasShowTheirIncidentCountsFromTheServer() throws Exception {
        IncidentAreasFragment fragment = openAreas();
        // Counts are fetched after the list is shown, so this waits for the counts map to fill
        // before reading the count views.
        TestSupport.waitFor(() -> !fragment.adapter.counts.isEmpty());

        View sacramento = areaRow(fragment, "Sacramento");
        assertEquals("Sacramento", text(sacramento, R.id.name_tv));
        // Counts render as "(n)", so an area with no incidents shows "(0)". This differs from the
        // failure case, where the text stays empty.
        assertEquals("(3)", text(sacramento, R.id.count_tv));
        assertEquals("(0)", text(areaRow(fragment, "Chico"), R.id.count_tv));
        assertEquals("(3)", text(areaRow(fragment, "Hot Spots"), R.id.count_tv));
    }

    @Test
    public void pullAndMenuRefreshReloadTheCounts() throws Exception {
        IncidentAreasFragment fragment = openAreas();
        TestSupport.waitFor(() -> !fragment.adapter.counts.isEmpty());

        // Emptying the counts and resetting the toast ensure that the later checks see values and
        // a toast produced by this refresh, not leftovers from the first load.
        fragment.adapter.counts = java.util.Collections.emptyMap();
        ShadowToast.reset();
        SwipeRefreshLayout swipe = fragment.requireView().findViewById(R.id.swipe_refresh);
        TestSupport.pullToRefresh(swipe);
        TestSupport.waitFor(() -> "Incident Count Refreshed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", fragment.adapter.counts.get("Sacramento"));
        // The spinner must be stopped once the refresh has finished.
        assertFalse(swipe.isRefreshing());

        fragment.adapter.counts = java.util.Collections.emptyMap();
        ShadowToast.reset();
        // clickMenuItem passes the item to the activity's options menu handling, which is the
        // second refresh path.
        shadowOf(controller.get()).clickMenuItem(R.id.menuRefresh);
        TestSupport.waitFor(() -> "Incident Count Refreshed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", fragment.adapter.counts.get("Hot Spots"));
    }

    @Test
    public void countsThatCannotBeFetchedShowTheFailureToast() throws Exception {
        // Going offline before the screen opens makes the very first count fetch fail.
        TestSupport.offline();
        IncidentAreasFragment fragment = openAreas();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Failed to refresh incident count\nCheck your internet connection", ShadowToast.getTextOfLatestToast());
        // After a failed fetch the count text stays empty rather than showing "(0)".
        assertEquals("", text(areaRow(fragment, "Sacramento"), R.id.count_tv));
    }

    @Test
    public void starTogglesTheAreaAsFavorite() throws Exception {
        IncidentAreasFragment fragment = openAreas();

        areaRow(fragment, "Sacramento").findViewById(R.id.favorite_iv).performClick();
        // The database write is asynchronous, so the stored row is polled through area() until it
        // turns favorite.
        TestSupport.waitFor(() -> area("SACC").isFavorite);
        // A favorite gets a positive favoriteIndex, and unstarring resets it to -1, as checked
        // below.
        assertTrue(area("SACC").favoriteIndex > 0);
        // The icon is identified by the resource id its drawable was created from. This is polled
        // because the row rebinds after the database change.
        TestSupport.waitFor(() -> star(fragment) == R.drawable.btn_star_big_on);

        areaRow(fragment, "Sacramento").findViewById(R.id.favorite_iv).performClick();
        TestSupport.waitFor(() -> !area("SACC").isFavorite);
        assertEquals(-1, area("SACC").favoriteIndex);
        TestSupport.waitFor(() -> star(fragment) == R.drawable.btn_star_big_off);
    }

    private int star(IncidentAreasFragment fragment) {
        // Looks the row up again on every call, because rebinding can replace the view that was
        // clicked.
        android.widget.ImageView star = areaRow(fragment, "Sacramento").findViewById(R.id.favorite_iv);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapOpensTheAreaInDetails() throws Exception {
        IncidentAreasFragment fragment = openAreas();

        areaRow(fragment, "Sacramento").performClick();

        // Robolectric records the started intent without launching the activity, so the test reads
        // its extras directly.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        // "incidentArea" is the same key openArea uses when it starts DetailsActivity by hand.
        Area area = started.getParcelableExtra("incidentArea");
        assertEquals("SACC", area.code);
        assertEquals("Sacramento", area.name);
    }

    // ---- An area's incidents ----

    /** The area as the database holds it (the app passes the list's Area). */
    private Area area(String code) {
        try {
            // Queries run through offMain, away from the main thread. Any checked failure becomes
            // an AssertionError, so the method can be called inside waitFor lambdas.
            return TestSupport.offMain(() -> ((AreaDaoImpl) AppDatabase.Companion.getDatabase(context).areaDao()).findByCode(code));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts DetailsActivity with the area as the areas list does, and waits for its incidents. */
    private IncidentsFragment openArea(String code) throws Exception {
        // The database must be seeded before area(code) reads the row that goes into the intent.
        TestSupport.seededDatabase();
        Intent intent = new Intent(context, DetailsActivity.class).putExtra("incidentArea", area(code));
        controller = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        IncidentsFragment fragment = (IncidentsFragment) detailsFragment();
        // Waiting for the view model's state code as well as the stopped spinner keeps the wait
        // from passing early. For example, the spinner may be off before loading begins.
        TestSupport.waitFor(() -> !((SwipeRefreshLayout) fragment.requireView().findViewById(R.id.swipe_refresh)).isRefreshing()
                && code.equals(fragment.getViewModel().state.getValue().code));
        return fragment;
    }

    private Fragment detailsFragment() {
        // DetailsActivity shows the incident list and then an incident's details in this same
        // container, so the type returned changes after a row tap.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.details_fragment_view);
    }

    private static View incidentRow(Fragment fragment, int position) {
        RecyclerView list = fragment.requireView().findViewById(R.id.incidents);
        // Uses the same scroll-then-idle step as areaRow, so the view holder exists for rows off
        // screen.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void areaListsItsIncidentsFromTheServer() throws Exception {
        IncidentsFragment fragment = openArea("SACC");

        // The activity title is the area name followed by " Incidents".
        assertEquals("Sacramento Incidents", controller.get().getTitle().toString());
        assertEquals("Number of Incidents: 3", text(fragment.requireView(), R.id.count_tv));
        View first = incidentRow(fragment, 0);
        // name_tv joins the time and the incident type on two lines. info_tv joins the location
        // and the area name the same way.
        assertEquals("6:55 AM\nTrfc Collision-No Inj", text(first, R.id.name_tv));
        assertEquals("I5 N / Florin Rd\nSouth Sacramento", text(first, R.id.info_tv));
        assertEquals("7:20 AM\nTraffic Hazard", text(incidentRow(fragment, 2), R.id.name_tv));

        // a tap on a row of a replaced list that is not laid out again yet opens nothing
        fragment.adapter.notifyDataSetChanged();
        // The clicked view is the one captured before the data set changed. Idling afterwards
        // would commit any fragment transaction before the check.
        first.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(detailsFragment() instanceof IncidentDetailsFragment);
    }

    @Test
    public void areaWithoutIncidentsSaysSo() throws Exception {
        // Per the seeded data, CHCC has no incidents, so both the header count and the adapter are
        // zero.
        IncidentsFragment fragment = openArea("CHCC");

        assertEquals("Number of Incidents: 0", text(fragment.requireView(), R.id.count_tv));
        assertEquals(0, ((RecyclerView) fragment.requireView().findViewById(R.id.incidents)).getAdapter().getItemCount());
    }

    @Test
    public void failedFetchShowsTheErrorPanelAndRetryLoads() throws Exception {
        TestSupport.offline();
        // Offline before opening, so the first incident fetch fails and the error panel is shown.
        IncidentsFragment fragment = openArea("SACC");
        View screen = fragment.requireView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_layout).getVisibility());
        assertEquals("It looks like you're offline.\nCheck your connection and try again.", text(screen, R.id.error_tv));

        TestSupport.online();
        screen.findViewById(R.id.retry_btn).performClick();
        // Retry triggers a new fetch, which now succeeds. The wait uses the adapter size, 3,
        // rather than the view's visibility.
        TestSupport.waitFor(() -> fragment.adapter.incidents.size() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.error_layout).getVisibility());
        assertEquals("Number of Incidents: 3", text(screen, R.id.count_tv));
    }

    @Test
    public void pullAndMenuRefreshReloadTheIncidents() throws Exception {
        // The server counts how often an area's list was asked for and puts it in this incident's area text.
        IncidentsFragment fragment = openArea("TKCC");
        int first = report(fragment);

        TestSupport.pullToRefresh(fragment.requireView().findViewById(R.id.swipe_refresh));
        // A strictly larger report number proves that the pull made the server answer a new
        // request.
        TestSupport.waitFor(() -> report(fragment) > first);
        int second = report(fragment);

        shadowOf(controller.get()).clickMenuItem(R.id.menuRefresh);
        TestSupport.waitFor(() -> report(fragment) > second);
    }

    private static int report(IncidentsFragment fragment) {
        String info = fragment.adapter.incidents.get(0).info;
        // Parses the number between "(report " (8 characters) and the first ')' in the info. For
        // example, "X (report 2)" yields 2, which requires that no ')' appears before the marker.
        return Integer.parseInt(info.substring(info.indexOf("(report ") + 8, info.indexOf(')')));
    }

    @Test
    public void starMarksTheAreaAsFavorite() throws Exception {
        openArea("GGCC");

        // The favorite menu item toggles, so two clicks return the area to not favorite.
        shadowOf(controller.get()).clickMenuItem(R.id.menuFavorite);
        TestSupport.waitFor(() -> area("GGCC").isFavorite);

        shadowOf(controller.get()).clickMenuItem(R.id.menuFavorite);
        TestSupport.waitFor(() -> !area("GGCC").isFavorite);
    }

    // ---- One incident's details ----

    /** Taps the first incident of Sacramento and waits for its details page. */
    private IncidentDetailsFragment openFirstIncident() throws Exception {
        IncidentsFragment incidents = openArea("SACC");
        incidentRow(incidents, 0).performClick();
        // The tap swaps in the details fragment. The page is ready only when that fragment is
        // present, its WebView has loaded data and its spinner has stopped.
        TestSupport.waitFor(() -> detailsFragment() instanceof IncidentDetailsFragment
                && detailsPage() != null && !((SwipeRefreshLayout) detailsFragment().requireView().findViewById(R.id.swipe_refresh)).isRefreshing());
        return (IncidentDetailsFragment) detailsFragment();
    }

    private String detailsPage() {
        // getView is checked first because requireView throws while the newly swapped fragment has
        // no view yet.
        WebView page = detailsFragment().getView() == null ? null : detailsFragment().requireView().findViewById(R.id.details_wv);
        // Reads the HTML last passed to loadDataWithBaseURL through the WebView shadow. It stays
        // null until the details have loaded.
        return page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null ? null : shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void incidentDetailsShowTypeLocationAndLog() throws Exception {
        openFirstIncident();

        String page = detailsPage();
        // Passing the page as the message shows the whole HTML when a check fails.
        assertTrue(page, page.contains("Trfc Collision-No Inj"));
        assertTrue(page, page.contains("I5 N / Florin Rd"));
        assertTrue(page, page.contains("2 VEHS BLKG #1 LN"));
        assertTrue(page, page.contains("NO INJ REPORTED"));
    }

    @Test
    public void shareSendsTheDetailsAsText() throws Exception {
        openFirstIncident();

        shadowOf(controller.get()).clickMenuItem(R.id.menuShare);

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT, which carries the subject
        // and text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Incident: Trfc Collision-No Inj", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("2 VEHS BLKG #1 LN"));
    }

    @Test
    public void mapButtonOpensTheIncidentOnTheMap() throws Exception {
        IncidentDetailsFragment fragment = openFirstIncident();
        View mapButton = fragment.requireView().findViewById(R.id.map_btn);
        assertEquals(View.VISIBLE, mapButton.getVisibility());

        mapButton.performClick();

        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        // MapActivity is matched by its class name as a string.
        assertEquals("com.teldarix.calroadreport.ui.map.MapActivity", started.getComponent().getClassName());
        MapItem item = started.getParcelableExtra("mapItem");
        assertEquals("incident", item.type);
        // The coordinates are compared with a 1e-6 tolerance.
        assertEquals(38.4952, item.lat, 1e-6);
        assertEquals(-121.5087, item.lng, 1e-6);
    }
}
