/*
 * Shows every highway held by the shared highway data handler in a searchable list and opens a
 * detail screen for the tapped one. onCreate starts a worker thread that refreshes the highway
 * list while a progress dialog covers the screen. The thread posts its result to a Handler bound
 * to the main thread. That Handler dismisses the dialog, reports the count or an error, rebuilds
 * the list and reapplies any search text already typed. The updated flag blocks filtering until a
 * refresh succeeds, and both the worker thread and the UI read the highway list on the application
 * object.
 */
package com.teldarix.calroadreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AllHighwayActivity extends Activity {
    ProgressDialog updateListProgressDialog;
    UpdateListThread updateListThread;

    // Intent codes
    private static final int DISPLAY_HIGHWAY_INFO = 1;
    private static final String TAG = "AllHighwayActivity";
    private static final boolean D = false;
    /**
     * Taken from the application object in onCreate, so this screen and the worker thread read the
     * same highway list.
     */
    private static HighwayDataHandler highwayDataHandler;

    private ListView lvAllHighways;
    private ListItemsAdapter adapter = null;
    private float listTextSizeScaler = 1;
    private EditText etHighwaySearch;
    private ArrayList<String> hwy_sort = new ArrayList<String>();
    /**
     * Becomes 1 only after a refresh reports a non-negative count; while it is 0, doFilter leaves
     * the list alone.
     */
    private int updated = 0;

    // Handle results of the list update
    final Handler updateListhandler = new Handler() {
    	// The Handler is created in a field initializer on the main thread, so this runs there and
    	// may touch views. retVal arrives in the message's Bundle under "retVal", as
    	// UpdateListThread puts it.
    	public void handleMessage(Message msg) {
    		int retVal = msg.getData().getInt("retVal");
    		if (updateListProgressDialog.isShowing())
    			updateListProgressDialog.dismiss();
    		// A negative count means the refresh failed. updated stays 0, so the list below shows
    		// whatever the shared list already held, and typing does not filter it.
    		if (retVal < 0) {
    			new AlertDialog.Builder(AllHighwayActivity.this)
    				.setTitle("Error!")
    				.setMessage("Failed to connect.\nCheck internet connection.")
    				.setNeutralButton("Ok",
    						new DialogInterface.OnClickListener() {						
    							public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
    		} else {
    			Toast.makeText(getBaseContext(), "Found " + retVal + " highways", Toast.LENGTH_SHORT).show();
	    		updated = 1;
    		}
    		doShowList();
            // doFilter ignored text typed while the refresh ran, so the filter is applied now over
            // the fresh list.
            if (etHighwaySearch.getText().length() > 0)
            	doFilter();
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        Util.applySharedTheme(this);
        setContentView(R.layout.allhwys);
        // The menu screen finishes itself only when a child returns its exit code, so a canceled
        // result keeps it open.
        setResult(AllHighwayActivity.RESULT_CANCELED);
        
        highwayDataHandler = ((MyApp)this.getApplicationContext()).highwayDataHandler;
        
        // Add click listener to list elements
        lvAllHighways = (ListView) findViewById(R.id.lvHighways);
        lvAllHighways.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view is cast to TextView, so every row layout used here must have a
                // TextView as its root.
                Intent highwayInfoIntent = new Intent(getBaseContext(),HighwayInfoActivity.class);
                highwayInfoIntent.putExtra("highwayName", ((TextView)view).getText());
                startActivityForResult(highwayInfoIntent,DISPLAY_HIGHWAY_INFO);
            }
          });

        // Add listener to filter EditText
        etHighwaySearch=(EditText)findViewById(R.id.etHighwaySearch);
        etHighwaySearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
               	doFilter();
			}
        });
        
        // Call update in background. Can take a few seconds
        if (updateListThread == null || !updateListThread.isAlive()) {
        	updated = 0;
        	updateListProgressDialog = ProgressDialog.show(this, "", "Updating. Please wait...", true);
        	updateListThread = new UpdateListThread(updateListhandler);
        	updateListThread.start();
        }
    }

    /**
     * Rebuilds hwy_sort from scratch on each call and swaps in a new adapter. It returns 0 when it
     * filtered and -1 when no refresh has succeeded yet.
     */
    private int doFilter() {
    	if (updated != 0) {
           	hwy_sort.clear();
           	for(int i = 0;i < highwayDataHandler.allHighways.size(); i++){
           		// Both sides drop spaces and hyphens and are lower-cased, so a search for "i 5"
           		// becomes "i5" and matches a name such as "I-5".
           		if (highwayDataHandler.allHighways.get(i)
           				.replace(" ", "")
           				.replace("-", "").toLowerCase()
           				.contains(etHighwaySearch.getText().toString()
           						.replace(" ", "")
           						.replace("-", "").toLowerCase())) {
           			hwy_sort.add(highwayDataHandler.allHighways.get(i));
           		}
           	}
           	// An empty box brings back the full list instead of the filtered copy.
           	if(etHighwaySearch.length()>0) 
           		lvAllHighways.setAdapter(new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,hwy_sort));
           	else 
           		lvAllHighways.setAdapter(new ArrayAdapter<String>(getBaseContext(),R.layout.allhwys_list_item,highwayDataHandler.allHighways));
           	return 0;
    	}
    	return -1;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Kill update thread
        if ((updateListThread != null) && updateListThread.isAlive()) {
        	updateListThread.interrupt();
        	if ((updateListProgressDialog != null) && updateListProgressDialog.isShowing())
        		updateListProgressDialog.dismiss();
        }
    }

    // Get results from HighwayInfoActivity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private int doShowList() {
    	List<Object> listItems = new ArrayList<Object>();
    	// The preference is stored as a string, so it must parse as a float. When it is unset, the
    	// default "1" leaves the text size unchanged.
    	listTextSizeScaler = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getString("prefListTextSize", "1"));
        Object object;
        // Add an element to the array for each highway
        for(int i=0;i<highwayDataHandler.allHighways.size();i++){
            // The items are placeholders that only give the adapter its count; getView reads each
            // name from the shared highway list by position.
            object = new Object();
            listItems.add(object);
        }
        adapter = new ListItemsAdapter(listItems);
        lvAllHighways.setAdapter(adapter);

        return 0;
    }

    private class ListItemsAdapter extends ArrayAdapter<Object> {
        public ListItemsAdapter(List<Object> items) {
     	   super(AllHighwayActivity.this, android.R.layout.simple_list_item_1, items);
        }
        private class ViewHolder {
            TextView text;
        }
        
        /**
         * A fresh row is inflated on every call and convertView is never reused, so the scaling
         * starts from the layout's own size and never compounds. For example, 20px with a scaler
         * of 1.5 becomes 30px.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.allhwys_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);    
            holder.text.setText(highwayDataHandler.allHighways.get(position));
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.text.getTextSize()*listTextSizeScaler);
            return view;
        }
    }    
    
    private class UpdateListThread extends Thread {
    	Handler mHandler;
    	// Constructor 
    	UpdateListThread(Handler h) {
    		mHandler = h;
    	}
    	/**
    	 * Runs off the main thread, so it hands its result back through the Handler's message
    	 * queue instead of touching views.
    	 */
    	public void run() {
    		// Get all the highways
    		int retVal = highwayDataHandler.refreshAllHighwayList();
    		
    		// Send result to handler
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("retVal", retVal);
            msg.setData(b);
            mHandler.sendMessage(msg);
    	}
    }
}
