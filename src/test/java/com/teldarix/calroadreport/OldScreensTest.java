/*
 * Starts each screen activity of the CalRoadReport package directly under Robolectric and follows
 * the intents it starts, building the next activity from them, because Robolectric records started
 * activities without launching them. started and chosen take the recorded intent and unwrap a
 * chooser, menu builds and selects an options item as the screen would, and rows, click and touch
 * read and drive lists and views. Screens that fetch data do so on background threads, so tests
 * wait with waitFor on a toast or dialog, and on the thread ending, before asserting. Favorites,
 * the last-run version string and the last incident area live in the "CalRoadReport" preferences
 * read through saved, while SettingsActivity writes the framework's default preferences.
 */
package com.teldarix.calroadreport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.teldarix.calroadreport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version's screens, started directly (nothing in the app routes to them) and then
 * navigating as their code does, against the data server's older pages.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * The application cast to MyApp, whose fields highwayDataHandler, trafficPhotos and
     * trafficIncidents the tests read or replace.
     */
    private MyApp app;
    /**
     * The "CalRoadReport" preferences opened with mode 0 (private); the screens keep favorites,
     * lastRunVersion and the last incident area here.
     */
    private SharedPreferences saved;

    @Before
    public void setUp() throws Exception {
        // Reset runs before each test, because tests change network settings, handlers and stored
        // preferences.
        TestSupport.reset();
        app = (MyApp) RuntimeEnvironment.getApplication();
        saved = app.getSharedPreferences("CalRoadReport", 0);
    }

    @Test
    public void startScreenNoticeButtonsAndMenu() throws Exception {
        CalRoadReport home = Robolectric.buildActivity(CalRoadReport.class).setup().get();
        // The first start shows a notice; accepting it stores the version string, and later starts
        // with that string stored show none.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Road Conditions Notice", shadowOf(notice).getTitle().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", saved.getString("lastRunVersion", ""));

        // buttons[i] must start screens[i]; the two arrays are paired by index.
        int[] buttons = {R.id.btnHwyConditions, R.id.btnTrafficIncidents, R.id.btn_Traffic_Photos, R.id.btnMyFavorites};
        Class<?>[] screens = {AllHighwayActivity.class, TrafficIncidentsActivity.class, TrafficPhotosActivity.class, MyFavoritesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }

        menu(home, "About");
        // The About item opens a dialog whose message starts with the app name, its version string
        // and the author line.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Road Conditions 1.0\nCreated by"));
        menu(home, "Share This App");
        Intent sms = chosen();
        // Sharing goes through a chooser wrapping an SMS intent with the text in the sms_body
        // extra.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Check out CalRoadReport: http://market.android.com/"));
        menu(home, "Get the Pro Version");
        // The pro version item opens a store page as the started intent's data.
        assertEquals(Uri.parse("https://market.android.com/developer?pub=SampleDeveloper"), started().getData());

        // Settings, then any return starts the screen afresh: no notice for the stored version.
        menu(home, "Settings");
        // The request intent is kept because receiveResult below matches the result to its request
        // through this same object.
        Intent settingsIntent = started();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        ListPreference theme = (ListPreference) settings.findPreference("prefAppTheme");
        // setValue writes to the framework's default preferences, not to saved, as the next line
        // checks.
        theme.setValue("Light");
        assertEquals("Light", androidPreferences().getString("prefAppTheme", ""));
        // A cancelled result from settings makes the start screen finish and start a new copy of
        // itself, which is then built from that recorded intent.
        shadowOf(home).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
        // Comparing the count of shown dialogs before and after shows that the restarted screen
        // opened no new notice, since the stored version string matches.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(CalRoadReport.class, started()).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // A new version asks again; "No" closes the screen.
        saved.edit().putString("lastRunVersion", "0.9").commit();
        CalRoadReport again = Robolectric.buildActivity(CalRoadReport.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        // Declining leaves the stored version string at "0.9", so the notice would appear again at
        // the next start.
        assertEquals("0.9", saved.getString("lastRunVersion", ""));
    }

    @Test
    public void allHighwaysSearchConditionsShareAndStar() throws Exception {
        AllHighwayActivity all = Robolectric.buildActivity(AllHighwayActivity.class).setup().get();
        // The toast appears once the background fetch has filled the list with all 41 highways.
        waitFor(() -> "Found 41 highways".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = all.findViewById(R.id.lvHighways);
        assertEquals(41, list.getAdapter().getCount());
        ((EditText) all.findViewById(R.id.etHighwaySearch)).setText("us 1");
        // setText fires the search filter at once, narrowing the 41 rows to the two shown, in this
        // order.
        assertEquals(Arrays.asList("US-101", "US-199"), rows(list));

        // Row 0 of the filtered list is US-101, whose conditions the info screen then fetches.
        click(list, 0);
        ActivityController<HighwayInfoActivity> controller = Robolectric.buildActivity(HighwayInfoActivity.class, started()).setup();
        HighwayInfoActivity info = controller.get();
        TextView text = info.findViewById(R.id.txtHighwayInfo);
        // The text starts empty and is filled when the fetch ends, so the test waits for any
        // content before comparing.
        waitFor(() -> text.length() > 0);
        assertEquals("US 101\n[IN THE CENTRAL COAST AREA]\n"
                + "IS CLOSED FROM 2 MI NORTH OF GAVIOTA TO BUELLTON (SANTA BARBARA CO) FROM 10 PM TO 5 AM FOR PAVING", text.getText().toString());

        menu(info, "Refresh");
        waitFor(() -> "Refreshed!".equals(ShadowToast.getTextOfLatestToast()));
        menu(info, "Share");
        Intent share = chosen();
        assertEquals("Current conditions for US-101", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));

        // A tap at (1, 1) lands inside the star's bounds. The favorite reaches the preferences
        // only when the screen pauses, so pause comes before the checks.
        touch(info.findViewById(R.id.ivStar), 1, 1);
        controller.pause();
        assertEquals(Arrays.asList("US-101"), app.highwayDataHandler.myHighways);
        assertEquals("US-101", saved.getString("myHighwayList", ""));
    }

    @Test
    public void failedFetchesShowTheirErrors() throws Exception {
        // TestSupport.offline makes fetches fail; the list screen reports the failure in an alert
        // dialog, and the info screen in a toast, leaving its text empty.
        TestSupport.offline();
        Robolectric.buildActivity(AllHighwayActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Failed to connect.\nCheck internet connection.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        Intent intent = new Intent(app, HighwayInfoActivity.class).putExtra("highwayName", "I-5");
        HighwayInfoActivity info = Robolectric.buildActivity(HighwayInfoActivity.class, intent).setup().get();
        waitFor(() -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) info.findViewById(R.id.txtHighwayInfo)).getText().toString());
    }

    @Test
    public void myFavoritesTabsSortsAndIncidentAreas() throws Exception {
        // lastRunVersion "1.0" keeps the start screen from showing its notice. The favorites are
        // stored as names joined by a comma and a space.
        saved.edit().putString("lastRunVersion", "1.0").putString("myHighwayList", "US-101, I-5")
                .putString("myPhotosList", "I-80 @ Rocklin, Hwy 65 @ Galleria").commit();
        CalRoadReport home = Robolectric.buildActivity(CalRoadReport.class).setup().get();
        home.findViewById(R.id.btnMyFavorites).performClick();
        MyFavoritesActivity favorites = Robolectric.buildActivity(MyFavoritesActivity.class, started()).setup().get();
        // Robolectric's TabHost keeps the tabs' specs but starts no tab activity: each tab's intent
        // is started here as the tab host would.
        List<Intent> tabs = new ArrayList<>();
        for (String tag : new String[] {"highways", "photos", "incidents"}) {
            // Shadow.extract turns the TabSpec into its shadow, which keeps the intent each tab
            // was given.
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(favorites.getTabHost()).getSpecByTag(tag));
            tabs.add(spec.getContentAsIntent());
        }
        assertEquals(MyFavoriteHighwaysActivity.class.getName(), tabs.get(0).getComponent().getClassName());

        // My Highways in the order added, then by name; the choice holds after reopening.
        ActivityController<MyFavoriteHighwaysActivity> tab = Robolectric.buildActivity(MyFavoriteHighwaysActivity.class, tabs.get(0)).setup();
        ListView list = tab.get().findViewById(R.id.lvHighways);
        assertEquals(Arrays.asList("US-101", "I-5"), rows(list));
        menu(tab.get(), "Sort");
        // Item 1 of the sort dialog sorts by name, turning the order added into "I-5", "US-101".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Arrays.asList("I-5", "US-101"), rows(list));
        // Destroying the tab and building a new one from the same intent checks that the sort
        // choice was stored, not just held in memory.
        tab.pause().stop().destroy();
        Activity highways = Robolectric.buildActivity(MyFavoriteHighwaysActivity.class, tabs.get(0)).setup().get();
        assertEquals(Arrays.asList("I-5", "US-101"), rows(highways.findViewById(R.id.lvHighways)));
        menu(highways, "Sort");
        // The sort dialog reopens with the stored choice, item 1, checked.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

        // Favorite photos by name; a row opens its snapshot.
        Activity photos = Robolectric.buildActivity(MyFavoritePhotosActivity.class, tabs.get(1)).setup().get();
        ListView photoList = photos.findViewById(R.id.lvPhotos);
        // Photos first appear in the order stored in myPhotosList.
        assertEquals(Arrays.asList("I-80 @ Rocklin", "Hwy 65 @ Galleria"), rows(photoList));
        menu(photos, "Sort");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Arrays.asList("Hwy 65 @ Galleria", "I-80 @ Rocklin"), rows(photoList));
        click(photoList, 0);
        Intent viewer = started();
        assertEquals("Hwy 65 @ Galleria", viewer.getStringExtra("photoTitle"));
        // The viewer gets the picked photo's title and its image address as extras.
        assertEquals("http://traffic.roseville.ca.us:90/video/144/1/index.jpg", viewer.getStringExtra("photoURL"));

        // Incident areas: add two, remove one, open the other.
        ActivityController<MyFavoriteIncidentAreasActivity> areasTab = Robolectric.buildActivity(MyFavoriteIncidentAreasActivity.class, tabs.get(2)).setup();
        Activity areas = areasTab.get();
        TextView add = areas.findViewById(R.id.tvAddIncidentArea);
        // The add link shows while no incident areas are chosen.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Two clicks in the same area dialog add two areas; the dialog stays open after a pick,
        // which is why it is dismissed by hand afterwards.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ListView areaList = areas.findViewById(R.id.lvIncidentAreas);
        assertEquals(Arrays.asList("Bay Area", "Bakersfield"), rows(areaList));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        menu(areas, "Choose Areas");
        // One click in Choose Areas removes Bakersfield, leaving only Bay Area.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Arrays.asList("Bay Area"), rows(areaList));
        // With an area chosen, the add link is hidden.
        assertEquals(View.INVISIBLE, add.getVisibility());
        click(areaList, 0);
        Intent incidents = started();
        assertEquals(TrafficIncidentsActivity.class.getName(), incidents.getComponent().getClassName());
        // The incidents screen receives the area's code, not its name, in the incidentArea extra.
        assertEquals("GGCC", incidents.getStringExtra("incidentArea"));
        areasTab.pause();
        // The chosen areas are stored as codes when the screen pauses.
        assertEquals("GGCC", saved.getString("myIncidentAreasC", ""));
    }

    @Test
    public void incidentsOfAnAreaDetailsAndShare() throws Exception {
        TrafficIncidentsActivity screen = Robolectric.buildActivity(TrafficIncidentsActivity.class).setup().get();
        // Nothing stored and no location: the first area of the list is shown.
        waitForList(screen, "Found 1 incidents");
        Spinner areas = screen.findViewById(R.id.spIncidentArea);
        // Position 15 of the area spinner is an area whose sample page lists three incidents;
        // changing the selection starts a new fetch.
        areas.setSelection(15);
        waitForList(screen, "Found 3 incidents");
        ListView list = screen.findViewById(R.id.lvTrafficIncidents);
        // Each row shows the incident number, time, location and type, one per line.
        assertEquals(Arrays.asList("0123\n6:55 AM\nI5 N / Florin Rd\nTrfc Collision-No Inj",
                "0124\n7:02 AM\nUS50 E / Howe Ave\nHit and Run No Injuries",
                "0131\n7:20 AM\nI80 W / Madison Ave\nTraffic Hazard"), rows(list));

        click(list, 0);
        TrafficIncidentDetailsActivity details = Robolectric.buildActivity(TrafficIncidentDetailsActivity.class, started()).setup().get();
        TextView text = details.findViewById(R.id.txtIncidentDetail);
        // The details arrive from a fetch, so the test waits until the text starts with
        // "Incident:".
        waitFor(() -> text.getText().toString().startsWith("Incident:"));
        assertEquals("Incident: 0123\nType: Trfc Collision-No Inj\nLocation: I5 N / Florin Rd\n\nDetail Information\n"
                + "1 6:56 AM \n\n2 VEHS BLKG #1 LN\n2 6:57 AM \n\nNO INJ REPORTED\n\nUnit Information\n3 6:58 AM \n\n1125 UNIT ENRT\n",
                text.getText().toString());
        menu(details, "Share");
        Intent share = chosen();
        assertEquals("Watch out for this traffic incident", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Position 1 is an area with no incidents, so the list is empty and the no-incidents text
        // shows.
        areas.setSelection(1);
        waitForList(screen, "Found 0 incidents");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoIncidents).getVisibility());
    }

    @Test
    public void incidentAreaAtStartFollowsTheSetting() throws Exception {
        // The last known location is set before the screens are built, so the nearest-area logic
        // has a position to use.
        locatedAt(34.06, -118.25);
        ListPreference setting = (ListPreference) Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findPreference("prefTrafficIncidentDefault");
        // The setting's four choices, in order: previous area, ask from a list, nearest area, and
        // last area with a question when another one is nearer.
        assertEquals(Arrays.asList("prev", "list", "close", "same"), Arrays.asList(setting.getEntryValues()));

        // "list": the areas nearest first; the pick is fetched.
        setting.setValue("list");
        ActivityController<TrafficIncidentsActivity> controller = Robolectric.buildActivity(TrafficIncidentsActivity.class).setup();
        AlertDialog ask = areaDialog();
        // With "list", the dialog orders areas by distance from the known location, nearest first;
        // each entry is the name followed by a line starting with "(".
        assertTrue(ask.getListView().getAdapter().getItem(0).toString().startsWith("Los Angeles\n("));
        assertTrue(ask.getListView().getAdapter().getItem(1).toString().startsWith("Orange County\n("));
        // Picking item 1 selects the second-nearest area, which is fetched and then shown in the
        // spinner.
        shadowOf(ask).clickOnItem(1);
        waitForList(controller.get(), "Found 0 incidents");
        assertEquals("Orange County", selectedArea(controller.get()));
        controller.pause().stop().destroy();
        // The picked area's code is stored when the screen is destroyed, so "prev" and "same" can
        // use it later.
        assertEquals("OCCC", saved.getString("incidentArea", ""));

        // "same": the last area, but asks when the nearest one is another.
        setting.setValue("same");
        saved.edit().putString("incidentArea", "SACC").commit();
        controller = Robolectric.buildActivity(TrafficIncidentsActivity.class).setup();
        waitForList(controller.get(), "Found 3 incidents");
        // With "same", the stored area loads, but because the location is nearer another area the
        // screen asks again, in a new dialog and not the earlier one.
        assertTrue(areaDialog() != ask);
        controller.pause().stop().destroy();

        // "close": the nearest area, without asking.
        setting.setValue("close");
        controller = Robolectric.buildActivity(TrafficIncidentsActivity.class).setup();
        // With "close", the nearest area is loaded without asking.
        waitForList(controller.get(), "Found 2 incidents");
        assertEquals("Los Angeles", selectedArea(controller.get()));
        controller.pause().stop().destroy();

        // "prev": the last area, without asking.
        setting.setValue("prev");
        saved.edit().putString("incidentArea", "BFCC").commit();
        controller = Robolectric.buildActivity(TrafficIncidentsActivity.class).setup();
        waitForList(controller.get(), "Found 1 incidents");
        // With "prev", the stored code is loaded without asking, even though another area is
        // nearer.
        assertEquals("Bakersfield", selectedArea(controller.get()));
    }

    /** The area dialog shown last ("Select An Area:"), which a fetch's progress dialog may cover. */
    private static AlertDialog areaDialog() {
        // Searches newest first and skips dismissed dialogs, non-alert dialogs and alert dialogs
        // with another title. A progress dialog shown after the area dialog therefore does not
        // hide it; AssertionError is thrown when no match is left.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog
                    && "Select An Area:".equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no area dialog");
    }

    private static String selectedArea(TrafficIncidentsActivity screen) {
        // The spinner item's text is the area name, as the "list" case above shows.
        return ((Spinner) screen.findViewById(R.id.spIncidentArea)).getSelectedItem().toString();
    }

    @Test
    public void photoMapMarkersPositionAndSnapshotViewer() throws Exception {
        // The GPS provider is turned on as well, so the map can follow position updates and not
        // only the last known location.
        LocationManager locations = locatedAt(38.58, -121.49);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TrafficPhotosActivity map = Robolectric.buildActivity(TrafficPhotosActivity.class).setup().get();
        MapView mapView = map.findViewById(R.id.mapView);
        // Waits until both overlays exist and the map has been laid out, since projection and
        // centring need a size.
        waitFor(() -> mapView.getOverlays().size() == 2 && mapView.getWidth() > 0);
        // Overlay 0 holds the photo markers, 500 of them; overlay 1 is the marker for the user's
        // own position.
        assertEquals(500, ((TrafficPhotosOverlay) mapView.getOverlays().get(0)).size());
        assertTrue(mapView.getOverlays().get(1) instanceof MyPositionOverlay);
        // The map centres on the last known location in integer microdegrees, as GeoPoint takes
        // them; 38.58 becomes about 38580000. The expected point is built with the same
        // expression, so the truncation to int matches.
        assertEquals(new GeoPoint((int) (38.58 * 1000000.0), (int) (-121.49 * 1000000.0)), mapView.getMapCenter());
        assertEquals(1, ((ImageButton) map.findViewById(R.id.btnLocate)).getDrawable().getLevel());
        // A new GPS location moves the map centre to it after the looper idles.
        shadowOf(locations).simulateLocation(LocationManager.GPS_PROVIDER, location(38.6, -121.4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new GeoPoint((int) (38.6 * 1000000.0), (int) (-121.4 * 1000000.0)), mapView.getMapCenter());

        menu(map, "Show Travel Destinations");
        // Showing travel destinations puts an overlay with 62 markers at index 1, where the
        // position overlay was.
        assertEquals(62, ((TravelPhotosOverlay) mapView.getOverlays().get(1)).size());
        // Zoomed in on a travel destination, a tap on its marker opens its snapshot.
        GeoPoint bridge = new GeoPoint(37863243, -122314618);
        // Zooming in and centring on the destination before projecting gives the screen pixel
        // where its marker is drawn, so the tap hits that marker and no other.
        mapView.getController().setZoom(17);
        mapView.getController().animateTo(bridge);
        Point at = mapView.getProjection().toPixels(bridge, null);
        touch(mapView, at.x, at.y - 8);
        Intent snapshot = started();
        assertEquals("Golden Gate Bridge", snapshot.getStringExtra("photoTitle"));
        assertEquals("http://images.webcams.travel/webcam/1297639012.jpg", snapshot.getStringExtra("photoURL"));

        // External storage is reported as mounted before the viewer starts, so its save and send
        // actions can write files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<TrafficPhotosViewerActivity> controller = Robolectric.buildActivity(TrafficPhotosViewerActivity.class, snapshot).setup();
        TrafficPhotosViewerActivity viewer = controller.get();
        WebView web = viewer.findViewById(R.id.trafficPhotosWebView);
        // The viewer loads the photo address given in the intent; the test waits until the WebView
        // reports that address as its last load.
        waitFor(() -> snapshot.getStringExtra("photoURL").equals(shadowOf(web).getLastLoadedUrl()));
        touch(viewer.findViewById(R.id.tpStar), 1, 1);
        // Pausing and resuming stores the starred photo; it is then both in memory and in the
        // preferences read by Util.getData.
        controller.pause().resume();
        assertEquals(Arrays.asList("Golden Gate Bridge"), app.trafficPhotos.myPhotos);
        assertEquals("Golden Gate Bridge", Util.getData("myPhotosList", ""));

        File folder = new File(Environment.getExternalStorageDirectory(), "CalRoadReport");
        // Robolectric's WebView hands its frame to a provider that keeps none, so it stays 0 x 0:
        // it is given the frame its layout would give it.
        ReflectionHelpers.setField(web, "mRight", ((View) web.getParent()).getWidth());
        // 300 is just a height that gives the image to save a non-zero size.
        ReflectionHelpers.setField(web, "mBottom", 300);
        menu(viewer, "Save Image");
        assertEquals("Image Golden Gate Bridge.png was saved successfully", ShadowToast.getTextOfLatestToast());
        // Saving writes a PNG named after the photo into the app's folder and reports it in a
        // toast.
        assertTrue(new File(folder, "Golden Gate Bridge.png").length() > 0);
        menu(viewer, "Send Image");
        Intent send = chosen();
        assertEquals("image/png", send.getType());
        assertEquals("CalRoadReport: Golden Gate Bridge", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Sending writes a hidden temporary PNG in the same folder and offers it as the stream in
        // a chooser.
        assertEquals(Uri.fromFile(new File(folder, ".CalRoadTemp.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(folder, ".CalRoadTemp.png").length() > 0);
    }

    @Test
    public void trafficCamerasListInfoAndMyCameras() throws Exception {
        MyTrafficCamsActivity mine = Robolectric.buildActivity(MyTrafficCamsActivity.class).setup().get();
        TextView add = mine.findViewById(R.id.tvAddCamera);
        // With no cameras stored, the add link shows; tapping it opens the list of all cameras.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        AllTrafficCamsActivity all = Robolectric.buildActivity(AllTrafficCamsActivity.class, started()).setup().get();
        waitFor(() -> "Found 6 cameras".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = all.findViewById(R.id.lvCameras);
        assertEquals("I-80 Donner Lake", rows(list).get(0));
        assertEquals(6, list.getAdapter().getCount());
        ((EditText) all.findViewById(R.id.etCameraSearch)).setText("i80");
        assertEquals(Arrays.asList("I-80 Donner Lake", "I-80 Kingvale"), rows(list));

        click(list, 0);
        ActivityController<TrafficCamsViewerActivity> controller = Robolectric.buildActivity(TrafficCamsViewerActivity.class, started()).setup();
        TrafficCamsViewerActivity viewer = controller.get();
        TextView info = viewer.findViewById(R.id.txtHighwayInfo);
        // The info text joins the camera's description, the conditions line and an image refresh
        // count, which is why only the start is compared.
        assertTrue(info.getText().toString().startsWith("I-80 at Donner Lake, looking west\n"
                + "Chains are required on westbound I-80 from Kingvale to Truckee.\nImage refresh no. "));
        menu(viewer, "Refresh");
        assertEquals("Refreshed!", ShadowToast.getTextOfLatestToast());
        menu(viewer, "Share");
        Intent share = chosen();
        assertEquals("Current conditions for I-80 Donner Lake", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(info.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));
        // The star is stored when the screen pauses, as with highways.
        touch(viewer.findViewById(R.id.ivStar), 1, 1);
        controller.pause();
        assertEquals("I-80 Donner Lake", saved.getString("myCameraList", ""));

        // My cameras now lists it; a row opens its information.
        mine = Robolectric.buildActivity(MyTrafficCamsActivity.class).setup().get();
        ListView myList = mine.findViewById(R.id.lvMyCameras);
        assertEquals(Arrays.asList("I-80 Donner Lake"), rows(myList));
        click(myList, 0);
        Intent open = started();
        assertEquals(TrafficCamsViewerActivity.class.getName(), open.getComponent().getClassName());
        // The camera name travels as a CharSequence extra under "CameraName".
        assertEquals("I-80 Donner Lake", open.getCharSequenceExtra("CameraName").toString());
    }

    @Test
    public void listsLeftWhileRefreshingCloseTheirProgress() throws Exception {
        ActivityController<AllTrafficCamsActivity> cams;
        ActivityController<AllHighwayActivity> highways;
        // A proxy that takes the connection and never answers keeps both refreshes running.
        try (ServerSocket silent = new ServerSocket(0)) {
            for (String scheme : new String[] {"http", "https"}) {
                // Both schemes are pointed at the silent socket through the JVM proxy properties,
                // so each HTTP and HTTPS connection the screens open waits on it.
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(silent.getLocalPort()));
            }
            cams = Robolectric.buildActivity(AllTrafficCamsActivity.class).setup();
            highways = Robolectric.buildActivity(AllHighwayActivity.class).setup();
            // Both refresh threads are still running when the screens are left, which is the case
            // under test.
            assertTrue(((Thread) cams.get().updateListThread).isAlive() && ((Thread) highways.get().updateListThread).isAlive());
            cams.pause().stop().destroy();
            highways.pause().stop().destroy();
            // Leaving the screens must dismiss their progress dialogs even though the threads have
            // not ended.
            assertFalse(cams.get().updateListProgressDialog.isShowing());
            assertFalse(highways.get().updateListProgressDialog.isShowing());
        } finally {
            // The finally block restores networking even when an assert fails, so later tests
            // aren't run against the silent proxy.
            TestSupport.online();
        }
        // Once networking is restored, the threads are waited on so they end inside this test and
        // post nothing into the next.
        waitFor(() -> !((Thread) cams.get().updateListThread).isAlive() && !((Thread) highways.get().updateListThread).isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incidentRefreshThatThrowsEndsItsProgress() throws Exception {
        // The replacement handler throws on every refresh, so the screen's thread ends in an
        // exception.
        app.trafficIncidents = new TrafficIncidentsDataHandler() {
            @Override
            public int refreshIncidents(String areaCode) {
                throw new StringIndexOutOfBoundsException();
            }
        };
        TrafficIncidentsActivity screen = Robolectric.buildActivity(TrafficIncidentsActivity.class).setup().get();
        waitFor(() -> !((Thread) screen.updateListThread).isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog must be closed and an "Error!" dialog shown, though the refresh
        // never returned.
        assertFalse(screen.updateListProgressDialog.isShowing());
        assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void travelDestinationsShownBeforeTheSnapshotsLoad() throws Exception {
        List<Runnable> loading = new ArrayList<>();
        // Collecting the AsyncTask runnables without running them keeps the photo markers from
        // loading until the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        TrafficPhotosActivity map = Robolectric.buildActivity(TrafficPhotosActivity.class).setup().get();
        MapView mapView = map.findViewById(R.id.mapView);
        assertEquals(0, mapView.getOverlays().size());
        menu(map, "Show Travel Destinations");
        // While the markers are still loading, the travel overlay is the only one on the map.
        assertEquals(1, mapView.getOverlays().size());
        // Running the held tasks adds the photo overlay at index 0, ahead of the travel overlay.
        loading.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mapView.getOverlays().get(0) instanceof TrafficPhotosOverlay);
        assertTrue(mapView.getOverlays().get(1) instanceof TravelPhotosOverlay);
    }

    @Test
    public void snapshotSentAndSavedOnAFreshCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "CalRoadReport");
        // The app folder does not exist yet, so sending must create it before writing the
        // temporary file.
        assertFalse(folder.exists());
        Intent intent = new Intent(app, TrafficPhotosViewerActivity.class).putExtra("photoTitle", "Hwy 65 @ Galleria")
                .putExtra("photoURL", "http://traffic.roseville.ca.us:90/video/144/1/index.jpg");
        TrafficPhotosViewerActivity viewer = Robolectric.buildActivity(TrafficPhotosViewerActivity.class, intent).setup().get();
        WebView web = viewer.findViewById(R.id.trafficPhotosWebView);
        // The WebView is given a 200 x 300 frame by hand so there is an image to write.
        ReflectionHelpers.setField(web, "mRight", 200);
        ReflectionHelpers.setField(web, "mBottom", 300);
        menu(viewer, "Send Image");
        assertEquals(Uri.fromFile(new File(folder, ".CalRoadTemp.png")), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(folder, ".CalRoadTemp.png").length() > 0);
        // Saving hands the new file to the media scanner.
        menu(viewer, "Save Image");
        assertEquals(Collections.singleton(new File(folder, "Hwy 65 @ Galleria.png").getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    private void waitForList(TrafficIncidentsActivity screen, String toast) throws Exception {
        // The toast can appear before the fetch thread ends, so both must hold before the list is
        // read.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !((Thread) screen.updateListThread).isAlive());
    }

    private SharedPreferences androidPreferences() {
        // SettingsActivity writes the framework's default preferences (android.preference), not
        // the androidx ones.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Location granted to the app, the network provider on and its last fix at this place. */
    private LocationManager locatedAt(double latitude, double longitude) {
        // Both location permissions are granted and the network provider is enabled, with a last
        // known location at the given place.
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(latitude, longitude));
        return locations;
    }

    private static Location location(double latitude, double longitude) {
        // The location is tagged with the network provider and given an accuracy and the current
        // time, as a real reading would have.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(50);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The activity started last. */
    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once; a second call for the same start finds nothing and fails here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The intent offered in the chooser started last. */
    private Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The offered intent is the chooser's EXTRA_INTENT; the chooser's own action is checked
        // first.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Selects the options menu item with this title, as the screen builds its menu. */
    private static void menu(Activity activity, String title) {
        // A new RoboMenu is filled through the activity's own create and prepare callbacks, so
        // items changed in onPrepareOptionsMenu appear as the user would see them. Titles must
        // match exactly; when no item matches, the test fails with the title.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                activity.onOptionsItemSelected(menu.getItem(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    private static void touch(View view, float x, float y) {
        // A press and a release at the same point 10 ms apart make a tap; the coordinates are in
        // the view's own space.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ListView list, int position) {
        // A new row view is made through the adapter for the click, and the adapter's id for that
        // position is passed along with it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The texts of the list's rows, as its adapter makes them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a new view from the adapter cast to TextView, so the list is read
            // independently of what is on screen, and a row of another view type throws
            // ClassCastException.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }
}
