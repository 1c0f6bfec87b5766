/*
 * Shows the user's favorite incident areas as a list of names, lets them pick areas in a
 * multi-choice dialog, and opens the incident screen for a tapped area. The application's shared
 * data handler holds the favorite location codes. updateList maps each code to a display name and
 * rebuilds the adapter whenever the favorites or the sort choice change. onResume loads the text
 * scale and the stored sort choice before the first build, and onPause writes the sort choice and
 * the favorites back to the "CalRoadReport" preferences.
 */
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

public class MyFavoriteIncidentAreasActivity extends Activity {

	private static final String	TAG	= "MyFavoriteIncidentAreasActivity";

	private static final boolean	D				= false;

	private static final int	SELECT_AREAS_ID		= 1;
	private static final int	SORT_ID				= 2;

	/**
	 * Request code used when opening the incident screen; onActivityResult does nothing with it.
	 */
	private static final int 	DISPLAY_INCIDENT_AREA	= 1;


	private ListItemsAdapter	adapter				= null;
	private float				listTextSizeScaler	= (float) 1;

	private ListView			myLV;
	private TextView 			tvAddIncidentArea;
	List<String>				listItems			= new ArrayList<String>();
	   
	private static TrafficIncidentsDataHandler 	myDataHandler;

	/**
	 * 0 keeps the order in which areas were added and 1 sorts by name. onResume replaces this
	 * initial value with the stored one, whose default is 0.
	 */
	int sortState = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.applySharedTheme(this);

		this.setContentView(R.layout.myincidentareas);
		// MyFavoritesActivity.finishFromChild parses this intent action as an integer result code,
		// so it must stay a numeric string that matches the result set here.
		this.setResult(RESULT_CANCELED);
		this.getIntent().setAction(Integer.toString(RESULT_CANCELED));

		// The handler comes from the application object, so the favorites edited here are the same
		// list any other holder of MyApp.trafficIncidents sees.
		myDataHandler = ((MyApp) this.getApplicationContext()).trafficIncidents;

		myLV = (ListView) findViewById(R.id.lvIncidentAreas);
		myLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent trafficIncidentsIntent = new Intent(getBaseContext(), TrafficIncidentsActivity.class);
				// The row shows a display name, so the name is mapped back to its location code.
				// This relies on the row's root view being a TextView.
				trafficIncidentsIntent.putExtra("incidentArea", myDataHandler.getLocationCodeFromName( ((TextView) view).getText().toString(), getResources() ));
				startActivityForResult(trafficIncidentsIntent, DISPLAY_INCIDENT_AREA);
			}
		});

		// set the button for choosing incident areas
		tvAddIncidentArea = (TextView) findViewById(R.id.tvAddIncidentArea);
		tvAddIncidentArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectIncidentAreasDialog();
			}
		});

	}

	/** Called when the activity is becoming visible to the user. */
	@Override
	public void onStart() {
		super.onStart();
	}


	private void updateList() {
		int i, j, w;
		String newName;

		// The list is rebuilt from scratch on every call, so it depends only on the handler's
		// current codes and sortState. A sortState other than 0 or 1 adds nothing, which leaves
		// the list empty.
		listItems.clear();
		for (i = 0; i < myDataHandler.myIncidentAreas.size(); i++) {
			newName = myDataHandler.getNameFromLocationCode(myDataHandler.myIncidentAreas.get(i), getResources());

			if (sortState == 0) {
				// keep the order in which the areas were added
				listItems.add(newName);
			}
			else if (sortState == 1) {
				// sort by name
				if (listItems.size() > 0) {
					// This is an insertion sort: the new name goes before the first entry it
					// compares less than, or else at the end. With [B, D], C is less than D at j=1
					// and lands at index 1. E passes both entries and is appended when j reaches
					// the last index. An equal name compares as 0, so a duplicate goes after its
					// match.
					for (j = 0; j < listItems.size(); j++) {
						w = newName.compareTo(listItems.get(j));
						if (w < 0) {
							// new name is sorted before current name
							listItems.add(j, newName);
							break;
						} else if (j == (listItems.size() - 1)) {
							// reached the end of the list so add to end
							listItems.add(newName);
							break;
						}
					}
				} else {
					// The first name has nothing to compare against, so it is added directly.
					listItems.add(newName);

				}
			}
		}

		// A new adapter over listItems is set on each rebuild, which redraws every row with the
		// current text scale.
		adapter = new ListItemsAdapter(listItems);
		myLV.setAdapter(adapter);	// update the list view
		// The add-area prompt is shown only while there are no favorites.
		if (myDataHandler.myIncidentAreas.size() > 0) {
			tvAddIncidentArea.setVisibility(View.INVISIBLE);
		}
		else {
			tvAddIncidentArea.setVisibility(View.VISIBLE);
		}

	}

	/** Called when the activity will start interacting with the user. */
	@Override
	public synchronized void onResume() {
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The list text scale is stored as a string. A value that is not a number makes
		// Float.valueOf throw NumberFormatException.
		listTextSizeScaler = Float.valueOf(prefs.getString("prefListTextSize", "1"));

		// The sort choice is read before updateList so that the first build uses the stored order.
		sortState = this.getSharedPreferences("CalRoadReport", Activity.MODE_PRIVATE).getInt("favIncidentAreasSort", 0);

		updateList();

	}

	/** Called when the system is about to start resuming a previous activity. */
	@Override
	public synchronized void onPause() {

		SharedPreferences settings = getSharedPreferences("CalRoadReport", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("favIncidentAreasSort", sortState);
		
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
		
		// Save out the incident area list
		myDataHandler.saveMyIncidentAreaList(getSharedPreferences("CalRoadReport", Activity.MODE_PRIVATE));

		super.onPause();

	}

	/** The final call you receive before your activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class ListItemsAdapter extends ArrayAdapter<String> {
		public ListItemsAdapter(List<String> items) {
			super(MyFavoriteIncidentAreasActivity.this, android.R.layout.simple_list_item_1, items);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView. That way
			// getTextSize below always returns the layout's base size and the scale is applied
			// once: 20px times 1.5 gives 30px, rather than compounding on a recycled row.
			View view = getLayoutInflater().inflate(R.layout.myincidentareas_list_item, null);

			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);

			holder.text.setText(listItems.get(position));
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.text.getTextSize() * listTextSizeScaler);
			return view;
		}

		private class ViewHolder {
			TextView text;
		}
	}

	protected void showSelectIncidentAreasDialog() {
		
		// Locations holds the display names and LocationCode holds the codes at matching indexes.
		// The checked array is sized from the names but filled by code index, so the two arrays
		// must have the same length.
		String[]			locations		= getResources().getStringArray(R.array.Locations);
		final String[] 		locationCodes 	= getResources().getStringArray(R.array.LocationCode);
		final boolean[] 	checkedLocations = new boolean[locations.length];

		int 	count, i;
		
		count = locationCodes.length;
		for (i = 0; i < count; i++) {
			// An area is pre-checked when its code is already among the favorites.
			checkedLocations[i] = myDataHandler.myIncidentAreas.contains(locationCodes[i]);
		}

		
		DialogInterface.OnMultiChoiceClickListener areasDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
			// Each toggle updates the favorites at once and rebuilds the list behind the dialog.
			// There is no confirm step; onPause saves the changes.
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {	
				if (isChecked) {
					// If the user checked the item, add it to the selected items
					myDataHandler.addIncidentArea(locationCodes[which]);
				}
				else {
					// remove it from the list
					myDataHandler.removeIncidentArea(locationCodes[which]);
				}
				updateList();
			}
		};
		
        AlertDialog.Builder builder = new AlertDialog.Builder(MyFavoriteIncidentAreasActivity.this);
        builder.setTitle("Select Favorite Areas:");
        builder.setMultiChoiceItems(locations, checkedLocations, areasDialogListener);
        AlertDialog dialog = builder.create();
        dialog.setInverseBackgroundForced(true);
        dialog.show();

	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The chosen index is used directly as sortState, so the item order here must match
     * updateList's branches: 0 is added order and 1 is by name. The current state is pre-selected.
     */
    protected void showSelectSortDialog() {
    	DialogInterface.OnClickListener sortDialogListener = new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	    	sortState = which;
    			updateList();
    			dialog.dismiss();
    	    }
    	};
    	
    	CharSequence[] sorter = {"Sort by order added", "Sort by name"};
        
 		AlertDialog.Builder builder = new AlertDialog.Builder(MyFavoriteIncidentAreasActivity.this);
 	    builder.setTitle("Sort My Incident Areas By:");
 	    builder.setSingleChoiceItems(sorter, sortState, sortDialogListener);
 	    AlertDialog dialog = builder.create();

 	    dialog.show();

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Create and add new menu items.
		MenuItem item;
		
		item = menu.add(0, SELECT_AREAS_ID, 0, "Choose Areas");
		item.setShortcut('0', 'a').setIcon(R.drawable.my_menu_all);

		item = menu.add(0, SORT_ID, 0, "Sort");
		item.setShortcut('0', 'a').setIcon(R.drawable.ic_menu_sort);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After a menu item is handled, the call still goes to super and its result is returned.
		switch (item.getItemId()) {
			case SELECT_AREAS_ID:
				showSelectIncidentAreasDialog();
				break;
			case SORT_ID:
				showSelectSortDialog();
				break;
			default: // fall through for the rest
		}
		return super.onOptionsItemSelected(item);
	}

}
