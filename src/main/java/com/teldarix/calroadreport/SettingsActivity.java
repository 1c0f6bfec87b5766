package com.teldarix.calroadreport;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The older screens' settings (theme, list and detail text sizes, the incident area at start, GPS
 * tracking on the photo map), kept in the default preferences under the keys those screens read.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.applySharedTheme(this);
		addPreferencesFromResource(R.xml.old_settings);
	}
}
