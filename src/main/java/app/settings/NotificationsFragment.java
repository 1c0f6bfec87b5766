/*
 * The screen is built from R.xml.notifications and handles every preference through the library,
 * except "notify_sound". For that one, a click opens the system ringtone picker with request code
 * 1. onActivityResult writes the pick back under the same key, and showSound refreshes the
 * summary, which is also set when the screen is created. getSound reads an unset key as the system
 * default notification sound.
 */
package app.settings;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.teldarix.calroadreport.R;

/**
 * Notification settings below API 26, where there are no channels: the alert sound
 * ("notify_sound", a ringtone URI, "" for none), vibration and the light, as AlertManager reads
 * them.
 */
public final class NotificationsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String str) {
        setPreferencesFromResource(R.xml.notifications, str);
        // Fills in the sound summary once the preferences exist, since the XML gives it no current
        // value.
        showSound();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Toolbar toolbar = (Toolbar) view.getRootView().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.notifications));
        }
    }

    // The sound is picked with the system ringtone picker and stored by hand, since the
    // preference library has no ringtone preference.
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Every other preference keeps the library's default handling.
        if (!"notify_sound".equals(preference.getKey())) {
            return super.onPreferenceTreeClick(preference);
        }
        String sound = getSound();
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
        // An empty stored value (no sound) is passed as null instead of being parsed into a URI.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, sound.isEmpty() ? null : Uri.parse(sound));
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A cancelled picker or a missing intent leaves the stored sound
        // as it was.
        if (requestCode == 1 && resultCode == -1 && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            getPreferenceManager().getSharedPreferences().edit()
                    .putString("notify_sound", uri == null ? "" : uri.toString()).apply();
            showSound();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getSound() {
        // An unset key reads as the default notification URI, so a first-time user sees the system
        // sound, not "none".
        return getPreferenceManager().getSharedPreferences()
                .getString("notify_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    private void showSound() {
        Preference preference = findPreference("notify_sound");
        String sound = getSound();
        // An empty value skips the lookup. getRingtone can return null for a URI it cannot
        // resolve, and both cases show the "none" summary.
        Ringtone ringtone = sound.isEmpty() ? null : RingtoneManager.getRingtone(requireContext(), Uri.parse(sound));
        preference.setSummary(ringtone == null ? getString(R.string.notify_sound_none) : ringtone.getTitle(requireContext()));
    }
}
