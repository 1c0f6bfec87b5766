/*
 * Lists the user's favorite traffic photos by name, in added order or alphabetically, and opens
 * the photo viewer with the tapped photo's title and URL. The names come straight from the shared
 * photo handler's myPhotos list. updateList rebuilds the adapter on resume and whenever the sort
 * choice changes. onResume reads the text scale and the stored sort choice first, and onPause
 * writes the sort choice to the "CalRoadReport" preferences. Both the empty-list prompt and the
 * Photo Map menu item open TrafficPhotosActivity.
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

public class MyFavoritePhotosActivity extends Activity {

	private static final String	TAG	= "MyFavoritePhotosActivity";

	private static final boolean	D				= false;

	private static final int	PHOTO_MAP_ID		= 1;
	private static final int	SORT_ID				= 2;


	private ListItemsAdapter	adapter				= null;
	private float				listTextSizeScaler	= (float) 1;

	private ListView			myLV;
	private TextView 			tvAddTrafficPhoto;
	List<String>				listItems			= new ArrayList<String>();
	   
	private static TrafficPhotosDataHandler 	myDataHandler;

	/**
	 * 0 keeps added order and 1 sorts by name. onResume overwrites this initial value with the
	 * stored one, whose default is 0.
	 */
	int sortState = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.applySharedTheme(this);

		this.setContentView(R.layout.myphotos);
		// MyFavoritesActivity.finishFromChild parses this action as an integer result code, so it
		// must stay numeric.
		this.setResult(RESULT_CANCELED);
		this.getIntent().setAction(Integer.toString(RESULT_CANCELED));

		myDataHandler = ((MyApp) this.getApplicationContext()).trafficPhotos;
		
		myLV = (ListView) findViewById(R.id.lvPhotos);
		myLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent myIntent = new Intent(getBaseContext(), TrafficPhotosViewerActivity.class);
				myIntent.putExtra("photoTitle", ((TextView) view).getText().toString());
				// The tapped row's text serves both as the title extra and as the key for the URL
				// lookup. This relies on the row's root view being a TextView.
				myIntent.putExtra("photoURL", myDataHandler.getURLFromName( ((TextView) view).getText().toString() ));
				startActivity(myIntent);
			}
		});
		
		tvAddTrafficPhoto = (TextView) findViewById(R.id.tvAddTrafficPhoto);
		tvAddTrafficPhoto.setOnClickListener(new View.OnClickListener() {
			// Respond to button click by going to photo activity
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(), TrafficPhotosActivity.class);
				startActivity(myIntent);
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

		// The list is rebuilt on each call from the stored names as-is, with no lookup. A
		// sortState other than 0 or 1 leaves it empty.
		listItems.clear();
		for (i = 0; i < myDataHandler.myPhotos.size(); i++) {
			newName = myDataHandler.myPhotos.get(i);

			if (sortState == 0) {
				// keep the order in which the photos were added
				listItems.add(newName);
			}
			else if (sortState == 1) {
				// sort by name
				if (listItems.size() > 0) {
					// This is an insertion sort: each name goes before the first entry that sorts
					// after it, or else at the end. With [Bridge, Pass], Harbor is less than Pass
					// at j=1 and is inserted there. Tunnel is appended once j reaches the last
					// index. Equal names go after their match.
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
					listItems.add(newName);

				}
			}
		}

		// A new adapter is set on each rebuild, so every row is redrawn with the current scale.
		adapter = new ListItemsAdapter(listItems);
		myLV.setAdapter(adapter);	// update the list view
		// The add prompt is visible only while no photos are saved.
		if (myDataHandler.myPhotos.size() > 0) {
			tvAddTrafficPhoto.setVisibility(View.INVISIBLE);
		}
		else {
			tvAddTrafficPhoto.setVisibility(View.VISIBLE);
		}

	}

	/** Called when the activity will start interacting with the user. */
	@Override
	public synchronized void onResume() {
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The scale is stored as a string. A non-numeric value makes Float.valueOf throw
		// NumberFormatException.
		listTextSizeScaler = Float.valueOf(prefs.getString("prefListTextSize", "1"));

		// The sort choice is read before updateList so that the first build honours it. Its key is
		// separate from the incident-area screen's key in the same preferences file.
		sortState = this.getSharedPreferences("CalRoadReport", Activity.MODE_PRIVATE).getInt("favPhotosSort", 0);

		updateList();

	}

	/** Called when the system is about to start resuming a previous activity. */
	@Override
	public synchronized void onPause() {

		SharedPreferences settings = getSharedPreferences("CalRoadReport", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("favPhotosSort", sortState);
		
		// commit stores the value synchronously before onPause continues.
		editor.commit();
		
		super.onPause();

	}

	/** The final call you receive before your activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class ListItemsAdapter extends ArrayAdapter<String> {
		public ListItemsAdapter(List<String> items) {
			super(MyFavoritePhotosActivity.this, android.R.layout.simple_list_item_1, items);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh instead of reusing convertView, so getTextSize returns
			// the layout's base size. The scale is therefore applied exactly once, for example
			// 18px times 2 gives 36px.
			View view = getLayoutInflater().inflate(R.layout.myphotos_list_item, null);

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


    protected void showSelectSortDialog() {
    	DialogInterface.OnClickListener sortDialogListener = new DialogInterface.OnClickListener() {
    	    // The chosen index becomes sortState directly, so the order of the sorter entries must
    	    // match updateList's branches.
    	    public void onClick(DialogInterface dialog, int which) {
    	    	sortState = which;
    			updateList();
    			dialog.dismiss();
    	    }
    	};
    	
    	CharSequence[] sorter = {"Sort by order added", "Sort by name"};
        
 		AlertDialog.Builder builder = new AlertDialog.Builder(MyFavoritePhotosActivity.this);
 	    builder.setTitle("Sort My Photos By:");
 	    builder.setSingleChoiceItems(sorter, sortState, sortDialogListener);
 	    AlertDialog dialog = builder.create();

 	    dialog.show();

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Create and add new menu items.
		MenuItem item;
		
		item = menu.add(0, PHOTO_MAP_ID, 0, "Photo Map");
		item.setShortcut('0', 'a').setIcon(R.drawable.ic_tab_camera);

		item = menu.add(0, SORT_ID, 0, "Sort");
		item.setShortcut('0', 'a').setIcon(R.drawable.ic_menu_sort);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After a menu item is handled, the call falls through to super and its result is
		// returned.
		switch (item.getItemId()) {
			case PHOTO_MAP_ID:
				Intent trafficPhotosIntent = new Intent(getBaseContext(), TrafficPhotosActivity.class);
				startActivity(trafficPhotosIntent);
				break;
			case SORT_ID:
				showSelectSortDialog();
				break;
			default: // fall through for the rest
		}
		return super.onOptionsItemSelected(item);
	}

}
