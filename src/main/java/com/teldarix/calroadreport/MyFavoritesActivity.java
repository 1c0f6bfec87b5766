package com.teldarix.calroadreport;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Tabbed activity holding the favorite highways, traffic photos and incident areas.
 */
public class MyFavoritesActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Util.applySharedTheme(this);
		
		this.setContentView(R.layout.myfavorites);

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Highways Tab
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, MyFavoriteHighwaysActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("highways").setIndicator("Highways", res.getDrawable(R.drawable.ic_tab_weather))
				.setContent(intent);
		tabHost.addTab(spec);

		// Photo Tab
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, MyFavoritePhotosActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("photos").setIndicator("Traffic Photos", res.getDrawable(R.drawable.ic_tab_camera))
				.setContent(intent);
		tabHost.addTab(spec);

		// Incident Areas Tab
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, MyFavoriteIncidentAreasActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("incidents").setIndicator("Incident Areas", res.getDrawable(R.drawable.ic_menu_stop))
				.setContent(intent);
		tabHost.addTab(spec);
		
		tabHost.setCurrentTab(0);
	}

	/**
	 * Each child stores its result code as decimal text in its intent action. That text is parsed
	 * here and becomes this activity's result. A child whose action is not numeric makes the
	 * Integer constructor throw NumberFormatException.
	 */
	@Override
	public void finishFromChild(Activity child) {
		Intent myIntent = child.getIntent();
		this.setResult((new Integer(myIntent.getAction())).intValue());
		super.finishFromChild(child);
		Util.applySharedTheme(this);
	}


}
