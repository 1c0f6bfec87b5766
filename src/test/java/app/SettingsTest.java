/*
 * Drives the settings screens through Robolectric the way a user reaches them: the main activity
 * is built, Settings is picked in its navigation drawer, and PreferencesActivity is built from the
 * intent that pick started. Helpers tap preference rows, pick dialog entries, move sliders and
 * drag rows, and each idles the main looper so posted work runs before the asserts. The fields
 * main and settings carry the two activity controllers between helpers, so openSettings or
 * pickSettingsInDrawer must run before any helper that reads them. Each test checks what the
 * screen shows and also what the choice stored in the default shared preferences or applied
 * elsewhere, such as night mode, a component's enabled state or a notification.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alert.data.Alert;
import app.highway.db.Highway;
import app.settings.DetailsFontSizeFragment;
import app.settings.FavoriteTabsFragment;
import app.settings.ListsFontSizeFragment;
import app.settings.SettingsFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.teldarix.calroadreport.MainActivity;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.data.BootReceiver;
import com.teldarix.calroadreport.ui.details.DetailsActivity;
import com.teldarix.calroadreport.ui.preferences.PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens, opened from the main screen's drawer as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Application prepared by TestSupport.afterFirstRun in setUp; the tests use it for the package
     * manager, system services and building intents.
     */
    private Application app;
    /**
     * Default shared preferences of app, which the preference screens write to; tests read values
     * back from it to see what a choice stored.
     */
    private SharedPreferences prefs;
    /**
     * Controller of the main activity. openSettings sets it, pickSettingsInDrawer reads its
     * started intent, and backToMain restarts it after the settings screen closes.
     */
    private ActivityController<MainActivity> main;
    /**
     * Controller of the settings activity built from the drawer's intent. settingsFragment,
     * shownFragment and toolbarTitle all call settings.get(), so they throw NullPointerException
     * if used before a settings screen has been opened.
     */
    private ActivityController<PreferencesActivity> settings;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the state TestSupport.afterFirstRun returns; tearDown pairs it
        // with TestSupport.reset.
        app = TestSupport.afterFirstRun();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, whether the test passed or failed.
        TestSupport.reset();
    }

    /** Starts the main screen, picks Settings in its drawer and starts the activity it asked for. */
    private SettingsFragment openSettings() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the drawer view
        // exists when pickSettingsInDrawer looks it up.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return pickSettingsInDrawer();
    }

    /**
     * Selects Settings in the drawer, checks that the selection asked for PreferencesActivity, and
     * builds that activity from the same intent, so any extras the main screen put on it reach the
     * settings screen. Robolectric only records the started intent; it launches nothing, which is
     * why the activity is built by hand. The main activity is paused and stopped first, as when
     * another activity covers it; backToMain depends on that stopped state to restart it.
     */
    private SettingsFragment pickSettingsInDrawer() throws Exception {
        NavigationView drawer = main.get().findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // A null intent here means the drawer item started nothing, and the test fails with
        // NullPointerException on getComponent.
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        TestSupport.settle();
        // The returned fragment is the one found by tag once the looper has settled; later calls
        // should look it up again through settingsFragment() when the activity may have rebuilt
        // its fragments.
        return settingsFragment();
    }

    private SettingsFragment settingsFragment() {
        // Finds the main preference list by its tag rather than by container, so it works even
        // while a sub-screen is shown in the container. The cast fails if the tag holds another
        // fragment type.
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentByTag("preferences_fragment");
    }

    private Fragment shownFragment() {
        // Looking up by container id gives whichever fragment is shown now: the main settings list
        // or a sub-screen opened from one of its rows.
        return settings.get().getSupportFragmentManager().findFragmentById(R.id.preferences_container);
    }

    private String toolbarTitle() {
        // getTitle().toString() throws if the toolbar has no title, so a missing title fails the
        // test rather than comparing as null.
        return ((Toolbar) settings.get().findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** Taps the row of a preference in the list. */
    private static void tap(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        // The preference list's adapter implements PreferencePositionCallback, which maps a key to
        // its adapter position; an unknown key gives no usable position, and
        // findViewHolderForAdapterPosition below then returns null.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // A RecyclerView only has view holders for laid-out rows. Scrolling and then idling lets
        // the layout pass run, so a row that started off screen has a holder to click.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The second idle lets work the click posted run before the caller asserts: dialogs
        // opening, fragments being swapped or preferences being written.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks entry i in the list dialog that a ListPreference opened. */
    private static void pickInDialog(int i) {
        // ListPreference opens an AppCompat dialog, so the latest dialog is cast to that class and
        // not to the framework AlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Position i is handed to the dialog's item click handling as a tap would, and follows the
        // order of the preference's entries: in darkModeListShowsTheChoiceAndAppliesIt, 1 stores
        // "dark" and 0 gives the light mode. No row view is passed, and i doubles as the row id.
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Destroys the settings activity and brings the stopped main activity back through restart,
     * start and resume, the callbacks Android runs when the user returns to it. The font size and
     * tab order tests compare main.get() before and after this call to check that the main screen
     * was rebuilt by the new setting.
     */
    private void backToMain() throws Exception {
        settings.pause().stop().destroy();
        main.restart().start().resume();
        TestSupport.settle();
    }

    private static void slide(Slider slider, int value) {
        // setValue notifies the slider's change listeners directly; the idle then runs any work
        // they post, such as refreshing the preview. The int is widened to float, so callers pass
        // whole steps like 3 or 4.
        slider.setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsScreenShowsAndStoresTheDefaultsTheAppReads() throws Exception {
        // Every summary must show the label of its default choice before anything has been tapped.
        SettingsFragment fragment = openSettings();
        assertEquals("Settings", toolbarTitle());
        assertEquals("System default", fragment.findPreference("dark_mode").getSummary().toString());
        assertEquals("Favorites", fragment.findPreference("startup_screen").getSummary().toString());
        assertEquals("Normal", fragment.findPreference("details_font_size_option").getSummary().toString());
        assertEquals("Normal", fragment.findPreference("lists_font_size_option").getSummary().toString());
        assertEquals("Default", fragment.findPreference("favorite_tabs_order_option").getSummary().toString());
        // The list's defaults are written when it shows; they must equal what the code falls back to.
        assertEquals("system", prefs.getString("dark_mode", null));
        assertEquals("Favorites", prefs.getString("startup_screen", null));
        // Each getBoolean fallback is the opposite of the expected value, so a key that was never
        // written fails the check instead of passing through the fallback.
        assertTrue(prefs.getBoolean("ongoing_alert", false));
        assertTrue(prefs.getBoolean("alertsEnabled", false));
        assertFalse(prefs.getBoolean("alerts_on_boot", true));
        // MATCH_DISABLED_COMPONENTS is needed because getReceiverInfo does not find a disabled
        // receiver without it; the boot receiver must start disabled, matching alerts_on_boot
        // being off.
        assertFalse(app.getPackageManager().getReceiverInfo(new ComponentName(app, BootReceiver.class),
                PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
    }

    @Test
    public void darkModeListShowsTheChoiceAndAppliesIt() throws Exception {
        SettingsFragment fragment = openSettings();
        tap(fragment, "dark_mode");
        pickInDialog(1);
        // Picking entry 1 stores "dark" and sets the process-wide night mode at once, without
        // restarting the app.
        assertEquals("dark", prefs.getString("dark_mode", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The fragment is looked up again instead of reusing the local one, because changing the
        // default night mode can recreate the activity and its fragments.
        assertEquals("Dark", settingsFragment().findPreference("dark_mode").getSummary().toString());
        tap(settingsFragment(), "dark_mode");
        pickInDialog(0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Light", settingsFragment().findPreference("dark_mode").getSummary().toString());
    }

    @Test
    public void startupScreenChoiceOpensThatScreenNextTime() throws Exception {
        SettingsFragment fragment = openSettings();
        tap(fragment, "startup_screen");
        // Entry 2 of the startup list is the incidents screen, as the summary check below shows.
        pickInDialog(2);
        assertEquals("CHP Incidents", fragment.findPreference("startup_screen").getSummary().toString());
        // A new MainActivity reads the stored choice when it is created, so it must open on the
        // incidents destination without any further taps.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.nav_incidents, androidx.navigation.Navigation.findNavController(next, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void alertsOnBootSwitchEnablesAndDisablesTheBootReceiver() throws Exception {
        SettingsFragment fragment = openSettings();
        PackageManager pm = app.getPackageManager();
        ComponentName receiver = new ComponentName(app, BootReceiver.class);
        // Each tap flips the switch. The receiver's enabled setting must follow it in both
        // directions, enabled after the first tap and disabled after the second.
        tap(fragment, "alerts_on_boot");
        assertTrue(prefs.getBoolean("alerts_on_boot", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
        tap(fragment, "alerts_on_boot");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void ongoingAlertSwitchHidesAndShowsTheRunningAlertsNotification() throws Exception {
        AppDatabase db = AppDatabase.Companion.getDatabase(app);
        // The alert row is inserted through TestSupport.offMain, away from the main thread. With
        // one stored alert, the running-alerts notification has something to count.
        TestSupport.offMain(() -> {
            db.alertDao().insert(new Alert(1, "Pass", "highway", "I-80", "", 0, 1, 0));
            return null;
        });
        SettingsFragment fragment = openSettings();
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification with id 0 is posted asynchronously, so the test polls with waitFor
        // instead of asserting at once.
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(0) != null);
        tap(fragment, "ongoing_alert");
        assertFalse(prefs.getBoolean("ongoing_alert", true));
        // Switching off must cancel the notification right away; no waiting is done before this
        // check.
        assertNull(shadowOf(nm).getNotification(0));
        tap(fragment, "ongoing_alert");
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(0) != null);
        // The title counts the stored alerts: the single row inserted above gives "1 alerts are
        // running".
        assertEquals("1 alerts are running",
                shadowOf(nm).getNotification(0).extras.getString(android.app.Notification.EXTRA_TITLE));
    }

    @Test
    public void notificationSettingsOpenTheAlertChannelSettings() throws Exception {
        SettingsFragment fragment = openSettings();
        tap(fragment, "notifications");
        // The row must open the system page for one notification channel, named by its id in the
        // extra.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("calroad_alerts", intent.getStringExtra("android.provider.extra.CHANNEL_ID"));
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The channel id carried by the intent must belong to a channel the app has actually
        // created.
        assertNotNull(nm.getNotificationChannel("calroad_alerts"));
    }

    @Test
    public void upLeavesASubScreenThenTheSettings() throws Exception {
        SettingsFragment fragment = openSettings();
        // The first Up from a sub-screen returns to the main settings list and leaves the activity
        // running; only a second Up finishes it.
        tap(fragment, "favorite_tabs_order_option");
        assertTrue(shownFragment() instanceof FavoriteTabsFragment);
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        // Idling lets the fragment back-stack pop finish before the shown fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof SettingsFragment);
        assertFalse(settings.get().isFinishing());
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void listsFontSizeIsPreviewedStoredAndRecreatesTheMainScreen() throws Exception {
        SettingsFragment fragment = openSettings();
        tap(fragment, "lists_font_size_option");
        ListsFontSizeFragment lists = (ListsFontSizeFragment) shownFragment();
        assertEquals("Lists Font Size", toolbarTitle());
        View view = lists.requireView();
        RecyclerView highways = view.findViewById(R.id.highways_list);
        // Text size of the first highway row in the preview lists, read before the slider moves so
        // the growth can be compared.
        float before = ((TextView) highways.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name_tv)).getTextSize();
        // Step 4 is the largest size. The label, the stored int and the preview rows must all
        // change from this one slider move.
        slide(view.findViewById(R.id.size_slider), 4);
        assertEquals("Largest", ((TextView) view.findViewById(R.id.size_tv)).getText().toString());
        // The fallback of 1 is the default step, so it cannot be confused with the expected 4.
        assertEquals(4, prefs.getInt("lists_font_size", 1));
        float after = ((TextView) highways.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name_tv)).getTextSize();
        assertTrue(after > before);
        // Each of the other preview lists shows exactly one sample row.
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.cameras_list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.incidents)).getAdapter().getItemCount());
        MainActivity old = main.get();
        backToMain();
        // Returning to the main screen must rebuild it, so its lists use the new size; the same
        // instance would mean it missed the change.
        assertNotSame(old, main.get());
    }

    @Test
    public void detailsFontSizeIsPreviewedStoredAndUsedByTheDetailsScreen() throws Exception {
        SettingsFragment fragment = openSettings();
        tap(fragment, "details_font_size_option");
        DetailsFontSizeFragment details = (DetailsFontSizeFragment) shownFragment();
        assertEquals("Details Font Size", toolbarTitle());
        View view = details.requireView();
        WebView preview = view.findViewById(R.id.details_wv);
        // Default font size of the preview WebView before any change, the base that the step
        // offsets are added to.
        int base = preview.getSettings().getDefaultFontSize();
        slide(view.findViewById(R.id.size_slider), 3);
        assertEquals("Larger", ((TextView) view.findViewById(R.id.size_tv)).getText().toString());
        // Step 3 ("Larger") raises the WebView's default font size by 4 above the base; a base of
        // 16, for example, would become 20.
        assertEquals(base + 4, preview.getSettings().getDefaultFontSize());
        assertEquals(3, prefs.getInt("details_font_size", 1));
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        // After Up, the main settings list must show the new step's label as the row's summary.
        assertEquals("Larger", settingsFragment().findPreference("details_font_size_option").getSummary().toString());

        Intent open = new Intent(app, DetailsActivity.class).putExtra("highway", new Highway(80, "I-80", false, 0));
        DetailsActivity screen = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        WebView shown = screen.findViewById(R.id.details_wv);
        // A DetailsActivity opened afterwards for a highway must use the same offset on top of a
        // new WebView's default, so the stored size is read by the details screen and not only by
        // the preview.
        assertEquals(new WebView(app).getSettings().getDefaultFontSize() + 4, shown.getSettings().getDefaultFontSize());
    }

    @Test
    public void favoriteTabsAreDraggedResetAfterAConfirmAndFollowedByFavorites() throws Exception {
        SettingsFragment fragment = openSettings();
        tap(fragment, "favorite_tabs_order_option");
        FavoriteTabsFragment tabs = (FavoriteTabsFragment) shownFragment();
        RecyclerView list = tabs.requireView().findViewById(R.id.favorite_tabs_list);
        // Dragging row 0 (Highways) onto row 2 moves it to third place and shifts the rows in
        // between up, which gives the stored order Incidents, Cameras, Highways, Others.
        dragRow(list, 0, 2);
        assertEquals("Incidents, Cameras, Highways, Others", prefs.getString("favorite_tabs_order", null));
        assertEquals("Highways", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(android.R.id.text1)).getText().toString());

        MainActivity old = main.get();
        backToMain();
        // The main screen must be rebuilt on return, so its tab bar is laid out again in the
        // stored order.
        assertNotSame(old, main.get());
        TabLayout tabLayout = main.get().findViewById(R.id.tabs);
        assertEquals("Incidents", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Highways", tabLayout.getTabAt(2).getText().toString());

        // Settings is reopened from the same main activity that is still running, which exercises
        // the drawer a second time.
        fragment = pickSettingsInDrawer();
        tap(fragment, "favorite_tabs_order_option");
        tabs = (FavoriteTabsFragment) shownFragment();
        tabs.requireView().findViewById(R.id.reset_btn).performClick();
        // The reset button asks for confirmation in a framework AlertDialog, not the AppCompat one
        // used by pickInDialog; only the positive button resets.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reset restores the default order, with Highways first again.
        assertEquals("Highways, Incidents, Cameras, Others", prefs.getString("favorite_tabs_order", null));
    }

    /** Presses a tab, drags it sideways over another one and lets go, drawing the list as it moves. */
    private static void dragRow(RecyclerView list, int from, int to) {
        View start = list.findViewHolderForAdapterPosition(from).itemView;
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        // The gesture runs along the vertical centre of the starting row, and y stays fixed, so
        // only sideways movement is simulated.
        float y = start.getTop() + start.getHeight() / 2f;
        float x0 = start.getLeft() + start.getWidth() / 2f;
        // The dragged tab swaps with another once its edge passes that tab's far edge.
        float x1 = target.getLeft() + target.getWidth() * 0.75f;
        long t = SystemClock.uptimeMillis();
        // The down event for the list uses list coordinates, which are the row's bounds within the
        // list.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0);
        // The row also gets its own down event, in its own coordinates at its centre, before the
        // list gets the list-space one, so touch handling on the row itself sees the press.
        start.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start.getWidth() / 2f, start.getHeight() / 2f, 0));
        list.dispatchTouchEvent(down);
        // A canvas the size of the list, at least 1 x 1 because Bitmap.createBitmap rejects zero
        // width or height. Drawing the list onto it after each move lets draw-time work run as it
        // would on a device.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, list.getWidth()), Math.max(1, list.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 1; i <= 10; i++) {
            // Ten moves cover the path in equal steps; at i = 5, for example, x is halfway between
            // x0 and x1.
            float x = x0 + (x1 - x0) * i / 10f;
            // Event times advance 20 ms per step, and the looper is idled 20 ms to match, so
            // time-based handling sees a consistent clock.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
            list.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // The release comes at t + 300, after the last move at t + 200, at the final x.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y, 0));
        // Twenty idles of 50 ms give one second of looper time for the dropped row to settle, with
        // a draw after each so its frames run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            list.draw(canvas);
        }
    }
}
