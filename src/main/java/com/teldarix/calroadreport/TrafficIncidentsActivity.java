/*
 * Shows California traffic incidents for one selectable area, using the shared data handler held
 * by the application object. On creation it picks the starting area from intent extras, saved
 * preferences or the device's last network location. The spinner, menu and area chooser all end in
 * setLocation or updateList. updateList runs the refresh on a background thread, and a main-thread
 * Handler then shows the outcome and rebuilds the list. The arrays Locations, LocationCode and
 * LocationCoords are read as parallel arrays: one index names, codes and locates the same area.
 */
package com.teldarix.calroadreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TrafficIncidentsActivity extends Activity
{
	static private final boolean D = false;
	static private final String TAG = "TrafficIncidentsActivity";
	/**
	 * Static reference to the application's incident data. incidentArea, incidents and
	 * incidentsURL on it are read and written by the UI code and by the refresh thread.
	 */
	static public TrafficIncidentsDataHandler myDataHandler;
	
	private final static int REFRESH_ID = Menu.FIRST;
    private final static int DISPLAY_TRAFFIC_INFO = 1;
	/**
	 * Set to REFRESH_ID+2, so the two menu ids can never collide.
	 */
	private final static int LOCATION_ID = REFRESH_ID+2;
	
	private ListItemsAdapter adapter = null;
	/**
	 * Multiplier for list text size, read from the prefListTextSize preference each time the list
	 * is rebuilt.
	 */
	private float listTextSizeScaler = 1;
	/**
	 * While true, the next spinner selection callback only clears this flag and does not refresh.
	 * This keeps the spinner's initial selection from starting a download.
	 */
	private boolean firstTimeSelected = true;
	/**
	 * True when the area arrived in the launching intent, which stops onPause from storing that
	 * area as the user's saved choice.
	 */
	private boolean gotPassedArea = false;
	private Spinner spIncidentArea;
	private TextView tvNoIncidents;
	private ListView myLV;
	
	ProgressDialog updateListProgressDialog;
	UpdateListThread updateListThread;
	
	/**
	 * Created on the UI thread, so messages from UpdateListThread are handled there and may touch
	 * dialogs and views.
	 */
	final Handler updateListhandler = new Handler() {
		public void handleMessage(Message msg) {
			try
			{
				// A retVal of -10 means the refresh threw. Any other negative value counts as a
				// connection failure, and a value of zero or more is the incident count.
				int iResult = msg.getData().getInt("retVal");
				
				if (updateListProgressDialog.isShowing()) {
					updateListProgressDialog.dismiss();
				}
				
				if (iResult == -10) {
					TextView alertMessage = (TextView) new AlertDialog.Builder(TrafficIncidentsActivity.this)
					.setTitle("Error!")
					.setMessage(Html.fromHtml("It looks like CHP has changed their website.. again. We are probably busy updating our app as you read this. Feel free to head over to <a href=\"https://app-support.example/status\">https://app-support.example/status</a> to find out what's going on. Thanks!"))
					.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.show()
					.findViewById(android.R.id.message);
					// The message view is fetched after show() so the HTML link inside it can be
					// tapped.
					alertMessage.setMovementMethod(LinkMovementMethod.getInstance());
				} else if (iResult < 0) {
					new AlertDialog.Builder(TrafficIncidentsActivity.this)
					.setTitle("Error!")
					.setMessage("Failed to connect.\nCheck internet connection.")
					.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.show();
				} else {
					Toast.makeText(getBaseContext(), "Found "+iResult+" incidents", Toast.LENGTH_SHORT).show();
				}
				
				// Runs for every outcome, so after an error the list still shows whatever the
				// handler holds, or the empty-list prompt.
				doShowList();
			}catch (Exception e){}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// Apply UI Theme before setting the content view
    	Util.applySharedTheme(this);

        setContentView(R.layout.trafficincidents);
        
        // The default result for a caller that started this screen for a result.
        setResult(RESULT_CANCELED);
        
        myDataHandler = ((MyApp) this.getApplicationContext()).trafficIncidents;
        
        spIncidentArea = (Spinner) findViewById(R.id.spIncidentArea);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.Locations, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spIncidentArea.setAdapter(adapter);
        spIncidentArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	if (!firstTimeSelected) {
            		// The spinner position indexes LocationCode, so the name shown and the code
            		// stored stay matched.
            		myDataHandler.incidentArea = getResources().getStringArray(R.array.LocationCode)[pos].toString();
        			updateList();
            	}else {
            		firstTimeSelected = false;
            	}
            }
            public void onNothingSelected(AdapterView<?> parent) {
              // Do nothing.
            }
        });
        
        tvNoIncidents = (TextView) findViewById(R.id.tvNoIncidents);
        tvNoIncidents.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v) 
        	{
        		// Tapping the empty-list message starts a manual refresh.
        		updateList();
        	}
        });
        
        myLV = (ListView) findViewById(R.id.lvTrafficIncidents);
		myLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				Intent myintent = new Intent(getBaseContext(), TrafficIncidentDetailsActivity.class);
				// incidentsURL is read at the same index as incidents, which the list rows
				// display.
				myintent.putExtra("incidentURL", myDataHandler.incidentsURL.get(position));
				startActivityForResult(myintent, DISPLAY_TRAFFIC_INFO);
			}
		});
		
		Bundle extras = getIntent().getExtras();
		
		if (extras == null) {
			doSetup();
		} else {
			String incidentArea = extras.getString("incidentArea");
			// A passed area is applied with a forced refresh and skips all preference and location
			// logic.
			if (incidentArea != null) {
				gotPassedArea = true;
				myDataHandler.incidentArea = incidentArea;
				firstTimeSelected = false;
				setLocation(true);
			} else {
				doSetup();
			}
		}
    }
    
    /**
     * The prefTrafficIncidentDefault preference picks the mode. "list" opens the distance chooser,
     * and "close" takes the nearest area. "same" keeps the previous area unless the nearest one
     * differs, then asks. The default "prev" reuses the saved area, or falls back to the chooser
     * when none was stored.
     */
    private void doSetup() {
		// determine which area to display at startup
		boolean gotPrevious = false;
		// A return of 0 from restoreAreaPreferences is taken to mean a saved area was loaded into
		// incidentArea.
		if ((myDataHandler.restoreAreaPreferences(getSharedPreferences("CalRoadReport", 0)) == 0)) {
			gotPrevious = true;
		}
		// The spinner is synced to the current area first, before firstTimeSelected is cleared, so
		// this call does not refresh.
		setLocation(false);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String locationDefault = prefs.getString("prefTrafficIncidentDefault", "prev");
		
		if (locationDefault.equals("list")) {
			// If the chooser cannot be shown (no network provider or no fix), the current area is
			// refreshed at once.
			if (!getDetectLocation()) {
				firstTimeSelected = false;
				setLocation(true);
			}
		} else if (locationDefault.equals("close") || locationDefault.equals("same")) {
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// If the provider is off or has no last fix, "close" and "same" do nothing more than
			// the sync above.
			if( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					String[] locationCoords = getResources().getStringArray(R.array.LocationCoords);
					// -1 marks "no distance yet", so the first area is always taken before later
					// ones are compared.
					float minDist = -1;
					int minDistPos = 0;
					for (int i = 0; i < locationCoords.length; i++) {
						String[] tParse = locationCoords[i].split(",");
						Location tLoc = new Location("");
						tLoc.setLatitude(Double.parseDouble(tParse[0]));
						tLoc.setLongitude(Double.parseDouble(tParse[1]));
						float curDist = location.distanceTo(tLoc);
						if (minDist < 0 || curDist < minDist) {
							minDist = curDist;
							minDistPos = i;
						}
					}
					String lCode = getResources().getStringArray(R.array.LocationCode)[minDistPos].toString();
					// Example: the saved area is A and the nearest is B, so the chooser opens. If
					// the nearest is A, the else branch stores A again and refreshes only if the
					// spinner moves.
					if (locationDefault.equals("same") && !myDataHandler.incidentArea.equals(lCode)) {
						// we have detected a new area different from the last area we used...
						// since they want the same area, we should refresh this list, but first
						// ask if they want to use the new detected location
						if (!getDetectLocation()) {
							firstTimeSelected = false;
							setLocation(true);	
						}
					}else {
						myDataHandler.incidentArea = lCode;
						firstTimeSelected = false;
						setLocation(false);
					}
				}
			}
		} else if (!gotPrevious) {
			if (!getDetectLocation()) {
				firstTimeSelected = false;
				setLocation(true);
			}
		} else {
			// prev option enabled and we got a previous location
			firstTimeSelected = false;
			setLocation(false);
		}    	
    }
    
    /**
     * Moving the spinner to a new position fires the selection listener, which does the refresh.
     * When the spinner is already there, no callback comes, so doUpdate forces the refresh here
     * instead. An area code not in LocationCode changes nothing.
     */
    private void setLocation(boolean doUpdate)
    {
		String[] locations = getResources().getStringArray(R.array.LocationCode);
		for (int i = 0; i < locations.length; i++) {
			String loc = locations[i];
			if (loc.equals(myDataHandler.incidentArea)) {
				if (spIncidentArea.getSelectedItemPosition() != i)
					spIncidentArea.setSelection(i);
				else if (doUpdate)
					// force update
					updateList();
				break;
			}
		}
    }
    
    public void onStart()
    {
    	super.onStart();
    }
    
    private void updateList() {
    	try {
    		// At most one refresh runs at a time; a request while the thread is alive is dropped.
    		if (updateListThread == null || !updateListThread.isAlive()) {
		        updateListProgressDialog = ProgressDialog.show(TrafficIncidentsActivity.this, 
		        		getResources().getStringArray(R.array.Locations)[spIncidentArea.getSelectedItemPosition()].toString()+" Incidents", 
		        		"Updating. Please wait...", true);
		        updateListThread = new UpdateListThread(updateListhandler);
		        updateListThread.start();
			}
    	}catch (Exception e) {
		}
    }
    
    public synchronized void onPause()
    {
    	super.onPause();
    	
    	// Writes incidentArea to the same "CalRoadReport" preferences file that doSetup reads
    	// from.
    	if (!gotPassedArea) {
    		myDataHandler.saveAreaPreferences(getSharedPreferences("CalRoadReport", 0));
    	}
    }
    
    public void onDestroy()
    {
    	super.onDestroy();
    	// Drops any pending result message so it is not handled after the activity is gone.
    	updateListhandler.removeCallbacksAndMessages(null);
    	if ((updateListProgressDialog != null) && updateListProgressDialog.isShowing())
    		updateListProgressDialog.dismiss();
    }
    
    /**
     * The adapter gets one placeholder object per incident only to fix the row count; the row text
     * itself is read from myDataHandler.incidents by position.
     */
    int doShowList() {
    	List<Object> Objects = new ArrayList<Object>();
    	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The preference is stored as a string, for example "1.5", which parses to 1.5f.
		listTextSizeScaler = Float.valueOf(prefs.getString("prefListTextSize","1"));
    	
		for (int i=0; i < myDataHandler.incidents.size(); i++)
        {
            Object object = new Object();
            Objects.add(object);
        }
		
		adapter = new ListItemsAdapter(Objects);
		myLV.setAdapter(adapter);
		
		if (myDataHandler.incidents.size() > 0) {
			// INVISIBLE rather than GONE keeps the message's space in the layout.
			tvNoIncidents.setVisibility(View.INVISIBLE);
		} else {
			tvNoIncidents.setVisibility(View.VISIBLE);
		}
    	
		return 0;
    }
    
    /**
     * Returns true only when the area chooser dialog was shown. Callers use false to fall back to
     * refreshing the current area, and a toast says whether the provider is disabled or has no
     * fix.
     */
    private boolean getDetectLocation() {
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		boolean retVal = false;
		if( locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				final ProgressDialog dialog = ProgressDialog.show(TrafficIncidentsActivity.this, "", "Calculating Location...", true);
				final String[] locationName = getResources().getStringArray(R.array.Locations);
				final String[] locationCoords = getResources().getStringArray(R.array.LocationCoords);
				final String[] locationCode = getResources().getStringArray(R.array.LocationCode);
				
				List<LocationListItem> locList = new ArrayList<LocationListItem>();
				final DecimalFormat df = new DecimalFormat("#.00");
				
				for (int i = 0; i < locationCoords.length; i++) {
					String[] tParse = locationCoords[i].split(",");
					Location tLoc = new Location("");
					tLoc.setLatitude(Double.parseDouble(tParse[0]));
					tLoc.setLongitude(Double.parseDouble(tParse[1]));
					// distanceTo gives meters; the factor turns them into miles. For example,
					// 10000 m becomes about 6.21, shown as "6.21 miles" by the "#.00" format.
					float curDist = (float) (location.distanceTo(tLoc) * 0.000621371192);
					locList.add(new LocationListItem(curDist, locationCode[i], locationName[i]+"\n("+df.format(curDist)+" miles)"));
				}
				
				final ArrayAdapter<LocationListItem> locAdapter =
					new ArrayAdapter<LocationListItem>(getBaseContext(), android.R.layout.select_dialog_singlechoice, locList);
				// Sorting by distance puts the nearest area first in the chooser.
				locAdapter.sort(new Comparator<LocationListItem>() {
					public int compare(LocationListItem object1, LocationListItem object2) {
						return Float.compare(object1.distance, object2.distance);
					}
				});
				int curLocPos = -1;
				
				dialog.dismiss();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Select An Area:");
				// With -1 no item starts checked. A pick stores that item's code and forces a
				// refresh through setLocation(true).
				builder.setSingleChoiceItems(locAdapter, curLocPos, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	myDataHandler.incidentArea = locAdapter.getItem(item).locCode;
				    	setLocation(true);
				        dialog.dismiss();
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
				
				retVal = true;
			} else {
				Toast.makeText(getBaseContext(), "Network provider unavailable", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getBaseContext(), "Network provider is disabled", Toast.LENGTH_SHORT).show();
		}
		return retVal;
    }
    
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	super.onCreateOptionsMenu(menu);
    	
    	// The refresh and chooser items get the shortcuts 0/r and 2/d.
    	menu.add(0, REFRESH_ID, 0, "Refresh").setShortcut('0', 'r').setIcon(R.drawable.my_menu_refresh);
    	menu.add(0, LOCATION_ID, 0, "Area By Distance").setShortcut('2', 'd').setIcon(R.drawable.my_menu_all);
    	
    	return true;
	}
    
    public boolean onOptionsItemSelected(MenuItem item)
	{
    	switch (item.getItemId()) {
    		case REFRESH_ID:
    			updateList();
    			break;
    		case LOCATION_ID:
    			getDetectLocation();
    			break;
    	}
    	return super.onOptionsItemSelected(item);
	}
    
	/**
	 * Runs the refresh off the UI thread and reports its int result to the handler in a Bundle
	 * under "retVal".
	 */
	private class UpdateListThread extends Thread
	{
		Handler mHandler;
		
		UpdateListThread(Handler h) {
			mHandler = h;
		}
	
		public void run() {
			try
			{
				int retVal;
				try {
					// The area is read here, when the thread runs, not when it was started.
					retVal = myDataHandler.refreshIncidents(myDataHandler.incidentArea);
				} catch (Exception e) {
					// A refresh that throws reports a parse failure.
					retVal = -10;
				}
				
				Message msg = mHandler.obtainMessage();

				Bundle b = new Bundle();
				b.putInt("retVal", retVal);
				msg.setData(b);

				mHandler.sendMessage(msg);
			}catch (Exception e){}
		}
	}
    
    // ///////////////////////////////////////////////
    //
    // ListItemsAdapter
    //
    // ///////////////////////////////////////////////
	private class ListItemsAdapter extends ArrayAdapter<Object>
    {
        public ListItemsAdapter(List<Object> Objects)
        {
        	super(TrafficIncidentsActivity.this, android.R.layout.simple_list_item_1, Objects);
        }

        /**
         * Each row is inflated fresh, so the scaling below always starts from the layout's own
         * text size rather than compounding on a reused view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
			final LayoutInflater inflater = getLayoutInflater();
			final View view = inflater.inflate(R.layout.incidents_list_item, null);
			final ViewHolder holder = new ViewHolder();

			holder.text = (TextView) view.findViewById(R.id.text);

			view.setTag(holder);
			
			// Relies on incidents still having at least position+1 entries when the row is drawn.
			holder.text.setText(myDataHandler.incidents.get(position));
			// Example: a 20px layout size with a scaler of 1.5 gives 30px.
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.text.getTextSize()*listTextSizeScaler);

            return view;
        }

        private class ViewHolder
        {
            TextView text;
        }
    }
	
	/**
	 * One row of the area chooser: its distance in miles for sorting, its area code, and its
	 * display title.
	 */
	public class LocationListItem {
		public float distance = 0;
		public String locCode = "";
		public String title = "";
		
		public LocationListItem(float distance, String locCode, String title) {
			this.distance = distance;
			this.locCode = locCode;
			this.title = title;
		}
		
		/**
		 * ArrayAdapter shows each item's toString(), so the chooser rows show the name and
		 * distance text.
		 */
		public String toString() {
			return title;
		}
	}
}
