/*
 * Settings screen built from R.xml.preferences. A change listener reacts to four keys: it toggles
 * the ongoing alert, enables or disables the boot receiver, applies dark mode, and refreshes
 * summaries. Clicks on four option entries go to PreferenceClickListener with indexes 0 to 3.
 * updateSummaries rewrites the visible summaries from the stored values on creation, on resume and
 * after startup_screen or dark_mode changes. onViewCreated sets the toolbar title.
 */
package app.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.data.AlertManager;
import com.teldarix.calroadreport.data.BootReceiver;

import kotlin.jvm.internal.Intrinsics;

/**
 * Settings screen. The change listener is registered in onCreatePreferences and unregistered in
 * onDestroy().
 */
public final class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * A single instance, so the object unregistered later is the same one that was registered.
     */
    public final PreferenceChangeListener preferenceListener = new PreferenceChangeListener();
    public static final int INITIAL_INDEX = 0;

    public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
            // A null key is ignored, as is any key not listed below, including the font size keys,
            // whose summaries are refreshed only by onResume.
            if (str != null) {
                switch (str) {
                    case "ongoing_alert":
                        // Defaults to true, so an unset value counts as on.
                        if (sharedPreferences.getBoolean(str, true)) {
                            AlertManager manager = AlertManager.instance;
                            Context context = SettingsFragment.this.requireContext();
                            manager.ensureInitialized(context);
                        } else {
                            AlertManager manager = AlertManager.instance;
                            Context context = SettingsFragment.this.requireContext();
                            // Off removes the notification with id 0 and resets the static
                            // alertCount to zero.
                            NotificationManagerCompat.from(context).cancel(0);
                            AlertManager.alertCount = 0;
                        }
                        return;
                    case "startup_screen":
                        SettingsFragment.this.updateSummaries();
                        return;
                    case "alerts_on_boot":
                        // Defaults to false. State 1 is COMPONENT_ENABLED_STATE_ENABLED and 2 is
                        // DISABLED, and flag 1 is DONT_KILL_APP, so the app keeps running while
                        // BootReceiver is switched.
                        if (sharedPreferences.getBoolean(str, false)) {
                            ComponentName componentName = new ComponentName(SettingsFragment.this.requireContext(), BootReceiver.class);
                            Context context = SettingsFragment.this.requireContext();
                            context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                        } else {
                            ComponentName componentName = new ComponentName(SettingsFragment.this.requireContext(), BootReceiver.class);
                            Context context = SettingsFragment.this.requireContext();
                            context.getPackageManager().setComponentEnabledSetting(componentName, 2, 1);
                        }
                        return;
                    case "dark_mode":
                        SettingsFragment.this.updateSummaries();
                        // dark_mode_values is positional: a value equal to index 0 gives
                        // MODE_NIGHT_NO (1), index 1 gives MODE_NIGHT_YES (2), and anything else,
                        // including the default at index 2, gives MODE_NIGHT_FOLLOW_SYSTEM (-1).
                        String[] stringArray = SettingsFragment.this.getResources().getStringArray(R.array.dark_mode_values);
                        String string = sharedPreferences.getString(str, stringArray[2]);
                        if (Intrinsics.areEqual(string, stringArray[0])) {
                            AppCompatDelegate.setDefaultNightMode(1);
                            return;
                        } else if (Intrinsics.areEqual(string, stringArray[1])) {
                            AppCompatDelegate.setDefaultNightMode(2);
                            return;
                        } else {
                            AppCompatDelegate.setDefaultNightMode(-1);
                            return;
                        }
                }
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        // str is the root key, so only that subtree of the XML is shown when one is given.
        setPreferencesFromResource(R.xml.preferences, str);
        PreferenceManager preferenceManager = this.getPreferenceManager();
        preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this.preferenceListener);
        Preference detailsOption = findPreference("details_font_size_option");
        // Each option is null-checked, so an entry absent from the XML is skipped.
        if (detailsOption != null) {
            detailsOption.setOnPreferenceClickListener(new PreferenceClickListener(0, this));
        }
        Preference listsOption = findPreference("lists_font_size_option");
        if (listsOption != null) {
            listsOption.setOnPreferenceClickListener(new PreferenceClickListener(1, this));
        }
        Preference tabsOption = findPreference("favorite_tabs_order_option");
        if (tabsOption != null) {
            tabsOption.setOnPreferenceClickListener(new PreferenceClickListener(2, this));
        }
        Preference notificationsOption = findPreference("notifications");
        if (notificationsOption != null) {
            notificationsOption.setOnPreferenceClickListener(new PreferenceClickListener(3, this));
        }
        updateSummaries();
    }

    /**
     * Sets each summary from the stored value. dark_mode is mapped from its value to the label at
     * the same position in the entries array; for example, values[1] shows entries[1], and an
     * unknown or missing value shows entries[2]. The font size indexes select labels from
     * font_size_label. The tabs order and startup screen values are shown as stored.
     */
    public final void updateSummaries() {
        SharedPreferences sharedPreferences;
        String[] stringArray = getResources().getStringArray(R.array.dark_mode_entries);
        String[] stringArray2 = getResources().getStringArray(R.array.dark_mode_values);
        ListPreference listPreference = (ListPreference) findPreference("dark_mode");
        if (listPreference != null) {
            Preference preference = getPreferenceScreen();
            boolean z = preference.getPreferenceManager() != null;
            if (z) {
                sharedPreferences = preference.getPreferenceManager().getSharedPreferences();
            } else {
                sharedPreferences = null;
            }
            // A missing value falls back to values[2], so it shows the label at index 2.
            String string = sharedPreferences.getString("dark_mode", stringArray2[2]);
            if (Intrinsics.areEqual(string, stringArray2[0])) {
                string = stringArray[0];
            } else if (Intrinsics.areEqual(string, stringArray2[1])) {
                string = stringArray[1];
            } else {
                string = stringArray[2];
            }
            listPreference.setSummary(string);
        }
        Context context = requireContext();
        SharedPreferences detailsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int i = 1;
        // Defaults to index 1, the same default AlertListAdapter uses for lists_font_size. The
        // stored index must be within font_size_label's bounds.
        int detailsIndex = detailsPrefs != null ? detailsPrefs.getInt("details_font_size", 1) : 1;
        Preference detailsOption = findPreference("details_font_size_option");
        if (detailsOption != null) {
            detailsOption.setSummary(getResources().getStringArray(R.array.font_size_label)[detailsIndex]);
        }
        Context listsContext = requireContext();
        SharedPreferences listsPrefs = PreferenceManager.getDefaultSharedPreferences(listsContext);
        if (listsPrefs != null) {
            i = listsPrefs.getInt("lists_font_size", 1);
        }
        Preference listsOption = findPreference("lists_font_size_option");
        if (listsOption != null) {
            listsOption.setSummary(getResources().getStringArray(R.array.font_size_label)[i]);
        }
        Context tabsContext = requireContext();
        SharedPreferences tabsPrefs = PreferenceManager.getDefaultSharedPreferences(tabsContext);
        // Falls back to "Default" both when no preferences exist and when the key is unset.
        String string2 = tabsPrefs != null ? tabsPrefs.getString("favorite_tabs_order", "Default") : null;
        if (string2 == null) {
            string2 = "Default";
        }
        Preference tabsOption = findPreference("favorite_tabs_order_option");
        if (tabsOption != null) {
            tabsOption.setSummary(string2);
        }
        Context startupContext = requireContext();
        SharedPreferences startupPrefs = PreferenceManager.getDefaultSharedPreferences(startupContext);
        String string3 = startupPrefs != null ? startupPrefs.getString("startup_screen", "Favorites") : null;
        if (string3 == null) {
            string3 = "Favorites";
        }
        Preference startupOption = findPreference("startup_screen");
        if (startupOption != null) {
            startupOption.setSummary(string3);
        }
    }

    @Override
    public void onDestroy() {
        PreferenceManager preferenceManager = this.getPreferenceManager();
        preferenceManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes summaries after the sub-screens opened from this one return through the back
        // stack, since the font size keys are not handled by the change listener.
        updateSummaries();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The toolbar is looked up from the root view, which belongs to the hosting layout, and is
        // null-checked in case that layout has none.
        Toolbar toolbar = (Toolbar) view.getRootView().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.menu_settings));
        }
    }
}
