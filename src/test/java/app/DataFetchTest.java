/*
 * Runs the highway and incident repositories against the stub data server. It checks the parsed
 * conditions and their share message, a conditions hash that ignores the file's time, and a POST
 * that carries form fields and a body together. It also checks the incident list, one incident's
 * details, and the offline status both repositories return when fetches fail. Each test resets
 * through TestSupport and then opens the database, whose DAOs are handed to the repositories.
 */
package app;

import androidx.lifecycle.MutableLiveData;

import app.highway.db.Highway;
import app.highway.db.HighwaysRepository;
import app.highways.viewmodel.HighwayViewModel;
import app.incident.data.Area;
import app.incident.data.Incident;
import app.incident.data.IncidentRepository;
import app.incidents.IncidentViewModel;
import app.incidents.LoadIncidentDetailsAction;
import app.net.HttpClient;

import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AppDatabase;

import org.jetbrains.anko.AnkoAsyncContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The data layer's fetches against the data server, and what a failing fetch gives. */
@RunWith(RobolectricTestRunner.class)
public class DataFetchTest {

    /**
     * Opened again in setUp for every test; each test builds its repositories from this database's
     * DAOs.
     */
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        // The reset comes before getDatabase, so the database opened next starts from whatever
        // state the reset leaves.
        TestSupport.reset();
        db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void highwayConditionsParseIntoSectionsAndMessage() throws Exception {
        HighwaysRepository repository = new HighwaysRepository(db.highwayDao());
        HighwayViewModel.Details details = repository.fetchConditions(new Highway(80, "I-80", false, -1));
        // An empty status marks a successful fetch; the offline test shows the text it holds when
        // the fetch fails.
        assertEquals("", details.status);
        assertTrue(details.details.contains("<strong>I 80</strong>"));
        assertTrue(details.details.contains("CHAINS ARE REQUIRED ON ALL VEHICLES"));
        assertTrue(details.details.contains("Information last reported:<br />"));
        // The message starts with the highway name and "Conditions", then a blank line, then the
        // plain text of the section.
        assertTrue(details.message.startsWith("I-80 Conditions\n\nI 80"));
        assertTrue(details.message.contains("IN THE SAN FRANCISCO BAY AREA"));
        // the hash leaves out the "last reported" time, so an unchanged route keeps its hash
        Path data = Paths.get("stubs/server/data/conditions.txt");
        // The file's time is saved first so the finally block can restore it.
        FileTime asOf = Files.getLastModifiedTime(data);
        int hash = repository.conditionsHash(new Highway(80, "I-80", false, -1));
        try {
            // Shifts the modification time back 86,400,000 ms, one day; the hash must come out the
            // same.
            Files.setLastModifiedTime(data, FileTime.fromMillis(asOf.toMillis() - 86_400_000L));
            assertEquals(hash, repository.conditionsHash(new Highway(80, "I-80", false, -1)));
        } finally {
            // Restores the time even when the assertion fails, so later tests see the file as it
            // was.
            Files.setLastModifiedTime(data, asOf);
        }

        // form fields and a body go out in one request
        HttpClient client = new HttpClient();
        client.addFormParam("submit", "Search");
        // The road number travels only in the raw body, so finding the I 80 section in the reply
        // shows the body went out beside the form field.
        client.setBody("&roadnumber=80");
        assertTrue(new String(client.postStream(HighwaysRepository.Companion.getURL()).readAllBytes()).contains("<strong>I 80</strong>"));
    }

    @Test
    public void incidentListAndDetailsParseIntoTheirFields() throws Exception {
        IncidentRepository repository = new IncidentRepository(db.areaDao());
        Area area = new Area("SACC", "Sacramento", 0, 0, false, -1);
        // An empty title means success; the stub area yields three incidents, and the first is
        // checked field by field.
        IncidentViewModel.IncidentState state = repository.fetchIncidents(area);
        assertEquals("", state.title);
        List<Incident> incidents = state.incidents;
        assertEquals(3, incidents.size());
        Incident first = incidents.get(0);
        assertEquals("Trfc Collision-No Inj", first.name);
        assertEquals("6:55 AM", first.timestamp);
        // info joins the location and the area line with a newline.
        assertEquals("I5 N / Florin Rd\nSouth Sacramento", first.info);
        assertEquals("SACC", first.areaCode);

        IncidentViewModel viewModel = new IncidentViewModel(RuntimeEnvironment.getApplication());
        MutableLiveData<IncidentViewModel.IncidentDetails> result = new MutableLiveData<>();
        // The action is invoked directly with an Anko context that holds the view model weakly;
        // its result is read from the MutableLiveData only after settle.
        new LoadIncidentDetailsAction(viewModel, result, first, area).invoke(new AnkoAsyncContext<>(new WeakReference<>(viewModel)));
        TestSupport.settle();
        IncidentViewModel.IncidentDetails details = result.getValue();
        assertEquals("", details.error);
        // plainText begins with labelled lines for incident number, type and location, followed by
        // sections such as Detail Information and Unit Information.
        assertTrue(details.plainText.startsWith("Incident: 0123\nType: Trfc Collision-No Inj\nLocation: I5 N / Florin Rd\n"));
        assertTrue(details.plainText.contains("Detail Information\n6:56 AM 2 VEHS BLKG #1 LN"));
        assertTrue(details.plainText.contains("Unit Information"));
    }

    @Test
    public void aFailingFetchGivesTheOfflineStatus() {
        // Fetches are switched to failing before either repository is built.
        TestSupport.offline();
        HighwaysRepository highways = new HighwaysRepository(db.highwayDao());
        HighwayViewModel.Details details = highways.fetchConditions(new Highway(80, "I-80", false, -1));
        assertEquals("It looks like you're offline.\nCheck your connection and try again.", details.status);
        // A failed fetch hashes to 0 instead of throwing.
        assertEquals(0, highways.conditionsHash(new Highway(80, "I-80", false, -1)));
        IncidentRepository incidents = new IncidentRepository(db.areaDao());
        IncidentViewModel.IncidentState state = incidents.fetchIncidents(new Area("SACC", "Sacramento", 0, 0, false, -1));
        // On failure the offline text moves into title and the incident list is empty.
        assertEquals("It looks like you're offline.\nCheck your connection and try again.", state.title);
        assertTrue(state.incidents.isEmpty());
    }
}
