/*
 * Lists the user's saved traffic cameras and opens the camera viewer for a tapped name. onCreate
 * restores the saved list from the "CalRoadReport" preferences into the application's shared
 * camera handler. onStart then binds a plain ArrayAdapter directly to that handler's myCameras
 * list each time the screen becomes visible. When no cameras are saved, an add prompt is shown;
 * like the single menu item, it opens AllTrafficCamsActivity.
 */
package com.teldarix.calroadreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MyTrafficCamsActivity extends Activity {

	private static final String	TAG	= "CamerasActivity";
	private static final boolean	D				= false;

	/**
	 * Request codes and menu ids are separate namespaces, so sharing the value 1 does not clash.
	 */
	private static final int	DISPLAY_CAMERAS		= 1;
	private static final int	ALL_CAMERAS_ID		= 1;
	private static final int	SETTINGS_ID			= 2;

	private ListView			lvMyCameras;
	private TextView 			tvAddCamera;
	   
	private static TrafficCamsDataHandler 	CameraCondition;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must be fetched before doSetup, which restores the list into it.
		CameraCondition = ((MyApp) getApplicationContext()).trafficCams;

		Util.applySharedTheme(this);

		this.setContentView(R.layout.mycameras);
		this.setResult(RESULT_CANCELED);

		lvMyCameras = (ListView) findViewById(R.id.lvMyCameras);
		lvMyCameras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent trafficCamerasIntent = new Intent(getBaseContext(), TrafficCamsViewerActivity.class);
				// The extra is passed as the row's CharSequence, not as a String.
				trafficCamerasIntent.putExtra("CameraName", ((TextView) view).getText());
				startActivityForResult(trafficCamerasIntent, DISPLAY_CAMERAS);
			}
		});

		// set the button for adding a new camera
		tvAddCamera = (TextView) findViewById(R.id.tvAddCamera);
		tvAddCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent allCamerasIntent = new Intent(getBaseContext(), AllTrafficCamsActivity.class);
				startActivity(allCamerasIntent);
			}
		});

		// This runs once per creation, so the list is restored before onStart first binds it.
		doSetup();

	}

	private int doSetup() {
		int i;

		// The value returned by restoreMyCameraList is passed back, but onCreate discards it.
		i = CameraCondition.restoreMyCameraList(getSharedPreferences("CalRoadReport", Activity.MODE_PRIVATE));
		return i;
	}

	/** Called when the activity is becoming visible to the user. */
	@Override
	public void onStart() {
		super.onStart();

		// The adapter wraps the handler's own list and is rebuilt on every onStart. The rows and
		// the prompt below therefore reflect the list as it stands each time the screen returns.
		ArrayAdapter<String> myAA = new ArrayAdapter<String>(getBaseContext(), R.layout.mycameras_list_item, CameraCondition.myCameras);
		lvMyCameras.setAdapter(myAA);
		
		// The add prompt shows only when the saved list is empty.
		if (CameraCondition.myCameras.size() > 0) {
			tvAddCamera.setVisibility(View.INVISIBLE);
		}
		else {
			tvAddCamera.setVisibility(View.VISIBLE);
		}

	}

	/** Called when the activity will start interacting with the user. */
	@Override
	public synchronized void onResume() {
		super.onResume();
	}

	/** The final call you receive before your activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Create and add new menu items.
		MenuItem item;
		
		item = menu.add(0, ALL_CAMERAS_ID, 0, "All Traffic Cameras");
		item.setShortcut('0', 'a').setIcon(R.drawable.my_menu_all);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After the menu item is handled, the call still reaches super and its result is returned.
		switch (item.getItemId()) {
			case ALL_CAMERAS_ID:
				Intent allCamerasIntent = new Intent(getBaseContext(), AllTrafficCamsActivity.class);
				startActivity(allCamerasIntent);
				break;
			default: // fall through for the rest
		}
		return super.onOptionsItemSelected(item);
	}

}
