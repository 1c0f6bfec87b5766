package com.teldarix.calroadreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's highways, either in order added or by name. onResume rebuilds the list so
 * changes from HighwayInfoActivity show on return.
 */
public class MyFavoriteHighwaysActivity extends Activity{

    private static final boolean D = false;
    private static final String TAG = "MyFavoriteHighwaysActivity";
    
    private static final int ALL_HIGHWAY_ID = Menu.FIRST;
    private static final int SORT_ID = Menu.FIRST+1;
    private static final int DISPLAY_HIGHWAY_INFO = 1;
    
    private ListView myLV;
    private TextView tvAddHighway;
    /**
     * This static field is reassigned to the app-wide handler in every onCreate.
     */
    private static HighwayDataHandler myDataHandler;
    private ListItemsAdapter adapter = null;
	private float listTextSizeScaler = 1.0f;

    List<String> listItems = new ArrayList<String>();
    /**
     * sortState is also the dialog row index and is persisted as "favHighwaySort". onResume
     * overwrites this initial 1 with the saved value, which defaults to 0.
     */
    int sortState = 1; // 0 = order added, 1=sort A-Z
    
    //-----------------------------------------------------------------------------
    @Override
 	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Util.applySharedTheme(this);
        
        setContentView(R.layout.myhwys);

        setResult(RESULT_CANCELED); // We won't be returning an actual result from this activity
        getIntent().setAction(Integer.toString(RESULT_CANCELED));
        
        // Get our global app handler to our main data handling class
        myDataHandler = ((MyApp)getApplicationContext()).highwayDataHandler;
            
        // Set our callback for list item click
        myLV = (ListView) findViewById(R.id.lvHighways);
        myLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Show the info for the selected highway
               Intent i = new Intent(getBaseContext(),HighwayInfoActivity.class);
               i.putExtra("highwayName", ((TextView) view).getText());
               
               startActivityForResult(i, DISPLAY_HIGHWAY_INFO);
            } // end onItemClick
        });       

        tvAddHighway = (TextView)findViewById(R.id.tvAddHighway);
        tvAddHighway.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                // Bring up all highways
                Intent allHighwayIntent = new Intent(getBaseContext(), AllHighwayActivity.class);
                startActivity(allHighwayIntent);

			} // end onClick
        	
        }); // end setOnClickListener()
    } // end onCreate

    //-----------------------------------------------------------------------------
    @Override
    public void onStart(){
        super.onStart();

     } // end onStart()

    //---------------------------------------------------------
    private void updateList() {
    	listItems.clear();
    	for (int i=0;i<myDataHandler.myHighways.size();i++) {
    		
        	String tName = myDataHandler.myHighways.get(i);
        	// This is an insertion sort: each name goes before the first larger entry, or at the
        	// end. compareTo compares characters one by one, so "I-80" sorts before "I-9".
        	// Inserting "I-80" into ["I-5","SR-4"] gives ["I-5","I-80","SR-4"]. A sortState other
        	// than 0 or 1 adds nothing.
        	if (sortState == 0) {
        		listItems.add(tName);
        	} // end if no sort
        	else if (sortState == 1) {
        		// sort by name
        		if (listItems.size() > 0) {
        			// We have some items in our list check for where to place new
        			for (int j=0; j<listItems.size(); j++) {
        				
        				// used to check if the selected item is less than this one
        				if (tName.compareTo(listItems.get(j)) < 0) {
        					// Selected is less than so insert selected before j
        					listItems.add(j, tName);
        					// The break is required because the insert grows listItems. Without
        					// it, the loop would reach the moved entries and insert the name
        					// again.
        					break; // break from inner loop
        				} // end if
        				else if (j == (listItems.size()-1)) {
        					// We got to the end so insert after end
        					listItems.add(tName);
        					break;
        				} // end else
        			} // end for		
        		} // end if
        		else {
        			listItems.add(tName);        			
        		} // end else
        	} // end else if
    	} // end for
    	
    	// Update our adapter with the new list
        adapter = new ListItemsAdapter(listItems);
        myLV.setAdapter(adapter);
        
        // The hint follows the handler's list, not listItems. INVISIBLE keeps its layout space.
        if (myDataHandler.myHighways.size() > 0 ) {
        	tvAddHighway.setVisibility(View.INVISIBLE);
        } // end if
        else {
        	tvAddHighway.setVisibility(View.VISIBLE);
        } // end else
        
    } // end updateList 
    
    //-----------------------------------------------------------------------------
    @Override
    public synchronized void onResume() {
    	super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        listTextSizeScaler = Float.valueOf(prefs.getString("prefListTextSize","1")).floatValue();
        
        SharedPreferences settings = getSharedPreferences("CalRoadReport",MODE_PRIVATE);
        // When no sort has been saved, 0 (order added) is used.
        sortState = settings.getInt("favHighwaySort", 0);
        
        updateList();
        
    } // onResume()
    
    //-----------------------------------------------------------------------------
    @Override
    public synchronized void onPause() {
    	SharedPreferences settings = getSharedPreferences("CalRoadReport",MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	// The sort choice is persisted only here, not when chosen in the dialog.
    	editor.putInt("favHighwaySort", sortState);
    	editor.commit();

    	super.onPause();
    } // end onPause

    //-----------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
    } // end onDestroy()

    //-----------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	} // end onActivityResult()	

    //-----------------------------------------------------------------------------
    protected void showSelectSortDialog() {

    	DialogInterface.OnClickListener sortDialogListener = new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				// which is the chosen row: 0 is order added and 1 is by name, matching sortState.
				sortState = which;
				updateList();
				dialog.dismiss();
			} // end onClick()
		}; // end sortDialogListener
    	
	   	final CharSequence[] sorter = {"Sort by order added", "Sort by name"};
	 
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Sort My Highways By:");
	    builder.setSingleChoiceItems(sorter, sortState, sortDialogListener);
	    AlertDialog dialog = builder.create();
	    
	    dialog.show();
    } // end showSelectSortDialog

    
    //-----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem tMI;
        tMI = menu.add(0, ALL_HIGHWAY_ID, 0, "All Highways");
        tMI.setShortcut('0', 'a');
        tMI.setIcon(R.drawable.my_menu_all);
        tMI = menu.add(0, SORT_ID, 0, "Sort");
        tMI.setShortcut('0', 'a');
        tMI.setIcon(R.drawable.ic_menu_sort);
        return true;
    } // end onCreateOptionsMenu

    //-----------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ALL_HIGHWAY_ID:
                // Bring up all highways
                Intent allIntent = new Intent(getBaseContext(), AllHighwayActivity.class);
                startActivity(allIntent);
                break;
            case SORT_ID:
            	showSelectSortDialog();
            	break;
        } // end switch
        return super.onOptionsItemSelected(item);
    } // end onOptionsItemSelected
    
    //-----------------------------------------------------------------------------
	private class ListItemsAdapter extends ArrayAdapter<String>{

		public ListItemsAdapter(List<String> items){
			super(MyFavoriteHighwaysActivity.this,android.R.layout.simple_list_item_1,items);
		} // end ListItemsAdapter


		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A fresh view is inflated on every call, so the scaler applies once to the layout's
			// base size. For example, 20px with a 1.25 scaler gives 25px. Reusing convertView
			// would scale an already scaled size.
			View view = getLayoutInflater().inflate(R.layout.myhwys_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView)view.findViewById(R.id.text);
			view.setTag(holder);
			
			holder.text.setText(listItems.get(position));
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.text.getTextSize()*listTextSizeScaler);
			return view;
		} // end getView

		private class ViewHolder {
			TextView text;} // end ViewHolder
	} // end ListItemsAdapter

} // end class MyFavoriteHighwaysActivity
