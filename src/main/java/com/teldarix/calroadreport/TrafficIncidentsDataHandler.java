package com.teldarix.calroadreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TrafficIncidentsDataHandler  {

    protected static final String IncidentListURL = "http://cad.chp.ca.gov/Traffic.aspx";
	protected static final String IncidentInfoURL = "http://cad.chp.ca.gov/";
	public Header[] cookieHeaders;
	private GetHttpData getHttpData;
	public String incidentArea = "STCCSACC";
	private String viewState = "";
	public List<String> incidents;
	public List<String> incidentsURL;
	protected List<String> myIncidentAreas;

	public TrafficIncidentsDataHandler() {
        this.incidents = new ArrayList<String>(2);
        this.incidentsURL = new ArrayList<String>(2);
        this.myIncidentAreas = new ArrayList<String>(2);
    }

    public String getLocationCodeFromName(String Location, Resources resources) {
        String[] LocationArray = resources.getStringArray(R.array.Locations);
        String[] LocationCodeArray = resources.getStringArray(R.array.LocationCode);
        // Locations and LocationCode are matched by index; returns "" when the name is absent.
        for (int i=0; i < LocationArray.length; i++) {
            if (LocationArray[i].equals(Location))
                return LocationCodeArray[i];
        }
        return "";
    }

    public String getNameFromLocationCode(String LocationCode, Resources resources) {
        String[] LocationArray = resources.getStringArray(R.array.Locations);
        String[] LocationCodeArray = resources.getStringArray(R.array.LocationCode);
        // Reverse of getLocationCodeFromName; returns "" when the code is absent.
        for (int i=0; i < LocationCodeArray.length; i++) {
            if (LocationCodeArray[i].equals(LocationCode))
                return LocationArray[i];
        }
        return "";
    }

    // IncidentURL is posted back as the event argument of the incident grid.
	public String getIncidentInfo(String IncidentURL) {
		String retVal = "";
		getHttpData = new GetHttpData(IncidentListURL);

		// Posts the grid event for incidentArea with the view state from the last refresh.
		getHttpData.addParam("ddlComCenter", incidentArea);
		getHttpData.addParam("__EVENTTARGET", "gvIncidents");
		getHttpData.addParam("__EVENTARGUMENT", IncidentURL);
		getHttpData.addParam("__LASTFOCUS", "");
		getHttpData.addParam("__VIEWSTATE", viewState);

		int iResp = getHttpData.post();
		if (iResp >= 0) {
			String data = getHttpData.getResponse();

			// data response is a bit dumb, it is an HTML table, but ends with
			// </div>
			// <div id="pnlDetails">
			// The information is sort of "interesting", as such #1 we look for
			// the details part, then after that is the actual information that
			// will need to be cleaned up.
			int iStart = data.indexOf("gvIncidents");
			int iEnd = data.indexOf("</table>", iStart);
			// Details section is "pnlDetailsHeader"
			iStart = data.indexOf("pnlDetailsHeader");
			iEnd = data.indexOf("</div>", iStart);

			if ((iStart > 0) && (iEnd > 0)) {
				// pnlDetailInfo is data
				iStart = data.indexOf("pnlDetailInfo");
				iEnd = data.indexOf("</div>", iStart);

				if ((iStart > 0) && (iEnd > 0)) {
					// This is the section we are looking for...
					iStart = data.indexOf("pnlDetailsHeader");
					iEnd = iResp;
					if ((iStart > 0) && (iEnd > 0)) {
						if (data.indexOf("lblIncident\"></span", iStart) > iStart) {
							// An empty incident label gives this message in place of the details.
							return "\nSorry, CHP messed up their website and don't quite have their act together yet...";
						}

						int iStart2 = data.indexOf("lblIncident\"><", iStart);
						if (iStart2 > iStart) {
							// Should normally get here
							iStart = data.indexOf(">", iStart2 + 14) + 1;
							iEnd = data.indexOf("<", iStart);
						} else {
							// Sometimes we end up here, not as well formated HTML
							iStart = data.indexOf("lblIncident", iStart);
							if (iStart > 0) {
								iStart = data.indexOf(">", iStart) + 1;
								iEnd = data.indexOf("<", iStart);
							} else {
								return "\nError parsing CHP incident details...";
							}
						}
						String tStr = data.substring(iStart, iEnd);
						tStr = tStr.replace("&nbsp;", " ");
						retVal += "Incident: " + tStr + "\n";

						// Handle Type:
						iStart2 = data.indexOf("lblType\"><", iStart);
						if (iStart2 > iStart) {
							// 10 is the length of `lblType"><`.
							iStart = data.indexOf(">", iStart2 + 10) + 1;
							iEnd = data.indexOf("<", iStart);
						} else {
							// Sometimes we end up here, not as well formated HTML
							iStart = data.indexOf("lblType", iStart);
							if (iStart > 0) {
								iStart = data.indexOf(">", iStart) + 1;
								iEnd = data.indexOf("<", iStart);
							} else {
								return "\nError parsing CHP incident details...";
							}
						}
						tStr = data.substring(iStart, iEnd);
						tStr = tStr.replace("&nbsp;", " ");
						retVal += "Type: " + tStr + "\n";

						// Handle Location: Address Leg/Dir:
						iStart2 = data.indexOf("lblLocation\"><", iStart);
						if (iStart2 > iStart) {
							iStart = data.indexOf(">", iStart2 + 14) + 1;
							iEnd = data.indexOf("<", iStart);
						} else {
							// Sometimes we end up here, not as well formated HTML
							iStart = data.indexOf("lblLocation", iStart);
							if (iStart > 0) {
								iStart = data.indexOf(">", iStart) + 1;
								iEnd = data.indexOf("<", iStart);
							} else {
								return "\nError parsing CHP incident details...";
							}
						}
						tStr = data.substring(iStart, iEnd);
						tStr = tStr.replace("&nbsp;", " ");
						retVal += "Location: " + tStr + "\n";
					} else {
						return retVal;
					}

					iStart = data.indexOf("pnlDetailInfo", iStart);
					int iTableEnd = data.indexOf("</table>", iStart);
					if ((iStart > 0) && (iTableEnd > 0)) {
						while (true) {
							iStart = data.indexOf("<tr", iStart);
							if ((iStart <= 0) || (iStart >= iTableEnd))
								break;

							// search to closing of </tr>
							iEnd = data.indexOf("</tr>", iStart);
							int iDetail = data.substring(iStart, iEnd).indexOf("colspan=\"8\"");
							String tStr;
							if (iDetail > 0) {
								// This will put Location on the line after
								// Timestamp.
								// Close enough for now.
								iStart += iDetail + 12;
								iEnd = data.indexOf("<", iStart);
								tStr = data.substring(iStart, iEnd);
								tStr = tStr.replace("&nbsp;", " ");
								retVal += "\n" + tStr + "\n";
							} else {
								// Otherwise this is ID, times, agency, and
								// officer.
								// just dump the numbers/names in a row
								// get ID
								iStart = data.indexOf(">", iStart + 4) + 1;
								iEnd = data.indexOf("<", iStart);
								tStr = data.substring(iStart, iEnd);
								tStr = tStr.replace("&nbsp;", " ");
								retVal += tStr + " ";
								// get Timestamp, look for colspan=\"6 since one
								// of the fields will not exist in some cases,
								// this will skip ahead to time stamp.
								iStart = data.indexOf("colspan=\"6", iStart) + 12;
								iEnd = data.indexOf("<", iStart);
								tStr = data.substring(iStart, iEnd);
								tStr = tStr.replace("&nbsp;", " ");
								retVal += tStr + " ";
                                retVal += "\n";
							}
						}
					} else {
						// Without the detail table, even the header lines already read are
						// dropped.
						retVal = "";
					}
				}
			}
		}

		return retVal;
	}

	public int saveAreaPreferences(SharedPreferences settings) {
		String tStr = incidentArea;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("incidentArea", tStr);
		editor.commit();
		return 0;
	}

	public int restoreAreaPreferences(SharedPreferences settings) {
		String strArea = settings.getString("incidentArea", "");

		if (strArea.length() > 0) {
			// Upgrade old version from STCC to STCCSACC
			if (strArea.equals("STCC")) {
				strArea = "STCCSACC";
			}
			incidentArea = strArea;
			return 0;
		} else
			return -1;
	}

	// This function obtains a new set of incidents for the AreaCode.
	public int refreshIncidents(String AreaCode) {
		getHttpData = new GetHttpData(IncidentListURL);

		getHttpData.addParam("ddlComCenter", AreaCode);
		getHttpData.addParam("__EVENTTARGET", "ddlComCenter");
		getHttpData.addParam("__EVENTARGUMENT", "");

		int iResp = getHttpData.post();
		if (iResp >= 0) {
			String data = getHttpData.getResponse();
			// Keep the view state for the following incident detail request
			int iStart = data.indexOf("id=\"__VIEWSTATE\"");
			int iEnd = iResp;
			if ((iStart > 0) && (iEnd > 0)) {
				// Skips the 24 characters of `id="__VIEWSTATE" value="` (16 + 8), so the markup
				// must have the value attribute right after the id.
				iStart += 24;
				int iViewStateEnd = data.indexOf("\" />", iStart);
				if (iViewStateEnd < 0)
					return -10;
				// Saved for getIncidentInfo, which posts it back; it stays empty until a refresh
				// succeeds.
				viewState = data.substring(iStart, iViewStateEnd);
			} else {
				return -10;
			}
			int iStart2 = 0;
			int iEnd2 = 0;
			iStart = data.indexOf("Select$", iStart);
			// Both lists are cleared only after the view state is found, so a page without it
			// leaves the old rows in place.
			incidents.clear();
			incidentsURL.clear();
			while ((iStart < iEnd) && (iStart > 0)) {
				iEnd2 = data.indexOf("'", iStart);
				// The text from "Select$" up to the next apostrophe is the grid event argument
				// later passed to getIncidentInfo.
				String value = data.substring(iStart, iEnd2);
				iStart2 = data.indexOf("nowrap\">", iStart) + 8;
				// indexOf gives -1 when the marker is missing, so -1 + 8 = 7 (or -1 + 4 = 3 for
				// "<td>" below); any start under 14 means not found and the refresh returns -10.
				if (iStart2 < 14)
					return -10;
				iEnd2 = data.indexOf("<", iStart2);
				String tStr = data.substring(iStart2, iEnd2);
				String retVal = tStr + "\n";
				// Dispatch Time
				iStart2 = data.indexOf("<td>", iStart2) + 4;
				if (iStart2 < 14)
					return -10;
				iEnd2 = data.indexOf("<", iStart2);
				tStr = data.substring(iStart2, iEnd2);
				retVal += tStr.trim() + "\n";
				// Location
				iStart2 = data.indexOf("<td>", iStart2) + 4;
				if (iStart2 < 14)
					return -10;
				iEnd2 = data.indexOf("<", iStart2);
				tStr = data.substring(iStart2, iEnd2);
				retVal += tStr + "\n";
				// Area
				iStart2 = data.indexOf("<td>", iStart2) + 4;
				if (iStart2 < 14)
					return -10;
				// Incident Type
				iStart2 = data.indexOf("<td>", iStart2) + 4;
				if (iStart2 < 14)
					return -10;
				iEnd2 = data.indexOf("<", iStart2);
				tStr = data.substring(iStart2, iEnd2);
				retVal += tStr;
				retVal = retVal.replace("&nbsp;", " ");
				if (iEnd2 > 0) {
					// incidents and incidentsURL are filled together, so the same index gives a
					// row's text and its event argument.
					incidents.add(retVal);
					incidentsURL.add(value);
				}
				// Searching from the last cell read keeps the same row's marker from matching
				// again.
				iStart = data.indexOf("Select$", iStart2);
			}

			// Returns the row count, -10 on a parse failure, or the negative post result as is.
			return incidents.size();
		}
		return iResp;
	}

	public List<String> getIncidents() {
		// Returns the live list, which the next refresh clears and refills.
		return incidents;
	}

	public boolean addIncidentArea(String strArea) {
		// Keeps the list free of duplicates; returns false when the area is already present.
		if (!myIncidentAreas.contains(strArea)) {
			myIncidentAreas.add(strArea);
			return true;
		}
		else
			return false;
	}

	public boolean removeIncidentArea(String strArea) {
		if (myIncidentAreas.contains(strArea)) {
			myIncidentAreas.remove(strArea);
			return true;
		}
		else
			return false;
	}

	public int saveMyIncidentAreaList(SharedPreferences settings) {
		// List.toString gives "[a, b]"; without brackets it is "a, b", which the restore splits on
		// ", ". An empty list stores "".
		String tStr = myIncidentAreas.toString();
		tStr = tStr.replace("[", "");
		tStr = tStr.replace("]", "");
		// When the file save fails the list goes to the "myIncidentAreasC" preference; otherwise
		// that preference is removed so the restore reads the file.
		if (Util.saveData("myIncidentAreas", tStr) < 0) {
            // if we can't save to external, save to internal
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("myIncidentAreasC", tStr);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("myIncidentAreasC");
            editor.commit();
        }
		return 0;
	}

	public int restoreMyIncidentAreaList(Context context) {
		SharedPreferences settings = context.getSharedPreferences("CalRoadReport", 0);
		// Always starts from an empty list; returns how many areas were restored.
		myIncidentAreas.clear();
		// First check the old internal preference list, then the internal
		// code list, and finally the SD Card file
		String strList = settings.getString("myIncidentAreas", "");
		if (strList.length() > 0) {
			String[] tParse = strList.split(", ");
			for (int i = 0; i < tParse.length; i++) {
                // Handle codes being in the old format of the full name
                if (tParse[i].equals("Bay Area")) {
                    addIncidentArea("GGCC");
                } else if (tParse[i].equals("San Bernardino")) {
                    addIncidentArea("INCC");
                } else if (tParse[i].equals("San Diego")) {
                    addIncidentArea("BOCC");
                } else {
                    addIncidentArea(getLocationCodeFromName(tParse[i], context.getResources()));
                }
            }
			// clean up
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("myIncidentAreas");
			editor.commit();
		}
		else {
			strList = settings.getString("myIncidentAreasC", "");
			if (strList.length() > 0) {
				String[] tParse = strList.split(", ");
				for (int i = 0; i < tParse.length; i++)
					addIncidentArea(tParse[i]);
				// Save data out not internal if possible
				if (Util.saveData("myIncidentAreas", strList) == 0) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("myIncidentAreasC");
                    editor.commit();
                }
			}
			else {
				// Finally check SD Card
				strList = Util.getData("myIncidentAreas", "");
				if (strList.length() > 0) {
					String[] tParse = strList.split(", ");
					for (int i = 0; i < tParse.length; i++)
						addIncidentArea(tParse[i]);
				}
			}
		}
		return myIncidentAreas.size();
	}
}
