/*
 * Keeps incident areas in a Room table and fetches current incident lists for them from a remote
 * traffic web page. The constructor wraps three queries on incident_area in LiveData that re-run
 * whenever that table changes. addFavorite stores the current epoch second as favoriteIndex, so
 * the favorites query, ordered by that column, lists favorites in the order they were added.
 * fetchIncidents posts a form, scrapes the returned HTML into Incident objects and reports
 * failures as an empty state carrying a message title; fingerprint hashes a fresh fetch, and
 * toHtml and toPlainText reformat incident text.
 */
package app.incident.data;

import android.util.Log;

import androidx.lifecycle.LiveData;

import app.net.HttpClient;
import app.incidents.IncidentViewModel;

import androidx.room.RoomSQLiteQuery;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class IncidentRepository {
    /**
     * Declared as the interface, but the constructor and the methods cast it to AreaDaoImpl, so
     * any other implementation fails with ClassCastException in the constructor.
     */
    public final AreaDao dao;
    /**
     * Built from the query that selects only the name column, so it holds area names sorted
     * alphabetically.
     */
    public final LiveData<List<String>> areaCodes;
    /**
     * Only markFavorite synchronizes on it, so concurrent favorite updates through this repository
     * run one at a time.
     */
    public final Object lock;
    /**
     * Static and shared by every instance; fetchIncidents overwrites it with the text found after
     * the view-state marker on each response where parsing gets that far, and it stays empty until
     * then.
     */
    public static String viewState = "";

    /**
     * Code and meaning pairs used by toHtml, with the code at index 0 and its description at index
     * 1.
     */
    public static final String[][] tenCodes = {
            {"10-1", "Reception poor"},
            {"10-2", "Reception good"},
            {"10-4", "Message received"},
            {"10-5", "Relay message"},
            {"10-6", "Busy, stand by"},
            {"10-7", "Out of service"},
            {"10-8", "In service"},
            {"10-9", "Repeat last transmission"},
            {"1010", "Off duty"},
            {"1011", "Identify mobile frequency"},
            {"1013", "Advise road or weather conditions"},
            {"1014", "Provide escort"},
            {"1015", "Prisoner in custody"},
            {"1017", "Relay paper, supplies, etc."},
            {"1019", "Return, or return to _"},
            {"1020", "Location requested"},
            {"1021", "Telephone _"},
            {"1022", "Disregard"},
            {"1023", "Standby"},
            {"1028", "Request for registration"},
            {"1029", "Check for wanted (person or vehicle)"},
            {"1030", "Improper radio traffic"},
            {"1031", "Attempt suicide"},
            {"1035", "Code 2 backup"},
            {"1036", "Confidential information"},
            {"1039", "Message or item delivered"},
            {"1097", "Arrived on scene"},
            {"1098", "Assignment completed"},
            {"1110", "Take a report"},
            {"1124", "Abandoned vehicle"},
            {"1125", "Traffic hazard"},
            {"1126", "Abandoned vehicle, occupied"},
            {"1127", "Drivers license check, driver held"},
            {"1141", "Ambulance required"},
            {"1144", "Possible fatality"},
            {"1148", "Provide transportation"},
            {"1166", "Defective traffic signals"},
            {"1179", "Accident, ambulance rolling"},
            {"1180", "Accident, major injuries"},
            {"1181", "Accident, minor injuries"},
            {"1182", "Accident, property damage"},
            {"1183", "Accident, no details"},
            {"1184", "Direct traffic"},
            {"1185", "Tow truck required"},
            {"1186", "Bomb threat"},
            {"1187", "Bomb found"},
            {"1198", "Meet _"},
            {"1199", "Officer requires help"}
    };

    /**
     * Every area, ordered by name.
     */
    public final LiveData<List<Area>> incidentAreas;

    /**
     * Only rows with isFavorite = 1, ordered by favoriteIndex and mapped by IncidentAreaQuery.
     */
    public final LiveData<List<Area>> favoriteAreas;

    public IncidentRepository(AreaDao dao) {
        Intrinsics.checkNotNullParameter(dao, "dao");
        this.dao = dao;
        AreaDaoImpl allAreasDao = (AreaDaoImpl) dao;
        Objects.requireNonNull(allAreasDao);
        // Acquired with 0 bind arguments because the SQL has no placeholders; passing
        // incident_area to createLiveData makes any write to that table re-run the query for
        // active observers, and false means the query does not run inside a transaction.
        RoomSQLiteQuery allAreasStatement = RoomSQLiteQuery.acquire("SELECT * from incident_area ORDER BY name", 0);
        incidentAreas = allAreasDao.database.getInvalidationTracker().createLiveData(new String[]{"incident_area"}, false, new AreaFullListQuery(allAreasDao, allAreasStatement));
        AreaDaoImpl areaNamesDao = (AreaDaoImpl) dao;
        Objects.requireNonNull(areaNamesDao);
        RoomSQLiteQuery areaNamesStatement = RoomSQLiteQuery.acquire("SELECT name from incident_area ORDER BY name", 0);
        areaCodes = areaNamesDao.database.getInvalidationTracker().createLiveData(new String[]{"incident_area"}, false, new AreaNameListQuery(areaNamesDao, areaNamesStatement));
        AreaDaoImpl favoritesDao = (AreaDaoImpl) dao;
        Objects.requireNonNull(favoritesDao);
        RoomSQLiteQuery favoritesStatement = RoomSQLiteQuery.acquire("SELECT * FROM incident_area WHERE isFavorite = 1 ORDER BY favoriteIndex", 0);
        favoriteAreas = favoritesDao.database.getInvalidationTracker().createLiveData(new String[]{"incident_area"}, false, new IncidentAreaQuery(favoritesDao, favoritesStatement));
        lock = new Object();
    }

    public AreaDaoImpl getAreaDao() {
        return (AreaDaoImpl) dao;
    }

    public final void addFavorite(Area area) {
        Intrinsics.checkNotNullParameter(area, "incidentArea");
        // Milliseconds divided by 1000 gives epoch seconds, which fit in an int: for example
        // 1,500,000,000,500 ms becomes 1,500,000,000, and a later call gets a larger value, so it
        // sorts after earlier favorites.
        markFavorite(area, (int) (new Date().getTime() / 1000));
    }

    public final void addFavoriteByCode(String str) {
        Intrinsics.checkNotNullParameter(str, "code");
        try {
            // Any exception from the lookup is logged and swallowed, so the caller gets no signal
            // that nothing was added.
            addFavorite(((AreaDaoImpl) dao).findByCode(str));
        } catch (Exception e) {
            Log.e("IncidentRepository", "Failed to add favorite, selected incident area code not in database: " + str);
        }
    }

    public final void markFavorite(Area area, int favoriteIndex) {
        Intrinsics.checkNotNullParameter(area, "incidentArea");
        // The fields are set on the caller's object before the update, so if update throws, the
        // in-memory Area stays marked as a favorite while the failure is only logged.
        synchronized (this.lock) {
            try {
                area.isFavorite = true;
                area.favoriteIndex = favoriteIndex;
                ((AreaDaoImpl) dao).update(area);
            } catch (Exception e) {
                Log.e("IncidentRepository", "Failed to add favorite, selected incidentArea not in database: " + area);
            }
        }
    }

    /**
     * Performs a full fetch on every call. It returns the hash of all info strings joined in page
     * order when the state's title is empty, and 0 otherwise; the error paths of fetchIncidents
     * set a title, so every failed fetch gives 0.
     */
    public final int fingerprint(Area area) {
        Intrinsics.checkNotNullParameter(area, "incidentArea");
        IncidentViewModel.IncidentState fetchIncidents = fetchIncidents(area);
        if (fetchIncidents.title.length() == 0) {
            StringBuilder result = new StringBuilder();
            for (Incident incident : fetchIncidents.incidents) {
                result.append(incident.info);
            }
            return result.toString().hashCode();
        }
        return 0;
    }

    /**
     * Does the HTTP request and parsing on the calling thread and never throws for network or
     * parse failures; each failure becomes an empty incident list with a message title, and the
     * state's timestamp is the time of return.
     */
    public final IncidentViewModel.IncidentState fetchIncidents(Area area) {
        String areaCode;
        Intrinsics.checkNotNullParameter(area, "incidentArea");
        try {
            ArrayList<Incident> result = new ArrayList<>();
            areaCode = area.code;
            HttpClient httpClient = new HttpClient();
            // The area code "hotspots" posts a different search field instead of a com-center
            // selection.
            if (Intrinsics.areEqual(areaCode, "hotspots")) {
                httpClient.addFormParam("ddlSearches", "2");
                httpClient.addFormParam("__EVENTTARGET", "");
            } else {
                httpClient.addFormParam("ddlComCenter", areaCode);
                httpClient.addFormParam("__EVENTTARGET", "ddlComCenter");
            }
            httpClient.addFormParam("__EVENTARGUMENT", "");
            InputStreamReader reader = new InputStreamReader(httpClient.getPostStream("https://cad.chp.ca.gov/Traffic.aspx"));
            try {
                String readText = TextStreamsKt.readText(reader);
                // Case-sensitive search. A result of 0 or -1 throws here, outside the inner try,
                // so the exception passes through the Throwable handler and ends in the generic
                // "unexpected error" state.
                int beginIndex = StringsKt.indexOf(readText, "id=\"__VIEWSTATE\"", 0, false);
                int length = readText.length();
                if (beginIndex <= 0 || length <= 0) {
                    throw new Exception("Failed to parse incidents " + "(0)");
                }
                // The offset lands 8 characters past the end of the 16-character marker, where the
                // extracted text begins.
                beginIndex += 24;
                // Any exception inside this block only stops parsing, so the rows added before the
                // failure come back as a successful state with no title.
                try {
                    int endIndex = StringsKt.indexOf(readText, "\" />", beginIndex, false);
                    if (endIndex < 0) {
                        throw new Exception("Failed to parse incidents " + "(1)");
                    }
                    String sub = readText.substring(beginIndex, endIndex);
                    Intrinsics.checkNotNullExpressionValue(sub, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                    viewState = sub;
                    // The first row is searched from the view-state position onward; a page with
                    // no row marker throws and keeps an empty list, still returned as success.
                    int rowIndex = StringsKt.indexOf(readText, "Select$", beginIndex, false);
                    if (rowIndex < 0) {
                        throw new Exception("Failed to parse incidents " + "(2)");
                    }
                    // indexOf returns -1 when no further marker exists, which ends the loop.
                    while (rowIndex >= 1 && rowIndex < length) {
                        // The id keeps the "Select$" prefix and runs up to the next single quote;
                        // if no quote follows, substring gets -1 and throws, ending parsing.
                        String id = readText.substring(rowIndex, StringsKt.indexOf(readText, "'", rowIndex, false));
                        Intrinsics: {
                            Intrinsics.checkNotNullExpressionValue(id, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                        }
                        // A missing tag makes indexOf return -1, so start becomes -1 + 8 = 7, and
                        // the check below catches that because it is under 14.
                        int start = StringsKt.indexOf(readText, "nowrap\">", rowIndex, false) + 8;
                        if (start < 14) {
                            throw new Exception("Failed to parse incidents " + "(3)");
                        }
                        String timestamp = readText.substring(start, StringsKt.indexOf(readText, "<", start, false));
                        Intrinsics.checkNotNullExpressionValue(timestamp, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                        // The same guard works for a 4-character tag: a miss gives -1 + 4 = 3,
                        // which is under 14.
                        start = StringsKt.indexOf(readText, "<td>", start, false) + 4;
                        if (start < 14) {
                            throw new Exception("Failed to parse incidents " + "(4)");
                        }
                        String nameCell = readText.substring(start, StringsKt.indexOf(readText, "<", start, false));
                        Intrinsics.checkNotNullExpressionValue(nameCell, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                        // trim characters up to ' ' from both ends of the cell
                        int trimEnd = nameCell.length() - 1;
                        boolean startFound = false;
                        int trimStart = 0;
                        // Scans inward from both ends, treating every character with code 32 or
                        // less as blank; for example, "  Crash\t" gives trimStart 2 and trimEnd 6,
                        // so the name is "Crash".
                        while (trimStart <= trimEnd) {
                            int index = !startFound ? trimStart : trimEnd;
                            boolean isBlank = Intrinsics.compare(nameCell.charAt(index), 32) <= 0;
                            if (!startFound) {
                                if (!isBlank) {
                                    startFound = true;
                                } else {
                                    trimStart++;
                                }
                            } else {
                                if (!isBlank) {
                                    break;
                                }
                                trimEnd--;
                            }
                        }
                        String name = nameCell.subSequence(trimStart, trimEnd + 1).toString();
                        start = StringsKt.indexOf(readText, "<td>", start, false) + 4;
                        if (start < 14) {
                            throw new Exception("Failed to parse incidents " + "(5)");
                        }
                        String location = readText.substring(start, StringsKt.indexOf(readText, "<", start, false));
                        Intrinsics.checkNotNullExpressionValue(location, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                        // The newline separates location from the info text appended below.
                        location = location + "\n";
                        // This cell is skipped, and the info text is read from the cell after it.
                        start = StringsKt.indexOf(readText, "<td>", start, false) + 4;
                        if (start < 14) {
                            throw new Exception("Failed to parse incidents " + "(6)");
                        }
                        start = StringsKt.indexOf(readText, "<td>", start, false) + 4;
                        if (start < 14) {
                            throw new Exception("Failed to parse incidents " + "(7)");
                        }
                        String info = readText.substring(start, StringsKt.indexOf(readText, "<", start, false));
                        Intrinsics.checkNotNullExpressionValue(info, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                        info = location + info;
                        String str = "&nbsp;";

                        // &nbsp; is turned into a space in the name and in info, which by now
                        // includes the location; the timestamp is left unchanged.
                        String name2 = StringsKt.replace(name, str, " ", false);
                        info = StringsKt.replace(info, str, " ", false);
                        result.add(new Incident(name2, timestamp, info, id, areaCode));
                        // The next search starts from the info cell, so each row is visited once
                        // in page order.
                        rowIndex = StringsKt.indexOf(readText, "Select$", start, false);
                    }
                } catch (Exception e) {
                    // a malformed row ends parsing; the incidents read before it are kept
                }
            } catch (Throwable th) {
                // The reader is closed and the original throwable is rethrown, so the catch blocks
                // below still see it.
                CloseableKt.closeFinally(reader, th);
                throw th;
            }
            // The success path closes the reader here, because the handler above only runs on
            // failure.
            CloseableKt.closeFinally(reader, null);
            return new IncidentViewModel.IncidentState(areaCode, result, new Date().getTime());
        } catch (HttpClient.HttpStatusException e2) {
            // A non-success HTTP status gets its own message; every failure state has an empty
            // list, and its title is set through withTitle.
            Log.e("IncidentRepository", "Failed to refresh incidents. " + e2.getMessage());
            areaCode = area.code;
            String str = "Unable to retrieve incident list.\nCheck network connection and try again.";
            IncidentViewModel.IncidentState state = new IncidentViewModel.IncidentState(areaCode, CollectionsKt.emptyList(), new Date().getTime());
            state.withTitle(str);
            return state;
        } catch (HttpClient.NetworkException e) {
            Log.e("IncidentRepository", "Failed to refresh incidents. " + e.getMessage());
            areaCode = area.code;
            String str = "It looks like you're offline.\nCheck your connection and try again.";
            IncidentViewModel.IncidentState state = new IncidentViewModel.IncidentState(areaCode, CollectionsKt.emptyList(), new Date().getTime());
            state.withTitle(str);
            return state;
        } catch (Exception e3) {
            Log.e("IncidentRepository", "Failed to refresh incidents. " + e3.getMessage());
            areaCode = area.code;
            String str = "An unexpected error occurred.\nCheck your connection and try again.";
            IncidentViewModel.IncidentState state = new IncidentViewModel.IncidentState(areaCode, CollectionsKt.emptyList(), new Date().getTime());
            state.withTitle(str);
            return state;
        }
    }

    /**
     * The check uses the original str, but each replacement is applied to result, in table order;
     * for example, "1182 on I-5" becomes "<abbr title="Accident, property damage"
     * tabindex="0">1182</abbr> on I-5".
     */
    public final String toHtml(String str) {
        String result = str;
        for (String[] tenCode : tenCodes) {
            if (StringsKt.contains(str, tenCode[0], false)) {
                result = StringsKt.replace(result, tenCode[0], "<abbr title=\"" + tenCode[1] + "\" tabindex=\"0\">" + tenCode[0] + "</abbr>", false);
            }
        }
        return result;
    }

    /**
     * Turns <br /> into a newline and &nbsp; into a space, and strips only the em, p and strong
     * tags, leaving any other markup in place; for example, "<p>A<br />B</p>" becomes "A\nB".
     */
    public final String toPlainText(String str) {
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(str, "<br />", "\n", false), "<em>", "", false), "</em>", "", false), "<p>", "", false), "</p>", "", false), "<strong>", "", false), "</strong>", "", false), "&nbsp;", " ", false);
    }
}
