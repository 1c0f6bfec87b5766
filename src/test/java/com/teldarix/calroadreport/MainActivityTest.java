/*
 * Robolectric tests of the main activity's start-up and drawer: which destination the navigation
 * controller shows, what the toolbar says, when the about dialog appears, and how the dark mode
 * and startup screen preferences take effect. Each test builds the activity with start(), which
 * also calls TestSupport.settle, and most tests first call skipAbout so the first-run dialog stays
 * away. The tests write to the default shared preferences, and setUp calls TestSupport.reset
 * before each one.
 */
package com.teldarix.calroadreport;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.teldarix.calroadreport.ui.map.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context, used for the default preferences and resources.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reset runs before each test, since tests write preferences that the next start would
        // read.
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private MainActivity start() throws Exception {
        // setup() runs create through resume; settle then lets navigation and fragment work finish
        // before the caller inspects the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    private void skipAbout() {
        // With firstRun stored as false, start() opens no about dialog;
        // aboutShowsOnFirstRunOnlyAndFromTheDrawer leaves the key unset to test the opposite case.
        // commit writes synchronously before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstRun", false).commit();
    }

    private static int destination(MainActivity activity) {
        // The id of the destination the navigation host shows now, compared against the drawer
        // item ids.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void opensOnFavoritesWithToolbarAndDrawer() throws Exception {
        skipAbout();
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Favorites", toolbar.getTitle().toString());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Menu index i is compared with titles[i], so the drawer items must appear in exactly this
        // order; items after the eighth, if any, are not checked.
        String[] titles = {"Favorites", "Highway Conditions", "CHP Incidents", "Live Map", "Alerts", "Share", "Settings", "About"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation changes the drawer state at once, so isDrawerOpen can be
        // checked without idling.
        drawer.openDrawer(activity.findViewById(R.id.nav_view), false);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.nav_view)));
        // a drawer item with a destination navigates to it
        menu.performIdentifierAction(R.id.nav_highways, 0);
        TestSupport.settle();
        assertEquals(R.id.nav_highways, destination(activity));
        assertEquals("Highway Conditions", toolbar.getTitle().toString());
    }

    @Test
    public void aboutShowsOnFirstRunOnlyAndFromTheDrawer() throws Exception {
        // Without skipAbout, firstRun is unset, so the first start must show the about dialog and
        // store firstRun as false; the fallback of true makes the check fail if nothing was
        // stored.
        MainActivity first = start();
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("about_dialog"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("firstRun", true));

        // The second start reads the stored false and must not show the dialog; the drawer's About
        // item still opens it.
        MainActivity second = start();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("about_dialog"));
        ((NavigationView) second.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        TestSupport.settle();
        Fragment about = second.getSupportFragmentManager().findFragmentByTag("about_dialog");
        assertNotNull(about);
        // The version text in the dialog must contain the app's version name.
        assertTrue(((android.widget.TextView) about.getView().findViewById(R.id.version_tv)).getText().toString().contains("3.1.2"));
    }

    @Test
    public void shareOpensAChooserWithTheAppLink() throws Exception {
        skipAbout();
        MainActivity activity = start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The chooser wraps a send intent whose text ends with the store page query for the app's
        // package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.teldarix.calroadreport"));
    }

    @Test
    public void darkModePreferenceIsApplied() throws Exception {
        skipAbout();
        // The stored values come from the app's own array instead of literals: index 1 must give
        // night mode on, index 0 off, and a removed key falls back to following the system.
        String[] values = context.getResources().getStringArray(R.array.dark_mode_values);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dark_mode", values[1]).commit();
        start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dark_mode", values[0]).commit();
        start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("dark_mode").commit();
        start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void startupScreenPreferenceIsHonoured() throws Exception {
        skipAbout();
        // The Live Map choice starts a separate activity: navigation stays on favorites and
        // MapActivity is started on top of it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("startup_screen", "Live Map").commit();
        MainActivity activity = start();
        assertEquals(R.id.nav_favorites, destination(activity));
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the Alerts action of the ongoing notification wins over the preference
        Intent alerts = new Intent(context, MainActivity.class).setAction("Alerts");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, alerts).setup();
        TestSupport.settle();
        assertEquals(R.id.nav_alerts, destination(controller.get()));
    }

    @Test
    public void aRecreatedActivityKeepsItsScreensWithoutTheStartupScreenAgain() throws Exception {
        skipAbout();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("startup_screen", "Live Map").commit();
        ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class).setup();
        // Consumes the MapActivity start from the first creation, so the check after recreate sees
        // only new starts.
        shadowOf(map.get()).getNextStartedActivity();
        map.recreate();
        TestSupport.settle();
        // A recreated activity must not start the map again; the startup choice applies only to a
        // fresh start.
        assertNull(shadowOf(map.get()).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("startup_screen", "CHP Incidents").commit();
        ActivityController<MainActivity> incidents = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        incidents.recreate();
        TestSupport.settle();
        NavController navController = Navigation.findNavController(incidents.get(), R.id.nav_host_fragment);
        assertEquals(R.id.nav_incidents, navController.getCurrentDestination().getId());
        // Popping back from incidents lands on favorites, so the startup screen was pushed on top
        // of favorites instead of replacing it, and that stack survives recreation.
        navController.popBackStack();
        assertEquals(R.id.nav_favorites, navController.getCurrentDestination().getId());
    }
}
