/*
 * Keeps two lists of camera names: the user's own list, changed through addCamera and removeCamera
 * and stored in SharedPreferences as one ", "-joined string, and the full list scraped from the
 * camera index page. restoreMyCameraList rebuilds the user's list from that string through
 * addCamera. getCameraInfo fetches one camera's text from a URL built from its name.
 */
package com.teldarix.calroadreport;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class TrafficCamsDataHandler {
	protected List<String>    		myCameras;
	protected List<String>    		allCameras;

	protected static final String   cameraListUrl = "http://www.dot.ca.gov/hq/roadinfo/cameras.htm";
	protected static final String   cameraInfoUrl = "http://www.dot.ca.gov/hq/roadinfo/cameras/";
	
	public TrafficCamsDataHandler () {
		myCameras = new ArrayList<String>(2);
		allCameras = new ArrayList<String>(2);
	}
	
	/**
	 * Returns false and leaves the list unchanged when the name is already present, so the list
	 * never holds a duplicate.
	 */
	public boolean addCamera (String cameraName) {
		boolean retVal = true;

		if (myCameras.contains(cameraName)) {
			retVal = false;
		} else {
			myCameras.add(cameraName);
		}

		return retVal;
	}

	/**
	 * Returns true only when the name was present and has been removed.
	 */
	public boolean removeCamera (String cameraName) {
		boolean retVal = false;

		if (myCameras.contains(cameraName)) {
			myCameras.remove(cameraName);
			retVal = true;
		}	
		return retVal;
	}
	
	public String getCameraInfo (String Camera) {
		String retVal = "";
		// Dashes are removed and the name is lower-cased before it is appended to cameraInfoUrl,
		// so "I-5" becomes "i5".
		String cameraKey = Camera.replace("-","").toLowerCase();
		
		GetHttpData camInfo = new GetHttpData(cameraInfoUrl + cameraKey); 
		
		// A negative result from get() leaves the empty string, which callers treat as a
		// connection failure.
		if (camInfo.get() >= 0) {
			retVal = camInfo.getResponse().trim().replaceAll("\r", "");
		}
		
		return retVal;
	}
	
	public int saveMyCameraList(SharedPreferences settings) {
		// Always returns 0, whatever the commit result.
		int retVal = 0;
		SharedPreferences.Editor editor = settings.edit();
		// List.toString gives "[a, b]", and stripping the brackets leaves "a, b"; an empty list is
		// stored as "".
		String list = myCameras.toString().replace("[","").replace("]","");

		editor.putString("myCameraList", list);
		editor.commit();	
		return retVal;
	}
	
	public int restoreMyCameraList(SharedPreferences settings) {
		myCameras.clear();
		String strList = settings.getString("myCameraList", "");
		
		// An empty string means no cameras. Re-adding through addCamera drops any repeated name,
		// so the returned count is of distinct names.
		if (strList.length() > 0) {
			String[] names = strList.split(", ");
			
			for (int i = 0; i < names.length; i++) {
				addCamera(names[i]);
			}
		}

		return myCameras.size();
	}

	/**
	 * Returns the field itself, so callers see and share later changes.
	 */
	public List<String> getMyCameraList() {
		return myCameras;
	}

	public int refreshAllCameraList() {
		int retVal = 0;
		int pos1, posEnd, pos2;
		
		GetHttpData getHttpData = new GetHttpData(cameraListUrl);
		retVal = getHttpData.post();
		
		if (retVal >= 0) {
			String response = getHttpData.getResponse();

			// Both markers must be found past position 0; otherwise the result is -10 and
			// allCameras keeps its old contents.
			if ( (((pos1 = response.indexOf("Current Camera Information")) > 0)) && ((posEnd = response.indexOf("<!-- footer -->")) > 0)) {
				allCameras.clear();

				// Adding 6 skips `href="`. A failed indexOf gives -1 + 6 = 5, which is why the
				// loop stops once pos1 is not above 5.
				if ((pos1 = response.indexOf("href=",pos1) + 6) >= 0) {
					while ((pos1 < posEnd) && (pos1 > 5)){
						// For `href="a.htm">Name<`, pos1 starts at 'a', the closing quote is
						// found, and +2 skips `">`, so the substring up to '<' is "Name".
						pos1 = response.indexOf("\"", pos1) + 2;
						if ((pos2 = response.indexOf("<", pos1)) > 0) {
							allCameras.add(new String(response.substring(pos1, pos2)));
						}
						pos1 = response.indexOf("href=",pos1) + 6;
					}				
					// On success the count of scraped names is returned; a negative result from
					// post() is passed through unchanged.
					retVal = allCameras.size();
				}
			} else {
				retVal = -10;
			}
		} 
		return retVal;
	}
	
	public List<String> getAllCameraList() {
		return allCameras;
	}
}
