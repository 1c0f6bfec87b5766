/*
 * Gathers incident counts by scraping two web pages and posts a map from name to count into the
 * given LiveData. The first page is scanned for links whose text carries a count in parentheses.
 * The second page is fetched with a form POST, and its total is stored under "Hot Spots". Any
 * exception ends parsing and is logged, but the map built so far is still posted, so observers may
 * get a partial or empty map.
 */
package app.incidents;

import android.util.Log;

import app.net.HttpClient;

import androidx.lifecycle.MutableLiveData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class LoadHotSpotsAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final MutableLiveData result;

    @Override
    public Unit invoke(AnkoAsyncContext<IncidentViewModel> receiver) {
        MutableLiveData result = this.result;
        // Keys keep the order in which names appear on the page; a repeated name keeps its first
        // position but takes the later count.
        Map<String, String> counts = new LinkedHashMap<>();
        try {
            String page = new HttpClient().get("http://m.chp.ca.gov/CityList.aspx");
            // The scan stops once indexOf returns -1 or 0, and each next search starts after the
            // current link's '>', so it always moves forward.
            int linkIndex = page.indexOf("incident.aspx");
            int length = page.length();
            int textStart;
            // Each link text reads "<name> (<count>)"
            for (; 1 <= linkIndex && length > linkIndex; linkIndex = page.indexOf("incident.aspx", textStart)) {
                textStart = page.indexOf(">", linkIndex) + 1;
                String linkText = page.substring(textStart, page.indexOf("<", textStart));
                if (linkText.contains("(")) {
                    int countStart = page.indexOf("(", textStart) + 1;
                    // For link text "Foo (3)", countStart lands on '3'; the name ends two
                    // characters earlier, which drops " (" and gives "Foo", and the count is "3".
                    String name = page.substring(textStart, countStart - 2);
                    String count = page.substring(countStart, page.indexOf(")", countStart));
                    counts.put(name, count);
                }
            }
            HttpClient client = new HttpClient();
            client.addParameter("ddlSearches", "2");
            client.addParameter("__EVENTTARGET", "");
            client.addParameter("__EVENTARGUMENT", "");
            InputStream stream = client.post("https://cad.chp.ca.gov/Traffic.aspx");
            try (InputStreamReader reader = new InputStreamReader(stream)) {
                String text = TextStreamsKt.readText(reader);
                int countIndex = text.indexOf("Number of Incidents");
                // If the label is absent, the hot-spot entry is left out instead of failing.
                if (countIndex > 0) {
                    // Skip the label and the following separator
                    countIndex += 21;
                    String count = text.substring(countIndex, text.indexOf("<", countIndex));
                    counts.put("Hot Spots", count);
                }
            }
        } catch (Exception e) {
            Log.e("IncidentRepository", "Failed to get incident count. " + e.getMessage());
        }
        // The map is posted on success and on failure alike.
        result.postValue(counts);
        return Unit.INSTANCE;
    }

    public LoadHotSpotsAction(IncidentViewModel viewModel, MutableLiveData result) {
        super(1);
        this.viewModel = viewModel;
        this.result = result;
    }
}
