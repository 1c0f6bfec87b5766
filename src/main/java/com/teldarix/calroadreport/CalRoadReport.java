/*
 * Main menu of the app: four buttons open the highway, incident, photo and favorites screens, and
 * an options menu offers about, settings, sharing and the pro version page. onCreate reads the
 * package version and restores saved favorites into the shared handlers on the application object.
 * It then shows a notice that must be accepted whenever the stored accepted version differs from
 * the current one. Child screens are started for a result, so a child returning RESULT_EXIT closes
 * this screen too, while returning from settings relaunches it.
 */
package com.teldarix.calroadreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.ads.AdView;

public class CalRoadReport extends Activity {
	// Intent codes
	private static final int DISPLAY_HIGHWAY = 1;
	private static final int DISPLAY_INCIDENTS = 2;
	private static final int DISPLAY_PHOTOS = 3;
	private static final int DISPLAY_FAVORITES = 4;
	private static final int DISPLAY_SETTINGS = 5;
	private static final boolean D = false;
	/**
	 * Child screens return this to close the menu as well. It differs from the platform's
	 * RESULT_OK (-1) and RESULT_CANCELED (0), so an ordinary return never triggers it.
	 */
	public static final int RESULT_EXIT = 2012;

	/**
	 * Consecutive offsets from Menu.FIRST keep the four option IDs distinct for the switch in
	 * onOptionsItemSelected.
	 */
	private static final int ABOUT_ID = Menu.FIRST;
	private static final int SETTINGS_ID = Menu.FIRST + 1;
	private static final int SEND_ID = Menu.FIRST + 2;
	private static final int PRO_ID = Menu.FIRST + 3;

	private AdView adView;
	private static final String TAG = "CalRoadReport";
	/**
	 * The preference file named by TAG. It holds the accepted version and is passed to the highway
	 * and photo handlers to restore their favorites.
	 */
	SharedPreferences settings;
	ImageButton btnHwyConditions, btnTrafficIncidents, btnTrafficPhotos,
			btnMyFavorites;
	/**
	 * Stays empty if the package lookup fails; both the notice check and the about box use it.
	 */
	String strVersion = "";
	

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(TAG, MODE_PRIVATE);
        setContentView(R.layout.main);

        try {
        	PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        	strVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	strVersion = "";
        }

        // Restore saved favorites
    	((MyApp)this.getApplicationContext()).highwayDataHandler.restoreMyHighwayList(settings);
    	((MyApp)this.getApplicationContext()).trafficPhotos.restoreMyPhotosList(settings);
    	((MyApp)this.getApplicationContext()).trafficIncidents.restoreMyIncidentAreaList(this);		
    	
        // Display first run notice and license agreement
    	if (!strVersion.equals(settings.getString("lastRunVersion", "0"))) {
    		// The stored value defaults to "0", so a fresh install sees the notice. Accepting
    		// stores the current version, which hides the notice until the version changes.
    		AlertDialog.Builder builder = new AlertDialog.Builder(CalRoadReport.this);
    		builder.setTitle(getString(R.string.app_name) + " Notice");
    		builder.setMessage(
    				"Information presented in this application is for informational purposes only." +
            		" No guarantee is made regarding accuracy or dependability and should be verified independently." +
            		" California law prohibits using your cell phone or this app while driving." +
            		" Please consider buying the pro version. Enjoy!\n\n" +
            		"Do you agree to these terms?");
    		// The dialog is not cancelable, so the back key cannot dismiss it; the user must
    		// choose, and "No" closes the menu screen.
    		builder.setCancelable(false)
    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, final int id) {
    				dialog.cancel();
    				SharedPreferences.Editor editor = settings.edit();
    				editor.putString("lastRunVersion", strVersion);
    				// commit writes synchronously, so the accepted version is saved before the
    				// click handler returns.
    				editor.commit();
    			}
    		})
    		.setNegativeButton("No", new DialogInterface.OnClickListener() {
    			public void onClick(final DialogInterface dialog, final int id) {
    				finish(); 
    			}
    		});

    		AlertDialog alert = builder.create();
    		alert.show();
		}

        // Add click listeners to buttons        
        btnHwyConditions = (ImageButton) findViewById(R.id.btnHwyConditions);
        btnHwyConditions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent highwayIntent = new Intent(getBaseContext(),AllHighwayActivity.class);
                startActivityForResult(highwayIntent,DISPLAY_HIGHWAY);
            }
        });
        btnTrafficIncidents = (ImageButton) findViewById(R.id.btnTrafficIncidents);
        btnTrafficIncidents.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent trafficIntent = new Intent(getBaseContext(),TrafficIncidentsActivity.class);
                startActivityForResult(trafficIntent,DISPLAY_INCIDENTS);
            }
        });
        btnTrafficPhotos = (ImageButton) findViewById(R.id.btn_Traffic_Photos);
        btnTrafficPhotos.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent trafficPhotosMain = new Intent(getBaseContext(),TrafficPhotosActivity.class);
        		startActivityForResult(trafficPhotosMain,DISPLAY_PHOTOS);
        	}
        });
        btnMyFavorites = (ImageButton) findViewById(R.id.btnMyFavorites);
        btnMyFavorites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent favoritesIntent = new Intent(getBaseContext(),MyFavoritesActivity.class);
                startActivityForResult(favoritesIntent,DISPLAY_FAVORITES);
            }
        });
        
        // The ad is created once here, loaded in onResume and stopped in onPause, so it loads
        // again after any pause.
        adView = Util.createAd(this, (LinearLayout) findViewById(R.id.ads));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        Util.loadAd(adView);
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
       	Util.stopAd(adView);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The request code decides the action. Returning from settings relaunches this screen whatever
     * the result; any other screen closes the menu only on RESULT_EXIT.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case DISPLAY_SETTINGS:
            // Restart so changed settings take effect
        	Intent i = new Intent(getBaseContext(), CalRoadReport.class);
        	// Starts a fresh instance and finishes this one, so onCreate builds the screen again
        	// after the settings change.
        	startActivityForResult(i, DISPLAY_SETTINGS);
        	finish();
        	break;
        default:
        	if (resultCode == CalRoadReport.RESULT_EXIT)
        		finish();
        	break;
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ABOUT_ID, 0, "About")
				.setShortcut('0', 'a')
				.setIcon(R.drawable.my_menu_about);
		menu.add(0, SETTINGS_ID, 0, "Settings")
				.setShortcut('1', 's')
				.setIcon(R.drawable.my_menu_settings);
		menu.add(0, SEND_ID, 0, "Share This App")
				.setShortcut('2', 'h')
				.setIcon(R.drawable.my_menu_send);
		menu.add(0, PRO_ID, 0, "Get the Pro Version")
				.setShortcut('3', 'x')
				.setIcon(R.drawable.my_menu_calroad);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch runs its action and then falls through to return whatever the superclass
		// gives for the item.
		switch (item.getItemId()) {
		case ABOUT_ID:
			showAbout();
			break;
		case SETTINGS_ID:
			Intent settingsIntent = new Intent(getBaseContext(),
					SettingsActivity.class);
			startActivityForResult(settingsIntent, DISPLAY_SETTINGS);
			break;
		case SEND_ID:
			sendToFriend();
			break;
		case PRO_ID:
			// Opens the pro version page in whichever app handles a view intent for that URI.
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://market.android.com/developer?pub=SampleDeveloper")));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the text from the app name, the version read in onCreate and fixed notes, and shows
	 * it in a dialog whose OK button only closes it.
	 */
	private void showAbout() {
		String strAbout = getResources().getString(R.string.app_name) + " " + strVersion + "\n"
				+ "Created by SampleDeveloper\n"
				+ "developer@example.com\n"
				+ "\n"
				+ "This is our first Android application, so please email us your suggestions, comments, or issues before giving us a bad rating. Thanks!\n"
				+ "\n";
		strAbout += "If you like this app please consider supporting us by purchasing the Pro verison, which is Ad-Free. We appreciate it!\n\n";
		strAbout += "Icons care of http://www.aha-soft.com/ under the creative commons license.";

		new AlertDialog.Builder(CalRoadReport.this).setTitle("About...")
				.setMessage(strAbout)
				.setIcon(R.drawable.ic_launcher)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	/**
	 * Opens a messaging compose screen with the share text filled in; the chooser lets the user
	 * pick which app sends it.
	 */
	private void sendToFriend() {
		Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setType("vnd.android-dir/mms-sms");
	    i.putExtra("sms_body", "Check out CalRoadReport: http://market.android.com/search?q=pname:com.teldarix.calroadreport");
	    startActivity(Intent.createChooser(i, "Send Link Using:"));
	}
	
}
