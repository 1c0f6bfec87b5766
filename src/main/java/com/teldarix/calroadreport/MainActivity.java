/*
 * Hosts the drawer-driven navigation shell: onCreate wires the toolbar, drawer and NavController,
 * sends each drawer pick either to a nav destination or to a separate activity, share chooser or
 * dialog, loads a banner ad, applies the night-mode preference and picks the first screen from the
 * launch intent or the startup preference. The font size and favorite tab order read in onCreate
 * are kept in fields so that onResume can compare them with the current preferences and recreate
 * the activity when either has changed. The banner ad is paused, resumed and destroyed along with
 * the activity lifecycle, and onStart shows the about dialog once on the first launch.
 * findViewCached memoizes the view lookups shared by these callbacks.
 */
package com.teldarix.calroadreport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.ui.about.AboutDialogFragment;

import com.teldarix.calroadreport.data.AlertManager;
import com.teldarix.calroadreport.ui.map.MapActivity;
import com.teldarix.calroadreport.ui.preferences.PreferencesActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MainActivity extends AppCompatActivity {

    public static final int ZERO = 0;

    /**
     * Created lazily by findViewCached and maps view ids to the views found for them.
     */
    public HashMap viewCache;

    public AppBarConfiguration appBarConfiguration;

    public AboutDialogFragment aboutDialogFragment;

    /**
     * -1 means not yet read; onCreate fills it from the font size preference, and onResume
     * compares against it to detect a change.
     */
    public int fontSize = -1;

    /**
     * The favorite tab order as read at creation; onResume recreates the activity when the stored
     * value differs from this one.
     */
    public String favoriteTabsOrder = "";

    // list of top level navigation items
    public final Set<Integer> topLevelDestinations = new LinkedHashSet<>(Arrays.asList(R.id.nav_favorites, R.id.nav_highways, R.id.nav_incidents,
                                                               R.id.nav_map, R.id.nav_alerts, R.id.nav_share, R.id.nav_settings, R.id.nav_about));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // The builder gets a copy, so the ordered field stays untouched; order does not matter
        // here because the set only marks which destinations show the drawer button instead of an
        // Up arrow.
        Set<Integer> topLevelDestinationSet = new HashSet<>();
        topLevelDestinationSet.addAll(topLevelDestinations);
        // navigating up is never handled by a fallback
        AlwaysFalse alwaysFalse = AlwaysFalse.INSTANCE;
        appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinationSet)
                .setOpenableLayout(drawerLayout)
                .setFallbackOnNavigateUpListener(alwaysFalse)
                .build();
        // From here on, the toolbar title and the Up or drawer button follow the current
        // destination.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // A null tint lets the menu icons draw in their own colors instead of the default tint.
        navigationView.setItemIconTintList(null);
        // Replaces the selection listener installed by setupWithNavController just above, so that
        // items which are not nav destinations can start activities or dialogs; the default branch
        // restores normal navigation for all other items.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem menuItem) {
                boolean handled = true;
                switch (menuItem.getItemId()) {
                    case R.id.nav_map:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        startActivity(new Intent(getApplicationContext(), MapActivity.class));
                        break;
                    case R.id.nav_settings:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        startActivity(new Intent(getApplicationContext(), PreferencesActivity.class));
                        break;
                    case R.id.nav_share:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, "Check out CalRoadReport");
                        share.putExtra(Intent.EXTRA_TEXT, "Hey, check out: https://play.google.com/store/apps/details?id=com.teldarix.calroadreport");
                        startActivity(Intent.createChooser(share, "Send Link Using:"));
                        break;
                    case R.id.nav_about:
                        showAboutDialog();
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                    default:
                        // Returns false when the item id has no matching destination, which leaves
                        // the drawer open and reports the pick as unhandled.
                        handled = NavigationUI.onNavDestinationSelected(menuItem, navController);
                        if (handled) {
                            ((DrawerLayout) findViewCached(R.id.drawer_layout)).closeDrawer(navigationView, true);
                        }
                        break;
                }
                return handled;
            }
        });


        // Created once per activity instance and reused by showAboutDialog.
        aboutDialogFragment = new AboutDialogFragment();
        MobileAds.initialize(this, NoOpCallback.INSTANCE);
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        AdRequest adRequest = requestBuilder.build();
        AdView mAdView = (AdView) findViewCached(R.id.adView);
        mAdView.loadAd(adRequest);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String values[] = getResources().getStringArray(R.array.dark_mode_values);
        // With no stored choice, the third array entry is used, which matches neither branch below
        // and so follows the system setting.
        String modePref = preferences.getString("dark_mode", values[2]);
        // Get the mode that was chosen
        if (values[0].equals(modePref)) { // user selects light mode
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (values[1].equals(modePref)) { // user selects dark mode
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else { // follow the system setting
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        // Check whether the activity was started to show the alerts
        Intent intent = getIntent();
        // An intent with the action "Alerts" opens the Alerts screen and skips the startup screen
        // preference.
        // A recreated activity (rotation, a settings change) keeps its restored screens.
        if (savedInstanceState == null && "Alerts".equals(intent.getAction())) {
            // wants to start up on the Alerts fragment
            Menu menu = navigationView.getMenu();
            // position of the Alerts item among the top level destinations
            int alertsIndex = -1;
            // Walks the insertion-ordered set: favorites 0, highways 1, incidents 2, map 3, alerts
            // 4, so alertsIndex becomes 4. menu.getItem uses that position, so the drawer menu
            // must list its items in the same order as the set.
            int index = 0;
            for (Integer destination : topLevelDestinations) {
                if (destination.equals(R.id.nav_alerts)) {
                    alertsIndex = index;
                    break;
                }
                index++;
            }
            MenuItem selected = menu.getItem(alertsIndex);
            // Navigates directly through the controller, so the drawer selection listener is not
            // invoked here.
            NavigationUI.onNavDestinationSelected(selected, navController);
        } else if (savedInstanceState == null) {
            // Get users startup screen preference
            Context context = this;
            // Favorites is the fallback when no preference exists or the stored value matches none
            // of the cases below.
            String startupScreen = "Favorites";
            SharedPreferences startupPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            if (startupPreferences != null) {
                String value = startupPreferences.getString("startup_screen", "Favorites");
                if (value != null) {
                    startupScreen = value;
                }
            }
            switch (startupScreen) {
                case "CHP Incidents":
                    navController.navigate(R.id.nav_incidents, null, null);
                    break;
                case "Highway Conditions":
                    navController.navigate(R.id.nav_highways, null, null);
                    break;
                case "Live Map":
                    // Live Map opens the separate map activity on top of this one, which stays on
                    // its initial destination underneath.
                    startActivity(new Intent(getApplicationContext(), MapActivity.class));
                    break;
                // Favorites needs no navigation because the activity stays on the destination the
                // nav graph opens with.
                default:
                    // Favorites
            }
        }

        AlertManager.instance.ensureInitialized(this);

        Context context = this;
        int[] fontSizes = getResources().getIntArray(R.array.font_size_value);
        SharedPreferences fontPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Key 1 is used when the preference is unset. The key indexes the font size array, so a
        // stored key of 0 selects its first entry.
        int fontSizeKey = fontPreferences != null ? fontPreferences.getInt("lists_font_size", 1) : 1;
        fontSize = fontSizes[fontSizeKey];

        String tabsOrder = "";
        SharedPreferences tabsPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        if (tabsPreferences != null) {
            String value = tabsPreferences.getString("favorite_tabs_order", "");
            if (value != null) {
                tabsOrder = value;
            }
        }
        // Kept so that a later onResume can detect a changed order.
        favoriteTabsOrder = tabsOrder;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // When the controller cannot go up, the AlwaysFalse fallback makes navigateUp return false
        // and the default AppCompat handling runs instead.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates nothing, so the toolbar shows no option items; returning true still lets the
        // menu be displayed.
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            NavigationView navigationView = findViewById(R.id.nav_view);
            // An open drawer consumes the back press by closing. An exception during this check
            // falls through to the default back handling.
            if (navigationView != null && ((DrawerLayout) findViewCached(R.id.drawer_layout)).isDrawerOpen(navigationView)) {
                ((DrawerLayout) findViewCached(R.id.drawer_layout)).closeDrawer(navigationView, true);
                return;
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad resumes after the superclass call, mirroring onPause, where it pauses before the
        // superclass call.
        AdView mAdView = (AdView) findViewCached(R.id.adView);
        mAdView.resume();

        // Recreate the activity if the list font size or the favorite tabs order was changed
        Context context = this;
        int[] fontSizes = getResources().getIntArray(R.array.font_size_value);
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        int fontSizeKey = preferences != null ? preferences.getInt("lists_font_size", 1) : 1;
        // Compares the size values, not the keys, so switching between two keys that map to the
        // same size does not recreate the activity.
        boolean fontSizeChanged = fontSize != fontSizes[fontSizeKey];
        String newfavoriteTabsOrder = "";
        SharedPreferences tabsPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        if (tabsPreferences != null) {
            String value = tabsPreferences.getString("favorite_tabs_order", "");
            if (value != null) {
                newfavoriteTabsOrder = value;
            }
        }
        // For example, empty before and empty now means no change, while any stored edit to the
        // order makes the strings differ.
        boolean favoriteTabsOrderChanged = !favoriteTabsOrder.equals(newfavoriteTabsOrder);
        if (fontSizeChanged || favoriteTabsOrderChanged) {
            // recreate runs onCreate again with a saved state, so the startup-screen navigation is
            // skipped and the current screen is kept while the fields pick up the new values.
            recreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final String FIRST_RUN = "firstRun";
        // Assume the first run is true if we can't find SharedPreferences
        Context context = this;
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Missing preferences count as a first run.
        boolean firstRun = preferences != null ? preferences.getBoolean(FIRST_RUN, true) : true;

        // If it is the first run show the about box
        if (firstRun) {
            // Show about box on first run
            SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
            // The flag is cleared before the dialog is shown, so a later start will not show it
            // again even if this one is cut short.
            editor.putBoolean(FIRST_RUN, false);
            editor.apply();
            showAboutDialog();
        }
    }

    public final void showAboutDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check prevents a second copy when the dialog is already showing, for example one
        // restored after recreation or one opened from the drawer.
        Fragment aboutDialog = fragmentManager.findFragmentByTag("about_dialog");
        if (aboutDialog == null) {
            DialogFragment dialogFragment = aboutDialogFragment;
            dialogFragment.show(getSupportFragmentManager(), "about_dialog");
        }
    }

    @Override
    public void onDestroy() {
        // The ad is released before the superclass tears the activity down.
        AdView mAdView = (AdView) findViewCached(R.id.adView);
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AdView mAdView = (AdView) findViewCached(R.id.adView);
        mAdView.pause();
        super.onPause();
    }

    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // Ids are autoboxed as map keys. A null lookup result is stored too, but a null hit causes
        // another findViewById on the next call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
