/*
 * Robolectric tests for the alerts list in MainActivity and for the alert editor hosted by
 * DetailsActivity, run against the app database. Alerts are stored through an AlertRepository and
 * read back by name. UI changes are awaited with TestSupport.waitFor. Drags and swipes are
 * replayed as raw MotionEvents through gesture and draw, so the list's touch handling runs as it
 * would on a device. The shown and stateOf helpers let each step check both what the list displays
 * and what is stored.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.alert.data.Alert;
import app.alert.data.AlertRepository;
import app.alert.details.AlertListAdapter;
import app.highway.db.Highway;
import app.highway.db.HighwayDaoImpl;
import app.incident.data.Area;
import app.incident.data.AreaDaoImpl;

import com.google.android.material.navigation.NavigationView;
import com.teldarix.calroadreport.MainActivity;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.ui.details.DetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The alerts list and the alert editor. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private Application app;
    private AlertRepository repo;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.afterFirstRun();
        repo = new AlertRepository(AppDatabase.Companion.getDatabase(app).alertDao());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private Alert find(String name) {
        return TestSupport.findAlert(repo, name);
    }

    private static List<String> names(List<Alert> alerts) {
        // Keeps the list order, so comparing the toString text also checks the order, as in "[Sac,
        // Donner]".
        List<String> names = new ArrayList<>();
        for (Alert alert : alerts) {
            names.add(alert.name);
        }
        return names;
    }

    @Test
    public void alertsListTogglesReordersDeletesWithUndoAndOpensTheEditor() throws Exception {
        // Donner is stored with state 1 and Sac with state 0, which matches the checked and
        // unchecked switches asserted below.
        TestSupport.storeAlert(repo, new Alert(0, "Donner", "highway", "I-80", "", 0, 1, 0), 1);
        TestSupport.storeAlert(repo, new Alert(0, "Sac", "incident_area", "Sacramento", "", 0, 0, 0), 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Reaches the alerts list through the drawer menu item rather than through an intent.
        drawer.getMenu().performIdentifierAction(R.id.nav_alerts, 0);
        // alerts_list is null until the alerts destination is inflated, so the null check must
        // come before the child count.
        TestSupport.waitFor(() -> activity.findViewById(R.id.alerts_list) != null
                && ((RecyclerView) activity.findViewById(R.id.alerts_list)).getChildCount() == 2);
        RecyclerView rows = activity.findViewById(R.id.alerts_list);
        assertEquals("Donner", ((TextView) rows.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("Highway: I-80", ((TextView) rows.getChildAt(0).findViewById(R.id.info_tv)).getText().toString());
        assertTrue(((SwitchCompat) rows.getChildAt(0).findViewById(R.id.enabled_sw)).isChecked());
        assertFalse(((SwitchCompat) rows.getChildAt(1).findViewById(R.id.enabled_sw)).isChecked());

        // the switch enables the second alert, then disables it again
        rows.getChildAt(1).findViewById(R.id.enabled_sw).performClick();
        // shown reads the adapter's list and stateOf reads the database, so the list and the
        // stored alert must both agree.
        TestSupport.waitFor(() -> shown(rows).equals("Donner 1, Sac 1") && stateOf("Sac") == 1);
        rows.getChildAt(1).findViewById(R.id.enabled_sw).performClick();
        TestSupport.waitFor(() -> shown(rows).equals("Donner 1, Sac 0") && stateOf("Sac") == 0);

        // a long press shows the handles; dragging the first row's handle below the second saves the order
        rows.getChildAt(0).performLongClick();
        // Lets the long press take effect before the handle's visibility is read.
        TestSupport.settle();
        View handle = rows.getChildAt(0).findViewById(R.id.reorder_iv);
        assertEquals(View.VISIBLE, handle.getVisibility());
        // The row height is kept as a float so that gesture offsets can be given in rows.
        float rowHeight = rows.getChildAt(0).getHeight();
        // Kept so that the wait below can tell a new list object in the adapter from this one by
        // reference.
        List<Alert> before = ((AlertListAdapter) rows.getAdapter()).alerts;
        // The handle's left inside its parent plus the parent's left gives its x within the row,
        // and the touch lands 5 pixels into it. The touch starts halfway down the first row and
        // moves two rows down; with 100-pixel rows the finger goes from y 50 to y 250, past the
        // second row.
        gesture(rows, handle.getLeft() + ((View) handle.getParent()).getLeft() + 5, rowHeight / 2, 0, 2 * rowHeight);
        // Requires a different list object in the adapter as well as the new order, so the adapter
        // must have been given a list after the drop, not only have rows moved during the drag.
        TestSupport.waitFor(() -> ((AlertListAdapter) rows.getAdapter()).alerts != before && shown(rows).equals("Sac 0, Donner 1"));
        // The order is also read straight from storage, off the main thread.
        assertEquals("[Sac, Donner]", names(TestSupport.offMain(repo::getAll)).toString());

        // a swipe to the side deletes the row's alert; Undo brings it back where it was
        Alert sac = find("Sac");
        // Starts 20 pixels from the left, halfway down the first row, and moves right by 85% of
        // the list's width with no vertical movement; on a 1000-pixel-wide list that is 850
        // pixels.
        gesture(rows, 20, rowHeight / 2, rows.getWidth() * 0.85f, 0);
        // A stateOf of -1 means no alert named Sac is stored while the snackbar is up.
        TestSupport.waitFor(() -> shown(rows).equals("Donner 1") && stateOf("Sac") == -1);
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestSupport.waitFor(() -> shown(rows).equals("Sac 0, Donner 1"));
        // Equality with the copy taken before the swipe shows that Undo stored the same alert
        // again.
        assertEquals(sac, find("Sac"));

        // Add and a tap on a row open the editor
        activity.findViewById(R.id.add_fab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), add.getComponent().getClassName());
        // The extra equals a default Alert(), so Add opens the editor on an empty alert.
        assertEquals(new Alert(), add.getParcelableExtra("alert"));
        // After Undo, Donner is the second row.
        rows.getChildAt(1).performClick();
        assertEquals(find("Donner"), shadowOf(activity).getNextStartedActivity().getParcelableExtra("alert"));
    }

    @Test
    public void editorFromAnAreaSavesUpdatesAndDeletesAnAlert() throws Exception {
        // the area's "Add Alert" opens the editor on a new alert for that area
        AppDatabase db = TestSupport.seededDatabase();
        Area truckee = TestSupport.offMain(() -> ((AreaDaoImpl) db.areaDao()).findByName("Truckee"));
        DetailsActivity area = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("incidentArea", truckee)).setup().get();
        shadowOf(area).clickMenuItem(R.id.menuAddAlert);
        Intent open = shadowOf(area).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
        // For an area, the new alert is named after it plus " Incidents", has type incident_area
        // and state 1.
        assertEquals(new Alert(0, "Truckee Incidents", "incident_area", "Truckee", "", 0, 1, 0), open.getParcelableExtra("alert"));

        DetailsActivity editor = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        Spinner type = editor.findViewById(R.id.type_sp);
        Spinner item = editor.findViewById(R.id.item_sp);
        // The item list fills asynchronously, so waiting for Truckee to be selected covers both
        // the list loading and the alert's item being picked.
        TestSupport.waitFor(() -> item.getAdapter() != null && "Truckee".equals(item.getSelectedItem()));
        assertEquals("Edit Alert", editor.getTitle().toString());
        assertEquals("Incident Area", type.getSelectedItem());
        assertEquals(26, item.getAdapter().getCount());
        // the highways list replaces the areas when the type changes
        type.setSelection(0);
        TestSupport.waitFor(() -> item.getAdapter().getCount() == 251);
        type.setSelection(1);
        TestSupport.waitFor(() -> item.getAdapter().getCount() == 26);
        // Selects Truckee again by its position in the area list after the two type switches.
        item.setSelection(((ArrayAdapter<String>) item.getAdapter()).getPosition("Truckee"));
        shadowOf(editor).clickMenuItem(R.id.menuSave);
        TestSupport.waitFor(() -> stateOf("Truckee Incidents") == 1);
        // Saving finishes the editor.
        assertTrue(editor.isFinishing());
        Alert saved = find("Truckee Incidents");
        assertEquals("incident_area Truckee", saved.type + " " + saved.item);

        // editing the stored alert updates the same row
        editor = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("alert", saved)).setup().get();
        Spinner item2 = editor.findViewById(R.id.item_sp);
        TestSupport.waitFor(() -> item2.getAdapter() != null && "Truckee".equals(item2.getSelectedItem()));
        assertEquals("Truckee Incidents", ((EditText) editor.findViewById(R.id.name_et)).getText().toString());
        ((EditText) editor.findViewById(R.id.name_et)).setText("Donner Summit");
        shadowOf(editor).clickMenuItem(R.id.menuSave);
        TestSupport.waitFor(() -> stateOf("Donner Summit") == 1);
        // Still one stored alert after the rename, so saving a stored alert updates its row
        // instead of inserting another.
        assertEquals(1, TestSupport.offMain(repo::getAll).size());
        assertEquals(saved.id, find("Donner Summit").id);

        // delete asks first, then removes the alert
        editor = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("alert", find("Donner Summit"))).setup().get();
        shadowOf(editor).clickMenuItem(R.id.menuDelete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_confirm_delete_alert), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting removes the stored row and also finishes the editor.
        TestSupport.waitFor(() -> stateOf("Donner Summit") == -1);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void highwayAddAlertThenEmptyNameIsSavedOnBack() throws Exception {
        AppDatabase db = TestSupport.seededDatabase();
        Highway sr88 = TestSupport.offMain(() -> ((HighwayDaoImpl) db.highwayDao()).findByName("SR-88"));
        DetailsActivity highway = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("highway", sr88)).setup().get();
        shadowOf(highway).clickMenuItem(R.id.menuAddAlert);
        Intent open = shadowOf(highway).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
        // For a highway, the new alert is named after it plus " Conditions" and has type highway.
        assertEquals(new Alert(0, "SR-88 Conditions", "highway", "SR-88", "", 0, 1, 0), open.getParcelableExtra("alert"));

        DetailsActivity editor = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        Spinner item = editor.findViewById(R.id.item_sp);
        TestSupport.waitFor(() -> item.getAdapter() != null && "SR-88".equals(item.getSelectedItem()));
        // the code takes an empty name as it is; Back on a new alert offers to save it
        ((EditText) editor.findViewById(R.id.name_et)).setText("");
        editor.onBackPressed();
        // The dialog is the latest one shown, opened by Back.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save Changes?", ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // find("") looks up the alert that was stored with an empty name.
        TestSupport.waitFor(() -> stateOf("") == 1);
        assertEquals("highway SR-88", find("").type + " " + find("").item);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAsksBeforeDroppingEditsAndSaveOrBackBeforeTheItemListLoadsKeepTheItem() throws Exception {
        TestSupport.seededDatabase();
        Alert pass = TestSupport.storeAlert(repo, new Alert(0, "Pass", "highway", "SR-88", "", 0, 1, 0), 1);
        Intent open = new Intent(app, DetailsActivity.class).putExtra("alert", pass);
        // Back after renaming a stored alert offers to save the edit
        DetailsActivity editor = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        Spinner item = editor.findViewById(R.id.item_sp);
        TestSupport.waitFor(() -> "SR-88".equals(item.getSelectedItem()));
        ((EditText) editor.findViewById(R.id.name_et)).setText("Carson Pass");
        editor.onBackPressed();
        // Back does not finish while the save dialog waits for an answer.
        assertFalse(editor.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save Changes?", ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> stateOf("Carson Pass") == 1);

        // Back and Save while the item list is still loading leave the item as it was
        Intent again = new Intent(app, DetailsActivity.class).putExtra("alert", find("Carson Pass"));
        // The lifecycle is driven step by step without settling, so the item spinner has no items
        // yet; the null selection below confirms this.
        editor = Robolectric.buildActivity(DetailsActivity.class, again).create().start().postCreate(null).resume().get();
        assertEquals(null, ((Spinner) editor.findViewById(R.id.item_sp)).getSelectedItem());
        editor.onBackPressed();
        // With no edits, Back finishes at once without asking.
        assertTrue(editor.isFinishing());
        editor = Robolectric.buildActivity(DetailsActivity.class, again).create().start().postCreate(null).resume().get();
        ((EditText) editor.findViewById(R.id.name_et)).setText("Pass 88");
        shadowOf(editor).clickMenuItem(R.id.menuSave);
        TestSupport.waitFor(() -> stateOf("Pass 88") == 1);
        // The item stays SR-88 even though the spinner had nothing selected when Save was pressed.
        assertEquals("highway SR-88", find("Pass 88").type + " " + find("Pass 88").item);
    }

    @Test
    public void bindingARowToAnotherAlertReportsNoToggle() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(app, R.style.AppTheme);
        AlertListAdapter adapter = new AlertListAdapter(context, null);
        // Two alerts with states 1 and 0, so rebinding the row must flip its switch.
        adapter.alerts = List.of(new Alert(1, "On", "highway", "I-80", "", 0, 1, 0), new Alert(2, "Off", "highway", "I-5", "", 1, 0, 0));
        List<String> toggles = new ArrayList<>();
        // Records every toggle the adapter reports, as "name on".
        adapter.onSwitchToggled = (alert, on) -> {
            toggles.add(alert.name + " " + on);
            return Unit.INSTANCE;
        };
        // one row bound to the first alert, then recycled for the second
        AlertListAdapter.AlertViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 0);
        assertTrue(row.enabledSwitch.isChecked());
        // Rebinding flips the switch from checked to unchecked; that change must not reach
        // onSwitchToggled.
        adapter.onBindViewHolder(row, 1);
        assertFalse(row.enabledSwitch.isChecked());
        // An empty list shows that neither binding reported a toggle.
        assertEquals("[]", toggles.toString());
    }

    /** The alerts the list shows, as "name state" in order. */
    private static String shown(RecyclerView rows) {
        StringBuilder text = new StringBuilder();
        for (Alert alert : ((AlertListAdapter) rows.getAdapter()).alerts) {
            // For example, "Donner 1, Sac 0".
            text.append(text.length() > 0 ? ", " : "").append(alert.name).append(' ').append(alert.state);
        }
        return text.toString();
    }

    /** A finger put down at (x, y) on the list, moved by (dx, dy) in ten steps and lifted. */
    private static void gesture(RecyclerView rows, float x, float y, float dx, float dy) throws Exception {
        // a list still being refreshed from the database would drop the touched row
        TestSupport.settle();
        // All events share this down time; the moves follow 20 ms apart.
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i moves i tenths of the way; with dy of 200, step 5 is at y + 100.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * dx / 10, y + i * dy / 10, 0));
            // the drag state is taken from drawing, as on a screen
            draw(rows);
        }
        // The finger lifts at 220 ms, 20 ms after the last move at 200 ms.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Two seconds of looper time lets the drop or swipe animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        draw(rows);
    }

    /** Draws the list and runs the main looper, as a screen frame would. */
    private static void draw(RecyclerView rows) {
        // Draws into a bitmap the list's size; createBitmap throws if the width or height is zero,
        // so the list must already be laid out.
        rows.draw(new Canvas(Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored alert's state, -1 when there is none. */
    private int stateOf(String name) {
        Alert alert = find(name);
        // Returns -1 when no alert with that name is stored.
        return alert == null ? -1 : alert.state;
    }
}
