/*
 * Shows one camera image in a WebView and lets the user star it, reload it, save it as a PNG or
 * share it. The URL and title come from the launching intent's extras; the title is both the key
 * in the shared saved-photo list and the saved file name. The star only flips a local flag;
 * onPause applies that flag to the data handler and writes the list to preferences when the
 * handler reports a change. Saving and sharing draw the WebView's current view into a bitmap, and
 * sharing goes through a fixed temporary file that onResume deletes.
 */
package com.teldarix.calroadreport;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TrafficPhotosViewerActivity extends Activity {
	// Menu Constants
	private static final int REFRESH_ID = Menu.FIRST;
	private static final int SAVE_ID = Menu.FIRST + 1;
	private static final int SEND_ID = Menu.FIRST + 2;

	private static final String PREFS_NAME = "CalRoadReport";

	ShowPhotoTask photoTask;
	private WebView webview;
	
	private TrafficPhotosDataHandler myDataHandler;
	private AdView adView;
	
	private boolean inMyPhotosList = false;
	private String photoTitle = "";
	/**
	 * Fixed name reused by every share, so each share overwrites the previous temp file.
	 */
	private final static String tempFileName = ".CalRoadTemp.png";
	
	private ImageView tpStar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.requestFeature(Window.FEATURE_PROGRESS);
		Util.applySharedTheme(this);
		setContentView(R.layout.trafficphotos);		
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		myDataHandler = ((MyApp)getApplicationContext()).trafficPhotos;
		
		webview = (WebView) findViewById(R.id.trafficPhotosWebView); 
		WebSettings webSettings = webview.getSettings();
		
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setBuiltInZoomControls(true);
		
		Bundle extras = getIntent().getExtras();
		String photoURL = extras.getString("photoURL");
		photoTitle = extras.getString("photoTitle");
		
		final Activity activity = this;
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				activity.setTitle("Loading...");
				// WebChromeClient reports 0 to 100 while the window progress bar runs 0 to 10000,
				// so 50 becomes 5000.
				activity.setProgress(progress * 100);
				if(progress == 100) {
					activity.setTitle(getString(R.string.app_name) + " - " + photoTitle);
				}
			}
		});

		// The star starts from whether this title is already in the saved list.
		if(myDataHandler.myPhotos.contains(photoTitle)) {
			inMyPhotosList = true;
		}
		tpStar = (ImageView) findViewById(R.id.tpStar);
		if(inMyPhotosList) {
			tpStar.setImageResource(R.drawable.star_pressed);
		} else {
			tpStar.setImageResource(R.drawable.star_normal);
		}

		// Setting a click listener makes the star clickable, so the view takes the touch-down and
		// the ACTION_UP reaches the touch listener below.
		tpStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { }
		});
		tpStar.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) { 
				// DOWN shows the focused image; UP shows the new state and flips the flag.
				// Returning false passes each event on to the view's own handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tpStar.setImageResource(R.drawable.star_focused);
					break;
				case MotionEvent.ACTION_UP:
					if(inMyPhotosList) {
						tpStar.setImageResource(R.drawable.star_normal);
						
					} else {
						tpStar.setImageResource(R.drawable.star_pressed);
					}
					inMyPhotosList = !inMyPhotosList;
					break;
				}
				return false;
			}
		});
		
		adView = Util.createAd(this, (LinearLayout) findViewById(R.id.trafficPhotosAds));
		
		photoTask = new ShowPhotoTask();
		photoTask.execute(photoURL);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Util.loadAd(adView);
		
		// Runs on every resume, including the return from the share chooser, so the temp file
		// lasts only while sharing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			File file = new File(Environment.getExternalStorageDirectory().toString() + "/CalRoadReport/" + tempFileName);
			file.delete();
		}
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		Util.stopAd(adView);
		
		// The boolean returned by addPhoto or removePhoto decides whether the list is written to
		// preferences.
		boolean blnSaveList = false;
		if(inMyPhotosList) {
			blnSaveList = myDataHandler.addPhoto(photoTitle);			
		} else {
			blnSaveList = myDataHandler.removePhoto(photoTitle);
		}
		
		if(blnSaveList) {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			myDataHandler.saveMyPhotosList(settings);
		}

	}


	@Override
	public void onDestroy() {
		// Cancelling keeps onPostExecute from loading a URL into a destroyed activity's WebView.
		photoTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
    	
		menu.add(Menu.NONE, REFRESH_ID, Menu.NONE, "Refresh").setShortcut('0', 'r').setIcon(R.drawable.my_menu_refresh);
		menu.add(Menu.NONE, SAVE_ID, Menu.NONE, "Save Image").setShortcut('1', 's').setIcon(R.drawable.my_menu_save);					
		menu.add(Menu.NONE, SEND_ID, Menu.NONE, "Send Image").setShortcut('2', 'd').setIcon(R.drawable.my_menu_share);

    	return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case REFRESH_ID:
			webview.reload();
			break;
		case SAVE_ID:
			imageSave();
			break;
		case SEND_ID:
			imageSend();
			break;
		}
    	
    	return super.onOptionsItemSelected(item);
    }
    
    private void imageSave() {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			File filePath = new File(Environment.getExternalStorageDirectory().toString() + "/CalRoadReport/");
			String filename = photoTitle;
			// The bitmap has the WebView's size and is filled from its current drawing, so it
			// captures what is on screen, zoom and scroll included.
			Bitmap bm = Bitmap.createBitmap(webview.getWidth(), webview.getHeight(), Bitmap.Config.ARGB_8888);
	
			Canvas c = new Canvas(bm);
			webview.draw(c);
			try {
				 filePath.mkdirs();
				 OutputStream fout = null;
					 
				 try {
					 // Named after the title, so saving the same camera again overwrites the
					 // earlier file.
					 fout = new FileOutputStream(filePath.toString() + "/" + filename + ".png");
					 bm.compress(Bitmap.CompressFormat.PNG, 80, fout);
					 fout.close();
					 Toast.makeText(getApplicationContext(), "Image " + filename + ".png was saved successfully", Toast.LENGTH_LONG).show();
					 // Asks the media scanner to index the new file so gallery apps list it.
					 MediaScannerConnection.scanFile(this, new String[] {filePath.toString() + "/" + filename + ".png"}, null, null);
				 } catch (IOException ioe) {
					 Toast.makeText(getApplicationContext(), "Sorry, error saving image to SD card", Toast.LENGTH_LONG).show();
				 }
			} finally {
				// Recycled in finally so the bitmap's memory is freed even when the write fails.
				bm.recycle();
			}
    	} else {
    		Toast.makeText(getApplicationContext(), "SD Card is missing... Were gonna need that...", Toast.LENGTH_LONG).show();
    	}
    }
    
    private void imageSend() {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String filepath = Environment.getExternalStorageDirectory().toString();

			Bitmap bm = Bitmap.createBitmap(webview.getWidth(), webview.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bm);
			webview.draw(c);

			OutputStream fout = null;
			try {
				new File(filepath + "/CalRoadReport/").mkdirs();
				fout = new FileOutputStream(filepath + "/CalRoadReport/" + tempFileName);
				bm.compress(Bitmap.CompressFormat.PNG, 80, fout);
				fout.close();
			} catch (IOException e1) {
				Toast.makeText(getApplicationContext(), "Sorry, error saving image to SD card", Toast.LENGTH_LONG).show();
				// On a failed write no share starts; the finally block still recycles the bitmap.
				return;
			} finally {
				bm.recycle();
			}

			String filetosave = filepath + "/CalRoadReport/" + tempFileName;
			File  staticFile = new File(filetosave);
			// The stream extra is a file URI on external storage, which the receiving app reads
			// directly.
			Uri uri = Uri.fromFile(staticFile);
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CalRoadReport: " + photoTitle);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(shareIntent, "Send Image Using:"));
    	} else {
    		Toast.makeText(getApplicationContext(), "SD Card is missing... We're gonna need that...", Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * The background step only stores the URL; loadUrl must run on the UI thread, so the load
     * happens in onPostExecute.
     */
    private class ShowPhotoTask extends AsyncTask<String, Void, Void> {
    	private String photoURL = "";
    	
		@Override
		protected Void doInBackground(String... params) {
			photoURL = params[0];

			return null;
		}
		
		@Override
		protected void onPostExecute(Void nothing) {		
			webview.loadUrl(photoURL);
		}
    }
}
