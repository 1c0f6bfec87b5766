/*
 * Shows the details of one traffic incident whose URL comes in the launching intent. The text is
 * fetched on a background thread and handed to a Handler that updates the views. onCreate starts
 * the first fetch. The Refresh menu item starts another only when the previous thread has
 * finished, and it sets notify so a successful result shows a toast. The handler either reports a
 * connection error or shows the text scaled by a size preference. An ad view loads in onResume and
 * stops in onPause.
 */
package com.teldarix.calroadreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

public class TrafficIncidentDetailsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.applySharedTheme(this);

		setContentView(R.layout.incidentinfo);
		setResult(RESULT_CANCELED);

		// The incidents handler is shared through the application object.
		trafficIncidents = ((MyApp)getApplicationContext()).trafficIncidents;

		// The launching intent must carry an "incidentURL" extra.
		incidentURL = getIntent().getExtras().getString("incidentURL");

		tvIncidentDetail = (TextView)findViewById(R.id.txtIncidentDetail);
		
		adView = Util.createAd(this, (LinearLayout)findViewById(R.id.incidentInfoAds));

		// Built without notify, so the first load shows no "Refreshed!" toast.
		updateDetailsThread = new UpdateDetailsThread(updateDetailsHandler);
		updateDetailsThread.start();
	}

	private int refreshInfo() {
		try {
			// The isAlive check keeps fetches from overlapping, so a refresh while one is running
			// does nothing. Exceptions are swallowed, and the result is always 0.
			if (updateDetailsThread.isAlive() == false) {
				updateDetailsThread = new UpdateDetailsThread(updateDetailsHandler,true);
				updateDetailsThread.start();
			}
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.loadAd(adView);
	}

	@Override
	public synchronized void onPause() {
		super.onPause();

		Util.stopAd(adView);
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
			refreshInfo();
			break;

		case SHARE_ID:
			final String subject = "Watch out for this traffic incident";
			final String body = tvIncidentDetail.getText().toString();

			final Intent intent = new Intent(Intent.ACTION_SEND);

			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(Intent.createChooser(intent, "Send incident details via:"));
						
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs where the views may be changed.
	 */
	final Handler updateDetailsHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String info = msg.getData().getString("info");
				boolean notify  = msg.getData().getBoolean("notify",false);

				// Empty text is treated as a failed connection. A missing "info" would throw and
				// be swallowed by the catch below, leaving the view unchanged.
				if (info.length() <= 0) {
					CharSequence errMsg = "Check internet connection.";
					new AlertDialog.Builder(TrafficIncidentDetailsActivity.this)
					.setTitle("Error!")
					.setMessage("Failed to connect.\n" + errMsg)
					.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
					tvIncidentDetail.setText("Connection error. Hit Menu->Refresh to try again.");
				} else {
					tvIncidentDetail.setText(info);
					
					// The preference is stored as a string such as "1.5" and parsed as a float; it
					// defaults to "1", which means no scaling.
					float textSizeScaler = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("prefDetailTextSize", "1"));

					// The base size is read from a freshly inflated copy of the layout, so
					// repeated refreshes do not compound. With a 20px base and a scale of 1.5, the
					// text is 30px after every refresh, not 45px after the second.
					TextView text2 = (TextView)getLayoutInflater().inflate(R.layout.incidentinfo, null).findViewById(R.id.txtIncidentDetail);

					tvIncidentDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, text2.getTextSize() * textSizeScaler);

					// Only fetches started from the Refresh menu item carry notify = true.
					if (notify) {
						Toast.makeText(getBaseContext(), "Refreshed!", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Each instance runs once; refreshInfo creates a new one for every refresh.
	 */
	private class UpdateDetailsThread extends Thread {
		Handler mHandler;
		boolean notify = false;

		UpdateDetailsThread (Handler h) {
			mHandler = h;
		}
		
		UpdateDetailsThread (Handler h, boolean doNotify) {
			mHandler = h;
			notify = doNotify;
		}
		
		/**
		 * The fetch runs on this thread, and the result and notify flag are passed back in a
		 * Bundle. If an exception is thrown, no message is sent, so the screen keeps its previous
		 * text.
		 */
		public void run() {
			try {
				String info = trafficIncidents.getIncidentInfo(incidentURL);
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("info", info);
				b.putBoolean("notify", notify);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}

	// Debugging
	private static final String TAG = "TrafficIncidentsDetailsActivity";
	private static final boolean D = false;

	/**
	 * Item ids count up from Menu.FIRST, and only REFRESH_ID and SHARE_ID are added to the menu.
	 */
	private static final int REFRESH_ID = Menu.FIRST;
	private static final int OPTIONS_ID = Menu.FIRST + 1;
	private static final int SHARE_ID = Menu.FIRST + 2;

	/**
	 * Set in onCreate before refreshInfo can run.
	 */
	UpdateDetailsThread updateDetailsThread = null;

	private   TrafficIncidentsDataHandler trafficIncidents;
	private   TextView tvIncidentDetail;
	private   AdView adView;
	private   String incidentURL = "";
}
