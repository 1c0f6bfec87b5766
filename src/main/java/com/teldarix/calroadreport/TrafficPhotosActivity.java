/*
 * Shows traffic camera locations as tappable markers on a map, with an optional second marker set
 * and the user's position. onCreate restores zoom, center and follow mode from the
 * application-level data handler, builds the overlays, shows the last network fix, and starts a
 * background task that fills the overlays. Its onPostExecute then puts the photo overlay at index
 * 0 and, if wanted, the travel overlay at index 1. Location updates are requested in onResume and
 * removed in onPause, and followOn decides whether each new fix re-centers the map. onDestroy
 * writes the map state back to the data handler so the next instance starts where this one left
 * off.
 */
package com.teldarix.calroadreport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class TrafficPhotosActivity extends MapActivity {
	// Menu Control Constants
	private static final int TRAVEL_ID = Menu.FIRST;
	private static final int CHANGEVIEW_ID = Menu.FIRST + 1;
	private static final int TRAFFIC_ID = Menu.FIRST + 2;

	/**
	 * Name of the private preferences file that keeps travel overlay visibility across sessions;
	 * the viewer activity opens the same file for its saved photo list.
	 */
	private static final String PREFS_NAME = "CalRoadReport";

	private MapView mapView;
	private MapController mapController;
	private TrafficPhotosOverlay photosOverlay;
	private TravelPhotosOverlay travelOverlay;
	
	TrafficPhotosDataHandler myDataHandler;
	
	private LocationManager locationManager;
	private MyPositionOverlay posOverlay;
	private Location currentLocation;
	
	/**
	 * When true, each new fix animates the map to the user and the locate button shows image level
	 * 1; replaced in onCreate by the value saved in the data handler.
	 */
	private boolean followOn = true;
	/**
	 * Read from the prefTrafficSnapshotGPS setting in onCreate and again in every onResume, so a
	 * change made in Settings applies when the activity returns.
	 */
	private boolean doGPS = true;
	/**
	 * Tracks whether travelOverlay is in the map's overlay list; saved in onPause and OR-ed with
	 * the stored value when startup finishes.
	 */
	private boolean travelPointsShown = false;
	
	private ImageButton btnLocate;
	
	/**
	 * Map center captured on ACTION_DOWN and compared on ACTION_MOVE to tell a real pan from a
	 * touch that left the map in place.
	 */
	private GeoPoint oldMapCenter;

	/**
	 * Set once onCreate launches the loading task.
	 */
	AsyncTask<Void, Void, Integer> startupTask;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * The map handles the touch first, so by the time a move is checked the center has already
	 * shifted. Following stops only if that center differs from the one seen at touch-down; a move
	 * that leaves the center unchanged keeps following on. With no recorded down, any move stops
	 * following.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retVal = super.dispatchTouchEvent(ev);
		
		if (followOn) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				GeoPoint curMapCenter = mapView.getMapCenter();
				if (oldMapCenter == null || !oldMapCenter.equals(curMapCenter)) {
					stopFollow();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				oldMapCenter = mapView.getMapCenter();
			}
		}
		return retVal;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		Util.applySharedTheme(this);
		setContentView(R.layout.trafficphotosmain);
		setResult(RESULT_CANCELED);
		
		myDataHandler = ((MyApp)getApplicationContext()).trafficPhotos;
		
		btnLocate = (ImageButton) findViewById(R.id.btnLocate);
		btnLocate.setImageLevel(0);
		btnLocate.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With tracking on, the button toggles follow mode. With it off there are no live
				// updates, so the button does a one-shot jump to the last network fix and leaves
				// followOn unchanged.
				if (doGPS) {
					if (followOn) {
						stopFollow();
					} else {
						startFollow();
					}
				} else {
					try {
						if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
							currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (currentLocation != null) {
								mapController.animateTo(getPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
							}
						}
					} catch (IllegalArgumentException iae) {
					} catch (SecurityException se) {
					}
				}
			}
		});

		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);
		mapView.setStreetView(true);
			
		mapController = mapView.getController();
		// Restores the view saved by the previous instance's onDestroy.
		mapController.setZoom(myDataHandler.zoomLevel);
		mapController.setCenter(myDataHandler.centerPoint);
		followOn = myDataHandler.followOn;
		
		Drawable photoMarker = this.getResources().getDrawable(R.drawable.ic_marker_cam_blue);
		// Tapping a camera marker opens the viewer; the item's snippet carries the image URL and
		// its title is passed as photoTitle.
		photosOverlay = new TrafficPhotosOverlay(photoMarker, this) {
			@Override 
			protected boolean onTap(int i) {
				OverlayItem item = mOverlays.get(i);
				
				Intent myIntent = new Intent(TrafficPhotosActivity.this, TrafficPhotosViewerActivity.class);
				myIntent.putExtra("photoURL", item.getSnippet());
				myIntent.putExtra("photoTitle", item.getTitle());
				TrafficPhotosActivity.this.startActivity(myIntent);
				return true;
			}			
		};
		
		Drawable travelMarker = this.getResources().getDrawable(R.drawable.ic_marker_cam_green);
		// Same tap handling as the photo overlay, for the green markers.
		travelOverlay = new TravelPhotosOverlay(travelMarker, this) {
			@Override 
			protected boolean onTap(int i) {
				OverlayItem item = mOverlays.get(i);
				
				Intent myIntent = new Intent(TrafficPhotosActivity.this, TrafficPhotosViewerActivity.class);
				myIntent.putExtra("photoURL", item.getSnippet());
				myIntent.putExtra("photoTitle", item.getTitle());
				TrafficPhotosActivity.this.startActivity(myIntent);
				return true;
			}
		};
		
		// ---use the LocationManager class to obtain locations data---
		posOverlay = new MyPositionOverlay(this, mapView);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		doGPS = settingsPrefs.getBoolean("prefTrafficSnapshotGPS", true);
		try {
			if (doGPS) {
				// Warns at startup when neither provider is on; the dialog only informs, and the
				// activity continues without a position.
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("You don't have network or GPS location providers enabled. This application will not be able to show your current location. This feature can be disabled in the Settings.")
					       .setCancelable(true)
					       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                	   dialog.cancel();
			                   }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			
			// Seeds the position from the last network fix so the marker can show before any live
			// update arrives; this runs whether or not tracking is on in settings.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (currentLocation != null) {
					posOverlay.setLocation(currentLocation);
					// The contains check keeps the position overlay from being added twice, since
					// the location listener adds it too.
					if (!mapView.getOverlays().contains(posOverlay)) {
						mapView.getOverlays().add(posOverlay);
						if (followOn) {
							btnLocate.setImageLevel(1);
						}
					}

					mapView.postInvalidate();
					if (followOn) {
						// While following, zoom 12 around the user replaces the restored zoom.
						mapController.setZoom(12);
						mapController.animateTo(getPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
					}
				}
			}
		} catch (IllegalArgumentException iae) {
		} catch (SecurityException se) {
		}

		if (startupTask == null) {
			setProgressBarIndeterminateVisibility(true);
			setTitle("Loading Snapshots...");
			startupTask = new StartupTask().execute();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Registers for location each time the activity becomes visible: GPS every 5000 ms with no
	 * minimum distance if enabled, otherwise the network provider every 30000 ms and 10 m. With
	 * tracking off, following stops and the position marker is removed.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();

		SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		doGPS = settingsPrefs.getBoolean("prefTrafficSnapshotGPS", true);
		if (doGPS) {
			// A new listener on each resume; onPause removes the one held in locationHandler.
			locationHandler = new GeoUpdateHandler();
			try {
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationHandler);
				} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 10, locationHandler);
				}
			} catch (IllegalArgumentException iae) {
			} catch (SecurityException se) {
			}
		} else {
			if (followOn) {
				stopFollow();
			}
			if (mapView.getOverlays().contains(posOverlay)) {
				mapView.getOverlays().remove(posOverlay);
			}
		}
	}

	@Override
	public synchronized void onPause() {
		// locationHandler stays null until tracking has been on during some onResume.
		if(locationHandler != null) {
			locationManager.removeUpdates(locationHandler);
		}
		
		// Persists the travel overlay state for StartupTask to read on the next creation.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("travelPointsShown", travelPointsShown);
		editor.commit();
		
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The data handler lives on the application object and outlives this activity, which is
		// what lets onCreate restore this state.
		myDataHandler.zoomLevel = mapView.getZoomLevel();
		myDataHandler.centerPoint = mapView.getMapCenter();
		myDataHandler.followOn = followOn;

		super.onDestroy();
	}
	
	/**
	 * GeoPoint takes integer microdegrees: latitude 37.7749 becomes 37774900. The cast truncates
	 * toward zero.
	 */
	private GeoPoint getPoint(double lat, double lon) {
		return(new GeoPoint((int)(lat*1000000.0), (int)(lon*1000000.0)));
	}
	
	/**
	 * Receives fixes from the provider chosen in onResume, moves the position marker, adds it to
	 * the map on the first fix, and re-centers only while following.
	 */
	public class GeoUpdateHandler implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {    
			GeoPoint tPoint = getPoint(location.getLatitude(), location.getLongitude());

			posOverlay.setLocation(location);
			if (!mapView.getOverlays().contains(posOverlay)) {
				mapView.getOverlays().add(posOverlay);
				if (followOn) {
					btnLocate.setImageLevel(1);
				}
			}
			currentLocation = location;

			mapView.postInvalidate();
			if (followOn) {
				mapController.animateTo(tPoint);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Only GPS changes are announced; network provider changes pass silently.
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				Toast.makeText(getBaseContext(), "GPS Disabled", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (provider.equals(LocationManager.GPS_PROVIDER)) {
				Toast.makeText(getBaseContext(), "GPS Enabled", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	private GeoUpdateHandler locationHandler;
	
	/**
	 * Following turns on even with no known position; the button and map only change once a
	 * position exists.
	 */
	private void startFollow() {
		followOn = true;
		if (currentLocation != null) {
			btnLocate.setImageLevel(1);
			mapController.animateTo(getPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
		}
	}
	
	private void stopFollow() {
		followOn = false;
		btnLocate.setImageLevel(0);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
    	menu.clear();
    	
    	if (travelPointsShown) {
    		menu.add(Menu.NONE, TRAVEL_ID, Menu.NONE, "Hide Travel Destinations").setShortcut('0', 'x').setIcon(R.drawable.my_menu_travel);
    	} else {
    		menu.add(Menu.NONE, TRAVEL_ID, Menu.NONE, "Show Travel Destinations").setShortcut('0', 'x').setIcon(R.drawable.my_menu_travel);
    	}
    	if (mapView.isSatellite()) {
    		menu.add(Menu.NONE, CHANGEVIEW_ID, Menu.NONE, "Map View").setShortcut('1', 'v').setIcon(R.drawable.my_menu_all);
    	} else {
    		menu.add(Menu.NONE, CHANGEVIEW_ID, Menu.NONE, "Satellite View").setShortcut('1', 'v').setIcon(R.drawable.my_menu_all);
    	}
		if (mapView.isTraffic()) {
			menu.add(Menu.NONE, TRAFFIC_ID, Menu.NONE, "Hide Traffic").setShortcut('2', 't').setIcon(R.drawable.my_menu_traffic);
		} else {
			menu.add(Menu.NONE, TRAFFIC_ID, Menu.NONE, "Show Traffic").setShortcut('2', 't').setIcon(R.drawable.my_menu_traffic);
		}

    	return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case TRAVEL_ID:
			if (travelPointsShown) {
				mapView.getOverlays().remove(travelOverlay);
				mapView.postInvalidate();
				travelPointsShown = false;
			} else {
				// Index 1 puts travel markers right above the photo overlay at index 0 and below
				// overlays added later. add(1, ...) needs at least one overlay already in the
				// list.
				// Until the photo overlay is added the list may be empty; then it goes in at index 0.
				mapView.getOverlays().add(Math.min(1, mapView.getOverlays().size()), travelOverlay);
				mapView.postInvalidate();
				travelPointsShown = true;
			}
			break;
    	case CHANGEVIEW_ID:
    		if (mapView.isSatellite()) {
    			mapView.setSatellite(false);
    		} else {
    			mapView.setSatellite(true);
    		}
    		break;
		case TRAFFIC_ID:
			if (mapView.isTraffic()) {
				mapView.setTraffic(false);
			} else {
				mapView.setTraffic(true);
			}
			break;
		}
    	
    	return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Loads both overlays from the data handler off the UI thread; the result is always 0 and is
	 * not read.
	 */
	private class StartupTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... unused) {
			Integer retVal = 0;
			try {
				photosOverlay.setOverlays(myDataHandler.photoPoints);
				travelOverlay.setOverlays(myDataHandler.travelPoints);
			} catch (Exception e) {}
			
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer result) {
			setTitle(R.string.app_name);
			// Index 0 draws the photo markers beneath the position and travel overlays.
			mapView.getOverlays().add(0, photosOverlay);
			
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			// The OR keeps a show made from the menu while loading; otherwise the state saved in
			// onPause is restored.
			travelPointsShown = travelPointsShown || settings.getBoolean("travelPointsShown", false);
			// Skips the add when the menu already inserted the overlay during loading; index 1 is
			// valid because the photo overlay was just inserted.
			if (travelPointsShown && !mapView.getOverlays().contains(travelOverlay)) {
				mapView.getOverlays().add(1, travelOverlay);
			}
			mapView.postInvalidate();
			setProgressBarIndeterminateVisibility(false);
		}
	}
}
