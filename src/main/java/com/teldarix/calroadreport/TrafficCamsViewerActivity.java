/*
 * Shows one camera's text information, fetched through the TrafficCamsDataHandler held by the
 * application object, and lets the user star or unstar the camera. While the screen is open, the
 * star is only a local flag. onPause applies the flag to the handler's own list and writes the
 * list to the "CalRoadReport" preferences only when that changed it. The menu can refresh the text
 * or share it through a chooser.
 */
package com.teldarix.calroadreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class TrafficCamsViewerActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler belongs to the application, so list changes made here are seen by any other
		// screen that uses it.
		cameraCondition = ((MyApp) getApplicationContext()).trafficCams;

		Util.applySharedTheme(this);
		
		setContentView(R.layout.hwyinfo);
		setResult(RESULT_CANCELED);

		// The launching intent must carry a "CameraName" extra.
		CameraName = getIntent().getExtras().getString("CameraName");

		// The star's starting state reflects whether the camera is already in the user's list.
		if (cameraCondition.myCameras.contains(CameraName)) {
			inMyCameraList = true;
		}
		
		tvCameraInfo = (TextView)findViewById(R.id.txtHighwayInfo);
		ivStar = (ImageView)findViewById(R.id.ivStar);

		if (inMyCameraList) {
			ivStar.setImageResource(R.drawable.star_pressed);
		} else {
			ivStar.setImageResource(R.drawable.star_normal);
		}

		ivStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ivStar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch (View v, MotionEvent event) {
				
				// Touch-down shows the focused star. Touch-up shows the new state's image and
				// flips the flag. Returning false leaves the event to the view's own handling,
				// which includes the click listener.
				switch (event.getAction()) {
					case(MotionEvent.ACTION_DOWN): //press down
						ivStar.setImageResource(R.drawable.star_focused);
						break;
						
					case(MotionEvent.ACTION_UP): //up
						if (inMyCameraList) {
							ivStar.setImageResource(R.drawable.star_normal);
						} else {
							ivStar.setImageResource(R.drawable.star_pressed);
						}
						inMyCameraList = !inMyCameraList;
						break;
					default:
				}
				return false;
			}
		});

		refreshInfo();	
	}

	/**
	 * Returns -1 and shows a toast when the fetched text is empty, which is what getCameraInfo
	 * returns on failure; otherwise returns 0.
	 */
	private int refreshInfo() {
		int retVal = 0;

		tvCameraInfo.setText(cameraCondition.getCameraInfo(CameraName));

		if (tvCameraInfo.length() == 0) {
			Toast.makeText(getBaseContext(), "Connection Error", Toast.LENGTH_SHORT).show();
			retVal = -1;
		}

		return retVal;
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		boolean retVal;

		if (inMyCameraList) {
			retVal = cameraCondition.addCamera(CameraName);
		} else {
			retVal = cameraCondition.removeCamera(CameraName);
		}
		if (retVal) {
			cameraCondition.saveMyCameraList(getSharedPreferences("CalRoadReport", 0));	
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// menu handlers
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, REFRESH_ID, 0, "Refresh").setShortcut('0', 'a').setIcon(R.drawable.my_menu_refresh);
		menu.add(0, SHARE_ID, 0, "Share").setShortcut('1', 'x').setIcon(R.drawable.my_menu_share);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case REFRESH_ID:
			if (refreshInfo() == 0) {
				Toast.makeText(getBaseContext(), "Refreshed!", Toast.LENGTH_SHORT).show();
			}
			break;

		case SHARE_ID:
			// The shared body is whatever text is shown, which may be empty after a failed fetch.
			final String subject = "Current conditions for " + CameraName;
			final String body = tvCameraInfo.getText().toString();

			final Intent intent = new Intent(Intent.ACTION_SEND);

			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(Intent.createChooser(intent, "Send Camera info via:"));
			break;
		}

		// The superclass result is returned for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	
	// Debugging
	private static final String TAG = "CameraInfoActivity";
	private static final boolean D = false;
	/**
	 * Item ids count up from Menu.FIRST. The items added in onCreateOptionsMenu use REFRESH_ID and
	 * SHARE_ID.
	 */
	private static final int REFRESH_ID = Menu.FIRST;
	private static final int OPTIONS_ID = Menu.FIRST + 1;
	private static final int SHARE_ID = Menu.FIRST + 2;

	private   String CameraName = "";

	private   TextView       	   tvCameraInfo;
	private   ImageView      	   ivStar;
	/**
	 * Holds the pending star state until onPause applies it.
	 */
	private   boolean              inMyCameraList = false;
	
	private   TrafficCamsDataHandler cameraCondition;
}
