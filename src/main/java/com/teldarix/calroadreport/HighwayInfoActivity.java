package com.teldarix.calroadreport;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

/**
 * Shows the conditions for one highway. The star toggles a local flag only, and the user's list is
 * changed and saved in onPause.
 */
public class HighwayInfoActivity extends Activity{

    private static final boolean D = false;
    private static final String TAG = "HighwayInfoActivity";
    
    private static final int REFRESH_ID = Menu.FIRST;
    private static final int OPTIONS_ID = Menu.FIRST+1;
    private static final int SHARE_ID = Menu.FIRST+2;

    private TextView tvHighwayInfo;
    private ImageView ivStar;
    private AdView adView;
    private String highwayName = "";
    private boolean inMyHighwayList = false;
    
    private HighwayDataHandler highwayDataHandler;
    
    RefreshInfoTask infoTask;
    
    //-----------------------------------------------------------------------------
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.applySharedTheme(this);
        
        setContentView(R.layout.hwyinfo);

        // No other result is set anywhere in this activity.
        setResult(RESULT_CANCELED);
        
        // Get our global app handler to our main data handling class
        highwayDataHandler = ((MyApp)getApplicationContext()).highwayDataHandler;
        
        // Get our passed in highway name
        Bundle extras = getIntent().getExtras(); 
        // A "highwayName" extra is required. Without any extras, getExtras returns null and this
        // line throws.
        highwayName = extras.getString("highwayName"); 
        // The initial star image reflects the current list membership.
        if (highwayDataHandler.myHighways.contains(highwayName)) {
        	// We are in the current highway list
        	inMyHighwayList = true;
        } // end if
        
        tvHighwayInfo = (TextView)findViewById(R.id.txtHighwayInfo);
        // Returning true consumes every touch, so the text view gets no default touch handling.
        tvHighwayInfo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return true; // Return true indicating we are finished
			} // end onTouch
		}); // end setOnTouchListener();
        
        // Star ImageView
        ivStar = (ImageView)findViewById(R.id.ivStar);
        if (inMyHighwayList) {
        	ivStar.setImageResource(R.drawable.star_pressed);
        } // end if
        else {
        	ivStar.setImageResource(R.drawable.star_normal);
        } // end else        
        
        // Add our listener to the star
        ivStar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            } // end onClick
        }); // end setOnClickListener

        // Add our listener to the star
        ivStar.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN shows the focused star. ACTION_UP flips membership and shows the new
                // state.
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    ivStar.setImageResource(R.drawable.star_focused);
                    break;
                case MotionEvent.ACTION_UP:
                    if (inMyHighwayList) {
                    	ivStar.setImageResource(R.drawable.star_normal);
                    } // end if
                    else {
                        ivStar.setImageResource(R.drawable.star_pressed);
                    } // end else
                    // Only the flag changes here. addHighway or removeHighway runs in onPause.
                    inMyHighwayList = !inMyHighwayList;
                    break;
                } // end switch
                return false;
            } // end onTouch
        }); // end setOnTouchListener

        adView = Util.createAd(this, (LinearLayout)findViewById(R.id.hwyInfoAds));
              
        infoTask = new RefreshInfoTask();
        // false means no "Refreshed!" toast on the first load.
        infoTask.execute(false);
        
      } // end onCreate

    //-------------------------------------------------------------------
    private String refreshInfo() {
    	
    	return highwayDataHandler.getHighwayInfo(highwayName);
    } // end refreshInfo
    
    //-----------------------------------------------------------------------------
    @Override
    public void onStart(){
        super.onStart();

        
     } // end onStart()

    //-----------------------------------------------------------------------------
    @Override
    public void onResume(){
        super.onResume();
        Util.loadAd(adView);
    } // end onResume()

    
    //-----------------------------------------------------------------------------
    @Override
    public synchronized void onPause() {
        super.onPause();
        
        boolean retVal = false;
        
        Util.stopAd(adView);
        
        // add and remove return true only when the list actually changed, so the list is saved
        // only on a real change.
        if (inMyHighwayList) {
        	// We are or should be in the list add us if needed
        	retVal = highwayDataHandler.addHighway(highwayName);
        } // end if
        else {
        	// We are or should not be in the list remove us
        	retVal = highwayDataHandler.removeHighway(highwayName);
        } // end else
        
        if (retVal){
        	highwayDataHandler.saveMyHighwayList(getSharedPreferences("CalRoadReport",MODE_PRIVATE));
        } // end if
    } // end onPause

    //-----------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Cancelling stops onPostExecute from touching the views of a destroyed activity.
        infoTask.cancel(true);
        super.onDestroy();
    } // end onDestroy()


    
    //-----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem tMI;
        tMI = menu.add(0, REFRESH_ID, 0, "Refresh");
        tMI.setShortcut('0', 'r');
        tMI.setIcon(R.drawable.my_menu_refresh);

        tMI = menu.add(0, SHARE_ID, 0, "Share");
        tMI.setShortcut('2', 's');
        tMI.setIcon(R.drawable.my_menu_share);
        return true;
    } // end onCreateOptionsMenu

    //-----------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case REFRESH_ID:
        		// The running load is cancelled before a new one starts. true makes a successful
        		// load show "Refreshed!".
        		infoTask.cancel(true);
        		infoTask = new RefreshInfoTask();
        		infoTask.execute(true);
        		break;
        	case SHARE_ID:
                String subject = "Current conditions for "+highwayName;
                // This shares whatever is displayed, which is empty after a failed load.
                String body = tvHighwayInfo.getText().toString();
                Intent tIntent = new Intent(android.content.Intent.ACTION_SEND);
                tIntent.setType("text/plain");
                tIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
                tIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                this.startActivity(Intent.createChooser(tIntent, "Send highway info via:"));
        		break;
        } // end switch
        return super.onOptionsItemSelected(item);
    } // end onOptionsItemSelected

    //-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	private class RefreshInfoTask extends AsyncTask<Boolean, Void, String>{
		// First param is the parameters handled to doInBackground, second is the progress units 
		// published to onProgressUpdate and third is the value returned from doInBackground

		private boolean showToast = false;
		
		@Override
		protected String doInBackground(Boolean... params) {
			showToast = params[0];
			return refreshInfo();
		} // end doInBackground()
		
	    //-----------------------------------------------------------------------------
		@Override
	    protected void onPostExecute(String hwyText) {
			// DO this after done in background
	        if (hwyText.length() == 0) {
	        	tvHighwayInfo.setText("");
    			Toast.makeText(getBaseContext(), "Connection Error", Toast.LENGTH_SHORT).show();
	        } // end if error getting data
	        else {
	            // We have data back
	            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	            // The pref is stored as a string and parsed here. The default "1" keeps the layout
	            // size.
	            float textSizeScaler = Float.valueOf(prefs.getString("prefDetailTextSize","1")).floatValue();
		        // We want to get the inflated size versus the current displayed size
		        // so the preference scaling is not applied twice
		        TextView tmpView = (TextView)getLayoutInflater().inflate(R.layout.hwyinfo, null).findViewById(R.id.txtHighwayInfo);

		        // Scaling the inflated base size keeps refreshes from compounding. With a 30px
		        // base and a 1.5 scaler, every refresh gives 45px, never 67.5px.
		        tvHighwayInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmpView.getTextSize()*textSizeScaler);
	        	tvHighwayInfo.setText(hwyText);
	        	if (showToast)
	    			Toast.makeText(getBaseContext(), "Refreshed!", Toast.LENGTH_SHORT).show();
	        } // end else we have data
	    } // end onPostExecute
	    
	} // end RefreshInfoTask class
	

} // end class HighwayInfoActivity
