/*
 * One listener class serves four settings entries, and the optionIndex fixed at construction
 * selects the behaviour. Indexes 0, 1 and 2 replace the contents of preferences_container with the
 * details font size, lists font size or favorite tabs screen. Index 3 opens notification settings:
 * on API 26 and later this is the system page for the app's alert channel, and on older versions
 * it is NotificationsFragment. fragment is typed Object but is cast to SettingsFragment in every
 * branch, so it must be one. Each handled click returns true to mark it consumed.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.data.AlertManager;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int optionIndex;
    public final Object fragment;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.optionIndex) {
            case 0:
                FragmentManager manager = ((SettingsFragment) this.fragment).getParentFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The replaced screen is put on the back stack, so Back returns to the settings
                // list.
                transaction.replace(R.id.preferences_container, new DetailsFontSizeFragment(), (String) null);
                transaction.addToBackStack((String) null);
                transaction.commit();
                return true;
            case 1:
                FragmentManager manager2 = ((SettingsFragment) this.fragment).getParentFragmentManager();
                FragmentTransaction transaction2 = manager2.beginTransaction();
                transaction2.replace(R.id.preferences_container, new ListsFontSizeFragment(), (String) null);
                transaction2.addToBackStack((String) null);
                transaction2.commit();
                return true;
            case 2:
                FragmentManager manager3 = ((SettingsFragment) this.fragment).getParentFragmentManager();
                FragmentTransaction transaction3 = manager3.beginTransaction();
                transaction3.replace(R.id.preferences_container, new FavoriteTabsFragment(), (String) null);
                transaction3.addToBackStack((String) null);
                transaction3.commit();
                return true;
            case 3:
                // 26 is Android O, the first level with notification channels.
                if (Build.VERSION.SDK_INT >= 26) {
                    AlertManager instance = AlertManager.instance;
                    Context context = ((SettingsFragment) this.fragment).requireContext();
                    instance.createNotificationChannel(context);
                    // Opens the system settings page for a single notification channel, identified
                    // by the package name and channel ID extras below.
                    Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", "com.teldarix.calroadreport");
                    intent.putExtra("android.provider.extra.CHANNEL_ID", "calroad_alerts");
                    ((SettingsFragment) this.fragment).startActivity(intent);
                } else {
                    // Below API 26 there are no channels, so the app's own notifications screen is
                    // shown instead.
                    FragmentManager manager4 = ((SettingsFragment) this.fragment).getParentFragmentManager();
                    FragmentTransaction transaction4 = manager4.beginTransaction();
                    transaction4.replace(R.id.preferences_container, new NotificationsFragment(), (String) null);
                    transaction4.addToBackStack((String) null);
                    transaction4.commit();
                }
                return true;
            default:
                // Any other index throws a NullPointerException. SettingsFragment only constructs
                // indexes 0 to 3.
                throw null;
        }
    }

    /**
     * obj must be a SettingsFragment, since every branch of onPreferenceClick casts it.
     */
    public PreferenceClickListener(int i, Object obj) {
        this.optionIndex = i;
        this.fragment = obj;
    }
}
