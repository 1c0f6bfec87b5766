/*
 * Lists every traffic camera held by the shared camera data handler, filters the list as the user
 * types and opens a viewer for the tapped camera. onCreate starts a worker thread that refreshes
 * the camera list behind a progress dialog. The thread posts its result to a Handler on the main
 * thread, which dismisses the dialog, reports the count or an error and shows the full list.
 * Filtering here does not wait for a finished refresh, so typing during the refresh filters
 * whatever the shared list holds at that moment.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AllTrafficCamsActivity extends Activity {
    ProgressDialog updateListProgressDialog;
    UpdateListThread updateListThread;

    private static TrafficCamsDataHandler CameraCondition;
    private static final String TAG = "AllTrafficCamsActivity";
    private static final boolean D = false;

    // Intent codes
    private static final int DISPLAY_CAMERA_INFO = 1;
    private ListView lvAllCameras;
    private EditText etCamerasSearch;
    private ArrayList<String> camera_sort = new ArrayList<String>();
    int textlength = 0;

    // Handle results of the list update
    final Handler updateListhandler = new Handler() {
    	// Runs on the main thread because the Handler was created there; retVal comes from the
    	// Bundle that UpdateListThread fills.
    	public void handleMessage(Message msg) {
    		int retVal = msg.getData().getInt("retVal");
    		updateListProgressDialog.dismiss();
    		if (retVal < 0) {
    			new AlertDialog.Builder(AllTrafficCamsActivity.this)
    				.setTitle("Error!")
    				.setMessage("Failed to connect.\nCheck internet connection.")
    				.setNeutralButton("Ok",
    						new DialogInterface.OnClickListener() {						
    							public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
    		} else {
    			Toast.makeText(getBaseContext(), "Found " + retVal + " cameras",Toast.LENGTH_SHORT).show();
    		}

            // Reached on success and on failure alike, so a failed refresh still shows the cameras
            // already in the shared list. Any filter typed before this point is replaced by the
            // full list.
            lvAllCameras.setAdapter(new ArrayAdapter<String>(getBaseContext(),R.layout.allcameras_list_item,CameraCondition.allCameras));
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        CameraCondition = ((MyApp) getApplicationContext()).trafficCams;
        Util.applySharedTheme(this);
        setContentView(R.layout.allcameras);
        
        // Add click listener to list elements
        lvAllCameras = (ListView) findViewById(R.id.lvCameras);
    	lvAllCameras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			Intent cameraInfoIntent = new Intent(getBaseContext(),TrafficCamsViewerActivity.class);
    			// The row is cast to TextView, so both row layouts used on this screen need a
    			// TextView as their root.
    			cameraInfoIntent.putExtra("CameraName", ((TextView)view).getText());
    			startActivityForResult(cameraInfoIntent,DISPLAY_CAMERA_INFO);
    		}
    	});
    	
        //Add listener to filter EditText
        etCamerasSearch =(EditText)findViewById(R.id.etCameraSearch);
        etCamerasSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				textlength = etCamerasSearch.getText().length();
	           	camera_sort.clear();
	           	for(int i=0;i<CameraCondition.allCameras.size();i++){
	           		// Spaces and hyphens are removed and both sides are lower-cased, so "sr 91"
	           		// becomes "sr91" and matches a name containing "SR-91".
	           		if (CameraCondition.allCameras.get(i)
	           				.replace(" ", "")
	           				.replace("-", "").toLowerCase()
	           				.contains(etCamerasSearch.getText().toString()
	           						.replace(" ", "")
	           						.replace("-", "").toLowerCase())) {
	           			camera_sort.add(CameraCondition.allCameras.get(i));
	           		}
	           	}
	           	// An empty box shows the full list in the camera row layout instead of the
	           	// filtered copy.
	           	if(etCamerasSearch.length()>0)
	           		lvAllCameras.setAdapter(new ArrayAdapter<String>(getBaseContext(),android.R.layout.simple_list_item_1,camera_sort));
	           	else
	           		lvAllCameras.setAdapter( new ArrayAdapter<String>(getBaseContext(),R.layout.allcameras_list_item, CameraCondition.allCameras));
			}
        });
        
        // Call update in background. Can take a few seconds
        updateListProgressDialog = ProgressDialog.show(this, "", "Updating. Please wait...", true);
        updateListThread = new UpdateListThread(updateListhandler);
        updateListThread.start();
       
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Kill update thread
        if (updateListThread.isAlive()) {
        	updateListThread.interrupt();
        	if (updateListProgressDialog.isShowing())
        		updateListProgressDialog.dismiss();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private class UpdateListThread extends Thread {
    	Handler mHandler;
    	// Constructor 
    	UpdateListThread(Handler h) {
    		mHandler = h;
    	}
    	/**
    	 * Runs off the main thread and never touches views; it reports back only through the
    	 * Handler's message queue.
    	 */
    	public void run() {
    		// Get all cams
    		int retVal = CameraCondition.refreshAllCameraList();
    		
    		// Send result to handler
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("retVal", retVal);
            msg.setData(b);
            mHandler.sendMessage(msg);
    	}
    }
}
