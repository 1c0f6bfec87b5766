/*
 * Robolectric tests that open the map screen, tap one item's marker and check the detail sheet
 * shown for each kind of item. The kinds are a camera image or video stream with weather, sign
 * message pages, the HTML details of layer items, and the error panel with its retry. Each test
 * goes through openMap, which builds the activity and waits for the named marker, then tapItem,
 * which taps the marker and waits for the sheet's progress bar to be gone. The controller field is
 * shared by the helpers and tearDown, which ends the activity before the shared test state is
 * settled and reset.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.ui.map.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.map.dialog.MapItemDialogFragment;

/** A tap on an item of the live map opens its detail sheet, which shows what the server has for that kind of item. */
@RunWith(RobolectricTestRunner.class)
public class MapItemDialogTest {
    /**
     * Used to resolve string resources for the expected texts.
     */
    private Application context;
    /**
     * Set by openMap and stays null in a test that never opens the map, which is why tearDown
     * checks it.
     */
    private ActivityController<MapActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = TestSupport.afterFirstRun();
        // the map as the user left it, zoomed in, so that the items show as markers of their own
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mapZoom", "12").commit();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is paused, stopped and destroyed before TestSupport settles and resets.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestSupport.settle();
        TestSupport.reset();
    }

    /** Opens the Live Map from the drawer and waits for the item of this name to show. */
    private GoogleMap openMap(String name) throws Exception {
        controller = Robolectric.buildActivity(MapActivity.class, TestSupport.liveMapIntent()).setup();
        // Both conditions are needed because the map can exist before any marker for the name has
        // been added; marker returning null means there is no such marker yet.
        TestSupport.waitFor(() -> MapActivity.getGoogleMap(controller.get()) != null
                && TestSupport.marker(MapActivity.getGoogleMap(controller.get()), name) != null);
        return MapActivity.getGoogleMap(controller.get());
    }

    /** Taps the item's marker and waits for its sheet to have loaded (or failed). */
    private View tapItem(GoogleMap map, String name) throws Exception {
        TestSupport.tap(map, TestSupport.marker(map, name));
        // Each check guards the next against null: the fragment by its tag, then its view, then
        // the progress bar. A GONE progress bar ends the wait whether loading succeeded or failed,
        // so the offline test can use this helper too.
        TestSupport.waitFor(() -> sheet() != null && sheet().getView() != null
                && sheet().getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        View view = sheet().requireView();
        // Every sheet opened from the map must show the tapped name and keep its map button
        // hidden.
        assertEquals(name, text(view, R.id.name_tv));
        assertEquals(View.GONE, view.findViewById(R.id.map_btn).getVisibility());
        return view;
    }

    private MapItemDialogFragment sheet() {
        // Null when no sheet with this tag is attached, which is what dismissWith waits for.
        return (MapItemDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("map_item_dialog_fragment");
    }

    /** Clicks the view and waits for the sheet to be gone. */
    private void dismissWith(View view) throws Exception {
        view.performClick();
        TestSupport.waitFor(() -> sheet() == null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Bitmap image(View view) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.findViewById(R.id.imageView)).getDrawable();
        // Null when the ImageView has no drawable, as after the test clears it or after a failed
        // load. Any drawable that is set is cast to BitmapDrawable.
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void cameraShowsItsImageOrLiveStreamWithTheWeather() throws Exception {
        GoogleMap map = openMap("I-5 at J St");

        View view = tapItem(map, "I-5 at J St");
        // The image can arrive after the progress bar hides, so it gets its own wait.
        TestSupport.waitFor(() -> image(view) != null);
        assertEquals(32, image(view).getWidth()); // the server's camera.jpg is 32x24
        assertEquals(24, image(view).getHeight());
        assertTrue(text(view, R.id.details_tv).startsWith("Weather forecast as of "));
        // The weather block has one line each for high and low, and the padding spaces are part of
        // the expected format.
        assertTrue(text(view, R.id.details_tv).contains("High: 58\u00B0F - Today:   Sunny\nLow:  41\u00B0F - Tonight: Clear\n"));
        // A camera with a still image keeps the video wrapper hidden.
        assertEquals(View.GONE, view.findViewById(R.id.videoViewWrapper).getVisibility());
        // a tap on the image fetches it again
        ((ImageView) view.findViewById(R.id.imageView)).setImageDrawable(null);
        // Because the drawable was cleared just before, the width check below proves the image was
        // set again and is not left over from the first load.
        view.findViewById(R.id.imageView).performClick();
        // The refetch ends with a "refreshed" toast, which is the signal this waits for.
        TestSupport.waitFor(() -> "refreshed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(32, image(view).getWidth());
        dismissWith(view.findViewById(R.id.back_iv));

        // On the same map, a camera that has a live stream instead of a still image.
        View live = tapItem(map, "Hwy 80 at Donner Lake");
        VideoView video = live.findViewById(R.id.videoView);
        // The video view holds the stream address before the player is prepared.
        assertEquals("https://cwwp2.dot.ca.gov/vm/streams/d3/donner.m3u8", shadowOf(video).getVideoURIString());
        assertTrue(text(live, R.id.details_tv).contains("Snow showers"));
        // Until the player is prepared, the overlay text says the video is loading.
        assertEquals(context.getString(R.string.loading_video), text(live, R.id.video_tv));
        // the player has the stream ready
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Only after onPrepared does the wrapper show and the still image hide, and playback
        // starts without a tap.
        assertEquals(View.VISIBLE, live.findViewById(R.id.videoViewWrapper).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.imageView).getVisibility());
        assertTrue(video.isPlaying());
        // A tap toggles playback: the first tap pauses and shows the tap-to-play text, and the
        // second resumes, clears the text and shows a toast.
        video.performClick();
        assertFalse(video.isPlaying());
        assertEquals(context.getString(R.string.tap_to_play_video), text(live, R.id.video_tv));
        video.performClick();
        assertTrue(video.isPlaying());
        assertEquals("playing video", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(live, R.id.video_tv));
    }

    @Test
    public void signsShowTheirMessageAndTurnItsPagesEveryThreeSeconds() throws Exception {
        // The map is opened by waiting for this sign's marker, and all three signs are then tapped
        // on it.
        GoogleMap map = openMap("I-80 WB at Robb Dr");

        View cms = tapItem(map, "I-80 WB at Donner Lake");
        // The sign text has one row per line, each ending in a newline, and the first page shows
        // first.
        assertEquals("CHAINS\nREQUIRED\n", text(cms, R.id.cms_tv));
        assertTrue(text(cms, R.id.details_tv).contains("Location: Westbound I-80\nNearby: Truckee\n"));
        assertTrue(text(cms, R.id.details_tv).contains("Message Updated: 12/17/2024 10:00"));
        // Pages turn every 3 s on the main looper. Moving its clock 3 s forward shows page two,
        // and another 3 s wraps back to page one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("WB I-80\nAT KINGVALE\n", text(cms, R.id.cms_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("CHAINS\nREQUIRED\n", text(cms, R.id.cms_tv));
        dismissWith(cms.findViewById(R.id.back_iv));

        View blank = tapItem(map, "US-50 EB at Placerville");
        // A sign with no message shows the no_message string instead of an empty panel.
        assertEquals(context.getString(R.string.no_message), text(blank, R.id.cms_tv));
        dismissWith(blank.findViewById(R.id.back_iv));

        View nms = tapItem(map, "I-80 WB at Robb Dr");
        // Unlike the first sign, this sign's pages have no trailing newline.
        assertEquals("CHAIN CONTROLS\nAHEAD", text(nms, R.id.cms_tv));
        // The details of this sign hold only the update time, after a leading newline.
        assertEquals("\nMessage Updated: 12/17/2024 10:00", text(nms, R.id.details_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("DRIVE SAFELY", text(nms, R.id.cms_tv));
    }

    @Test
    public void layerItemsShowTheirHtmlDetails() throws Exception {
        // The map is opened by waiting for the last item in the list below.
        GoogleMap map = openMap("SR-4 at Ebbetts Pass");
        // Each pair is a marker name and the start of the HTML that the sheet loads into its
        // WebView.
        String[][] items = {
                {"I-80 Kingvale to Truckee", "<div>R-2: Chains are required on all vehicles"},
                {"I-80 at Kingvale\nSnow plows working", "<div><p>Snow plows working</p>Expect delays of 15 minutes.</div>"},
                {"Donner Summit Rest Area", "<div><p>Open</p><p>Restrooms, picnic area, pet area</p></div>"},
                {"SR-4 at Ebbetts Pass", "<div>Closed for the winter.</div>"}};
        for (String[] item : items) {
            View view = tapItem(map, item[0]);
            WebView web = view.findViewById(R.id.webView);
            assertEquals(View.VISIBLE, web.getVisibility());
            // Only the start is compared, so the loaded data may continue past the expected
            // fragment.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith(item[1]));
            // Layer items leave the plain details text empty.
            assertEquals("", text(view, R.id.details_tv));
            dismissWith(view.findViewById(R.id.back_iv));
        }
    }

    @Test
    public void failedDetailShowsTheErrorPanelUntilRetriedOnline() throws Exception {
        // The markers load while online, and only the sheet's own fetch is made to fail.
        GoogleMap map = openMap("I-5 at J St");
        TestSupport.offline();

        // tapItem still returns here because its wait also ends when loading fails.
        View failed = tapItem(map, "I-5 at J St");
        assertEquals(View.VISIBLE, failed.findViewById(R.id.error_layout).getVisibility());
        assertEquals("It looks like you're offline.\nCheck your connection and try again.", text(failed, R.id.error_tv));
        assertNull(image(failed));
        // Cancel on the error panel closes the sheet, just as the back button does.
        dismissWith(failed.findViewById(R.id.cancel_btn));

        // A second tap opens a new sheet, which fails again while still offline.
        View view = tapItem(map, "I-5 at J St");
        assertEquals(View.VISIBLE, view.findViewById(R.id.error_layout).getVisibility());
        TestSupport.online();
        // Retry after going online refetches in the same view: the panel hides, and the image and
        // the weather appear.
        view.findViewById(R.id.retry_btn).performClick();
        TestSupport.waitFor(() -> image(view) != null);
        assertEquals(View.GONE, view.findViewById(R.id.error_layout).getVisibility());
        assertTrue(text(view, R.id.details_tv).contains("Sunny"));
    }
}
