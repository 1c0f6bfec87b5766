/*
 * Loads the detail page for one incident in an area and turns it into an IncidentDetails that
 * holds an HTML page for display and a plain-text copy. It posts a form naming the area's center
 * (or the hot-spot search) and the incident id. It then scrapes five labelled fields and the
 * Detail Information table. Each search starts from the previous field's position, so the fields
 * must appear on the page in the order they are read. Any exception, including a missing header,
 * yields empty HTML with an error message chosen by exception type.
 */
package app.incidents;

import android.util.Log;

import app.net.HttpClient;
import app.incident.data.Area;
import app.incident.data.Incident;
import app.incident.data.IncidentRepository;

import androidx.lifecycle.MutableLiveData;

import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.Unit;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class LoadIncidentDetailsAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<IncidentViewModel>, Unit> {
    public final IncidentViewModel viewModel;
    public final MutableLiveData result;
    public final Incident incident;
    public final Area area;

    @Override
    public Unit invoke(AnkoAsyncContext<IncidentViewModel> receiver) {
        MutableLiveData result = this.result;
        IncidentRepository repository = viewModel.repository;
        Incident incident = this.incident;
        Area area = this.area;
        IncidentViewModel.IncidentDetails details;
        try {
            String eventArgument;
            // A null incident or a null id sends an empty event argument instead of failing.
            if (incident == null || (eventArgument = incident.getId()) == null) {
                eventArgument = "";
            }
            String code;
            // Likewise, a null area or a null code becomes the empty string, which is then sent as
            // the center value.
            if (area != null) {
                code = area.getCode();
                if (code == null) {
                    code = "";
                }
            } else {
                code = "";
            }
            HttpClient client = new HttpClient();
            String searchField;
            // Hot spots are a search option, every other code is a communication center
            if (code.equals("hotspots")) {
                // "hotspots" is the only code that switches the field, and its value is replaced
                // by the same search option that LoadHotSpotsAction sends.
                searchField = "ddlSearches";
                code = "2";
            } else {
                searchField = "ddlComCenter";
            }
            client.addParameter(searchField, code);
            client.addParameter("__EVENTTARGET", "gvIncidents");
            client.addParameter("__EVENTARGUMENT", eventArgument);
            client.addParameter("__LASTFOCUS", "");
            // The form state kept statically on IncidentRepository is sent back with this request.
            client.addParameter("__VIEWSTATE", IncidentRepository.viewState);
            client.addHeader("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1468.0 Safari/537.36");
            InputStream stream = client.post("https://cad.chp.ca.gov/Traffic.aspx");
            // The HTML result is a complete page with its own head, viewport and table styles; it
            // is closed after the table at the end.
            StringBuffer html = new StringBuffer("<html><head>");
            html.append("<LINK href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/>");
            html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>");
            html.append("<style>");
            html.append("th {text-align: left;}");
            html.append("td {vertical-align: top; text-align: left;}");
            html.append("</style>");
            html.append("</head><body>");
            html.append("<p style=\"word-wrap: break-word;\">").append('\n');
            // The plain-text copy gets each value through repository.toPlainText, while the header
            // fields go into the HTML unchanged.
            StringBuilder plainText = new StringBuilder();
            try (InputStreamReader reader = new InputStreamReader(stream)) {
                String page = TextStreamsKt.readText(reader);
                int headerIndex = page.indexOf("pnlDetailsHeader");
                int length = page.length();
                // A page without the header is treated as a parse failure and lands in the generic
                // error branch, not the network ones.
                if (headerIndex <= 0 || length <= 0) {
                    throw new Exception("Failed to parse incidents (0)");
                }
                // Each field is read the same way: find the label id, skip to the '>' that closes
                // its tag, and take the text up to the next '<'. For
                // `id="lblIncident">1234</span>` this yields "1234".
                int incidentStart = page.indexOf(">", page.indexOf("lblIncident", headerIndex)) + 1;
                html.append("<strong>Incident: </strong>");
                plainText.append("Incident: ");
                String incidentText = page.substring(incidentStart, page.indexOf("<", incidentStart));
                html.append(incidentText);
                plainText.append(repository.toPlainText(incidentText));
                plainText.append('\n');
                html.append("<br />");
                int typeStart = page.indexOf(">", page.indexOf("lblType", incidentStart)) + 1;
                html.append("<strong>Type: </strong>");
                plainText.append("Type: ");
                String typeText = page.substring(typeStart, page.indexOf("<", typeStart));
                html.append(typeText);
                plainText.append(repository.toPlainText(typeText));
                plainText.append('\n');
                html.append("<br />");
                int locationStart = page.indexOf(">", page.indexOf("lblLocation", typeStart)) + 1;
                html.append("<strong>Location: </strong>");
                plainText.append("Location: ");
                String locationText = page.substring(locationStart, page.indexOf("<", locationStart));
                html.append(locationText);
                plainText.append(repository.toPlainText(locationText));
                plainText.append('\n');
                html.append("<br />");
                int descriptionStart = page.indexOf(">", page.indexOf("lblLocationDesc", locationStart)) + 1;
                html.append("<strong>Loc Desc: </strong>");
                plainText.append("Loc Desc: ");
                String descriptionText = page.substring(descriptionStart, page.indexOf("<", descriptionStart));
                html.append(descriptionText);
                plainText.append(repository.toPlainText(descriptionText));
                plainText.append('\n');
                html.append("<br />");
                // The coordinates sit inside a nested element, so two tags are skipped
                int latLonStart = page.indexOf(">",
                        page.indexOf(">", page.indexOf("lblLatLon", descriptionStart)) + 1) + 1;
                html.append("<strong>Lat/Lon: </strong>");
                plainText.append("Lat/Lon: ");
                String latLonText = page.substring(latLonStart, page.indexOf("<", latLonStart));
                html.append(latLonText);
                plainText.append(repository.toPlainText(latLonText));
                plainText.append('\n');
                html.append("<br />");
                html.append("<table style=\"padding-left: 0px;\">");
                html.append("<tr><th colspan=\"2\">Detail Information</th></tr>");
                plainText.append("\nDetail Information");
                plainText.append('\n');
                // The table is read between this heading and the first "</table>" after it.
                int detailIndex = page.indexOf("Detail Information", latLonStart);
                int tableEnd = page.indexOf("</table>", detailIndex);
                int rowIndex = page.indexOf("<tr", detailIndex);
                // Rows are read until a search returns -1 or 0, or passes the table end.
                while (1 <= rowIndex && tableEnd > rowIndex) {
                    int rowEnd = page.indexOf("</tr>", rowIndex);
                    html.append("<tr>");
                    int cellIndex = page.indexOf("<td", rowIndex);
                    int column = 0;
                    int cellStart;
                    // Cells are read only up to this row's "</tr>", and each step searches on from
                    // the current cell's content start.
                    for (; 1 <= cellIndex && rowEnd > cellIndex; cellIndex = page.indexOf("<td", cellStart)) {
                        cellStart = page.indexOf(">", cellIndex) + 1;
                        String cell = page.substring(cellStart, page.indexOf("<", cellStart));
                        // This heading cell is replaced by a spanning header and does not advance
                        // the column count.
                        if (cell.equals("Unit Information")) {
                            html.append("<tr><td></td></tr>");
                            html.append("<th colspan=\"2\">Unit Information</th>");
                            plainText.append("\nUnit Information");
                        } else {
                            column++;
                            // The second column is left out
                            if (column != 2) {
                                // For a row with cells "10:15", "x" and "Closed", the HTML gets a
                                // nowrap "10:15" cell and a "Closed" cell, and the plain line
                                // reads "10:15 Closed".
                                html.append(column == 1 ? "<td nowrap=\"nowrap\">" : "<td>");
                                // Table cells go through repository.toHtml for the page and
                                // through toPlainText for the copy.
                                html.append(repository.toHtml(cell));
                                plainText.append(repository.toPlainText(cell));
                                html.append("</td>");
                                if (column == 1) {
                                    plainText.append(" ");
                                }
                            }
                        }
                    }
                    html.append("</tr>");
                    plainText.append('\n');
                    // The search for the next row starts after this row's end.
                    rowIndex = page.indexOf("<td", rowEnd);
                }
            }
            // The table, paragraph, body and html tags are closed only on the success path.
            details = new IncidentViewModel.IncidentDetails(
                    html.append("</table>").append("</p>").append("</body></html>").toString());
            details.setPlainText(plainText.toString());
        } catch (Exception e) {
            Log.e("IncidentRepository", "Failed to refresh incident details. " + e.getMessage());
            details = new IncidentViewModel.IncidentDetails("");
            // HTTP status failures, network failures and everything else each get their own
            // message, while the HTML stays empty.
            if (e instanceof HttpClient.HttpStatusException) {
                details.setError("Unable to retrieve incident details.\nCheck network connection and try again.");
            } else if (e instanceof HttpClient.NetworkException) {
                details.setError("It looks like you're offline.\nCheck your connection and try again.");
            } else {
                details.setError("An unexpected error occurred.\nCheck your connection and try again.");
            }
        }
        // Exactly one IncidentDetails is posted per run, whether the load worked or not.
        result.postValue(details);
        return Unit.INSTANCE;
    }

    public LoadIncidentDetailsAction(IncidentViewModel viewModel, MutableLiveData result, Incident incident, Area area) {
        super(1);
        this.viewModel = viewModel;
        this.result = result;
        this.incident = incident;
        this.area = area;
    }
}
