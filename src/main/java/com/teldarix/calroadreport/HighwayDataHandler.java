package com.teldarix.calroadreport;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the user's highway list and the full list read from the road info page. Both lists are
 * returned live, so the activities see and change the same data.
 */
public class HighwayDataHandler {

	protected static final String highwayListUrl = "http://www.dot.ca.gov/hq/roadinfo/hwytables.htm";
	protected static final String highwayInfoUrl = "http://www.dot.ca.gov/hq/roadinfo/"; // hyphen "-" must be removed from the highway name "i.e. http://www.dot.ca.gov/hq/roadinfo/sr4"
	
	protected List<String> myHighways = new ArrayList<String>(2); // Our current highway list
	protected List<String> allHighways = new ArrayList<String>(2); // All of the available highways
	
    //-----------------------------------------------------------------------------
    /**
     * Tries to add highway name to array list if not already present
     * @param name to add
     * @return true if added false otherwise
     */
    public boolean addHighway(String name) {
        boolean retVal = false; // Assume we are not added
        // The contains check keeps myHighways free of duplicates. The return value tells onPause
        // whether anything changed and the list needs saving.
        if (false == myHighways.contains(name)) {
        	myHighways.add(name);
        	retVal = true;
        } // end if
        return retVal;
    } // End addHighway

    //-----------------------------------------------------------------------------
    /**
     * Tries to remove highway name from array list if present
     * @param name to remove
     * @return true if removed false otherwise
     */
    public boolean removeHighway(String name) {
        boolean retVal = false;
        if (myHighways.contains(name)) {
        	// name is a String, so this calls remove(Object), not remove(int). Since addHighway
        	// never stores duplicates, this removes the only copy.
        	myHighways.remove(name);
        	retVal = true;
        } // end if
        return retVal;
    } // End removeHighway

	//-----------------------------------------------------------------------------
    /**
     * This is a cross-thread call and problems are not handled
     * Returns the current highway information for the selected highway name
     * @return String containing the highway information, empty on error
     */
    public String getHighwayInfo(String highwayName){
    	
    	String retinfo = "";

    	// Remove "-" from the highway name and convert to lowercase
		String tName = highwayName.replace("-","").toLowerCase();
		
		// Get the data
    	GetHttpData httpInfo = new GetHttpData(HighwayDataHandler.highwayInfoUrl + tName);
    	// A negative result leaves retinfo empty, which the caller treats as a connection error.
    	int retVal = httpInfo.get();
		if (retVal >= 0) {
		    // We have data back
		    retinfo = httpInfo.getResponse().trim().replaceAll("\r", "");
		} // end if   
		return retinfo;        	 
    	
    } // end getHighwayInfo
	
    //-----------------------------------------------------------------------------
    /**
     * This saves the myHighways list, falling back to the prefs if the data file can't be written
     * @return always 0
     */
    public int saveMyHighwayList(SharedPreferences settings) {
    	
        // List.toString gives "[a, b]". Stripping the brackets leaves "a, b", the form
        // restoreMyHighwayList splits on ", ". A name that itself contains ", " comes back as two
        // names. An empty list saves "".
        String tStr = myHighways.toString().replace("[", "").replace("]", "");
    	// A negative result means the file write failed, so the prefs copy is kept. On success the
    	// prefs key is removed, so restore reads the file instead of stale prefs.
    	if (Util.saveData("myHighwayList", tStr) < 0) {
    		// We did not save our data to the data file
    		// We will do what we used to and call it good...
         SharedPreferences.Editor editor = settings.edit();
         editor.putString("myHighwayList", tStr);
         editor.commit();
    	} // end if
    	else {
    		// We saved so we should clear the regular prefs file if needed
         SharedPreferences.Editor editor = settings.edit();
         editor.remove("myHighwayList");
         editor.commit();
    		
    	} // end else
        
        // Nothing to do here but return 0
        return 0;
    } // End saveMyHighwayList

    //-----------------------------------------------------------------------------
    /**
     * This restores the saved myHighwayList from prefs or the data file
     * @param settings prefs to restore from
     * @return int number of items in the list restored
     */
    public int restoreMyHighwayList(SharedPreferences settings) {
    	
    	// Clearing first makes restore replace the list rather than append to it.
    	myHighways.clear();
        
        String strList = "";
        strList = settings.getString("myHighwayList", "");
        // Prefs are checked before the file. A prefs value exists only as older data or as a
        // fallback after a failed file write, so it takes priority.
        if (strList.length() > 0) {
        	// Found data in the old location so put it into the new internal file first
            String[] tParse = strList.split(", ");
            for (int i=0;i<tParse.length;i++) {
            	addHighway(tParse[i]);
            } // end for

        	// Prefs are cleared only when saveData returns exactly 0. Any other result keeps the
        	// prefs copy, and the next restore migrates it again.
        	if (Util.saveData("myHighwayList", strList) == 0) {
            	// We were able to save our highway list so we should clear the prefs.
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("myHighwayList");
                editor.commit();
        	} // end if
        } // end if
        else {
        	// No data in old prefs file so look in internal storage
        	strList = Util.getData("myHighwayList", "");
        	// This guard matters because splitting "" yields [""], which would add an empty
        	// highway name.
        	if (strList.length() > 0) {
                String[] tParse = strList.split(", ");
                for (int i=0;i<tParse.length;i++) {
                	addHighway(tParse[i]);
                } // end for   		
        	} // end if
        } // end else
        
        // Update is done so return number of items in the list
        return myHighways.size();
    } // end restoreMyHighwayList
    
    //-----------------------------------------------------------------------------
    /**
     * Returns the myHighways array list.
     * @return List<String> containing the highway information 
     */
    public List<String> getMyHighwayList(){
    	// This returns the live list, so callers' changes alter handler state.
    	return myHighways;
    } // end getMyHighwayList()
    
    //-----------------------------------------------------------------------------
    /**
     * This will grab and update the highway list from www.dot.ca.gov
     * @return int <0 means error number of highways otherwise
     */
    public int refreshAllHighwayList() {

    	int retVal = 0;

    	// Create our http connection add our fields and connect
    	GetHttpData tClient = new GetHttpData(HighwayDataHandler.highwayListUrl);
    	// A negative result is returned unchanged, and allHighways is left as it was.
    	retVal = tClient.post();

        if (retVal >= 0)
        {
        	String respStr = tClient.getResponse();
        	int pos1 = 0;
        	int pos2 = 0;
        	int posEnd = 0;
        	// To help speed things up Let's search for the table data
	        // First let's sort to where we want to look
	        pos1 = respStr.indexOf("Current Highway Information");
	        posEnd = respStr.indexOf("<!-- footer -->");
	        // indexOf returns -1 when a marker is missing. In that case -10 is returned and
	        // allHighways keeps its previous contents.
	        if (pos1>0 && posEnd>0) {
	        	// We found the table sections  is now between pos1 and posEnd.
	        	// Let's clear the highway list
	        	allHighways.clear();
	        	// The +6 skips `href="`. When no href is found, indexOf gives -1, so pos1 becomes
	        	// 5, which fails the pos1>5 loop test.
	        	pos1 = respStr.indexOf("href=",pos1)+6;
	        	// Links at or after the footer marker are ignored.
	        	while (pos1<posEnd && pos1>5) {
	        		// From the opening quote, the next quote plus 2 skips `">`, and the text runs
	        		// to the next '<'. For example, `href="sr4">SR-4</a>` yields "SR-4".
	        		pos1 = respStr.indexOf("\"", pos1)+2;
	        		pos2 = respStr.indexOf("<", pos1);
	        		if (pos2>0) {
		        		allHighways.add(new String(respStr.substring(pos1, pos2)));	        			
	        		} // end if
	        		pos1 = respStr.indexOf("href=",pos1)+6;
	    		
	        	} // end while
	    		retVal = allHighways.size();
	        } // end if was beginning of highway section found 
	        else {
	        	// error searching for the roads
	            retVal = -10;
	        } // end else
        } // end if
    	return retVal;
    } // end refreshAllHighwayList

    //-----------------------------------------------------------------------------
    /**
     * Returns the allHighways array list.
     * @return List<String> containing the highway information 
     */
    public List<String> getAllHighwayList(){
    	return allHighways;
    } // end getAllHighwayList()

	
} // end class HighwayDataHandler
