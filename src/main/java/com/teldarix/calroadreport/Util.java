/*
 * Static helpers for activities: they pick the light or dark theme from default shared
 * preferences, manage a banner ad, and store string values as one file per key under
 * CalRoadReport/data on external storage. Ad calls run in the order createAd, loadAd, stopAd.
 * createAd returns null when PRO_RELEASE is true, and the other two accept that null, so callers
 * need no check. saveData and getData build the same folder path and use the key as the file name,
 * so getData reads back what saveData wrote under the same key.
 */
package com.teldarix.calroadreport;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Util {
	/**
	 * When true, createAd adds no view and returns null.
	 */
	public static final boolean PRO_RELEASE = false;
	public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	
	/*
	 * Load application theme settings from Shared Preferences to current activity.
	 */
	public static void applySharedTheme(Activity act) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		// A missing preference yields "Dark", and any value other than exactly "Light"
		// (case-sensitive) selects the dark theme.
		String theme = prefs.getString("prefAppTheme", "Dark");
		
		
		if (theme.equals("Light")) {
			act.setTheme(R.style.ThemeLight);
		} else {
			act.setTheme(R.style.ThemeDark);
		}
	}
	
	/*
	 * Create an ad view
	 */
	public static AdView createAd(Activity act, LinearLayout layout)
	{
		AdView adView = null;
		
		if (PRO_RELEASE == false) {
			adView = new AdView(act, AdSize.BANNER, MY_AD_UNIT_ID);
			// The banner fills the layout's width and takes only the height it needs.
			layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
		}
		return adView;
	}
	
	/*
	 * Load ad to show in an ad view.
	 */
	public static void loadAd(AdView adView)
	{
		if (adView != null) {
			AdRequest request = new AdRequest(); 
			adView.loadAd(request);
		}		
	}

	/*
	 * Stop load ad to the ad view.
	 */
	public static void stopAd(AdView adView)
	{
		if (adView != null) {
			adView.stopLoading();
		}
	}
	
	
	/*
	 * Save data to a SD card file under CalRoadReport/data folder.
	 * @return 0 success, -1 failed, -2 SD card not mounted.
	 */
    public static int saveData(String key, String value) {
        // This stays -1 unless the write completes, and -2 is returned early when storage is not
        // mounted.
        int ret = -1;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {

            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CalRoadReport/data/");
            try {
                // The return value is ignored; if the folder cannot be made, opening the stream
                // throws and the result is -1.
                path.mkdirs();
                File file = new File(path, key);
                // The file is opened without append, so it overwrites any earlier value for this
                // key.
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
                try {
                out.write(value);
                } finally { out.close(); }
                ret = 0;
            } catch (Exception e) {
                ret = -1;
            }
        } else {
            return -2;
        }

        return ret;
    }
    
    /*
     * Load previously saved data back.
     */
    public static String getData(String key, String defValue) {

        String state = Environment.getExternalStorageState();
        String data = defValue;

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = new File(Environment.getExternalStorageDirectory().toString()+"/CalRoadReport/data/"+key);
            try {
                if (path.exists()) {
                    InputStream inputStream = null;
                    inputStream = new FileInputStream(path);
                    BufferedReader buffreader = new BufferedReader(new InputStreamReader(inputStream));
                    // Only the first line is read, so a value saved with line breaks comes back
                    // cut at the first one.
                    data = buffreader.readLine();
                    
                    inputStream.close();
                    // An empty file makes readLine return null, which is mapped to the default.
                    if (data == null) {
                        data = defValue;
                    }
                }
            } catch (Exception e) {
            	data = defValue;
            }
        }

        return data;
    }

}
