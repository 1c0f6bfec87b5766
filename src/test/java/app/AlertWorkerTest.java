/*
 * Robolectric tests that drive AlertManager, its WorkManager periodic check and its notifications
 * through the real database and UI. Each test starts from TestSupport.afterFirstRun() and ends
 * with TestSupport.reset(). Alerts are stored through an AlertRepository over the app database.
 * Results are awaited with TestSupport.waitFor because both the work and the database writes
 * finish asynchronously. Notifications are looked up by id: 0 for the ongoing one, and 100 plus
 * the alert id for an alert's own one.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.alert.data.Alert;
import app.alert.data.AlertRepository;
import app.highway.db.Highway;

import com.teldarix.calroadreport.MainActivity;
import com.teldarix.calroadreport.R;
import com.teldarix.calroadreport.TestSupport;
import com.teldarix.calroadreport.data.AlertManager;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.data.BootReceiver;
import com.teldarix.calroadreport.ui.details.DetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The background checks: scheduling, the worker against the data server, its notifications, boot. */
@RunWith(RobolectricTestRunner.class)
public class AlertWorkerTest {
    private Application app;
    /**
     * The restart test rebuilds this after each TestSupport.reset(), so it reads the database as
     * fetched after the restart.
     */
    private AlertRepository repo;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.afterFirstRun();
        repo = new AlertRepository(AppDatabase.Companion.getDatabase(app).alertDao());
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private Alert store(String name, String type, String item) throws Exception {
        // The alert is stored with id 0, and callers use the returned Alert for the id the
        // repository gave it; the -1 is passed on to TestSupport.storeAlert as is.
        return TestSupport.storeAlert(repo, new Alert(0, name, type, item, "", 0, 1, 0), -1);
    }

    private Alert find(String name) {
        return TestSupport.findAlert(repo, name);
    }

    private List<WorkInfo> work() {
        try {
            // Reads work tagged "AlertManager". get() blocks on the future, and its checked
            // exceptions are rethrown unchecked so this helper can be used inside lambdas.
            return WorkManager.getInstance(app).getWorkInfosByTag("AlertManager").get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean scheduled() {
        List<WorkInfo> work = work();
        // True only while exactly one tagged request exists and it is ENQUEUED, so both a
        // duplicate request and a cancelled one make it false.
        return work.size() == 1 && work.get(0).getState() == WorkInfo.State.ENQUEUED;
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void ensureInitializedSchedulesTheWorkerAndShowsTheOngoingNotificationUntilNoAlertIsActive() throws Exception {
        Alert pass = store("Pass", "highway", "SR-88");
        AlertManager.instance.ensureInitialized(app);
        // Waits for both the enqueued request and notification 0, since either may appear first.
        TestSupport.waitFor(() -> scheduled() && shadowOf(notifications).getNotification(0) != null);
        // WorkManager itself adds the worker's class name as a tag on the request, next to the
        // "AlertManager" tag.
        assertTrue(work().get(0).getTags().contains(AlertManager.AlertWorker.class.getName()));
        Notification ongoing = shadowOf(notifications).getNotification(0);
        // One stored alert with state 1 gives the count of 1 in the title.
        assertEquals("1 alerts are running", title(ongoing));

        // the notification opens the main screen on Alerts
        Intent open = shadowOf(ongoing.contentIntent).getSavedIntent();
        assertEquals("Alerts", open.getAction());
        // The saved intent is passed straight to MainActivity to check which destination it opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(R.id.nav_alerts, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());

        // with no active alert both go
        turnOffAndAwaitCancel(pass);
    }

    /** Turns the alert off and waits until the check and the ongoing notification are gone. */
    private void turnOffAndAwaitCancel(Alert alert) throws Exception {
        // State 0 is the value the alerts list's switch shows as off.
        alert.state = 0;
        // offMain runs the repository call away from the main thread; the lambda returns null only
        // because it must yield a value.
        TestSupport.offMain(() -> {
            repo.updateAlert(alert, false);
            return null;
        });
        // Called again so the manager sees that no alert is active any more.
        AlertManager.instance.ensureInitialized(app);
        // Reads get(0) rather than scheduled(), because a cancelled request stays listed with
        // state CANCELLED.
        TestSupport.waitFor(() -> work().get(0).getState() == WorkInfo.State.CANCELLED && shadowOf(notifications).getNotification(0) == null);
    }

    @Test
    public void checksOffInTheAlertsListCancelTheWorkerAndTheOngoingNotification() throws Exception {
        store("Pass", "highway", "SR-88");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("Alerts")).setup().get();
        TestSupport.waitFor(() -> scheduled() && shadowOf(notifications).getNotification(0) != null);
        // The alerts screen's switch both cancels the check and stores false under alertsEnabled;
        // the default of true in the assertion makes a missing key fail.
        main.findViewById(R.id.alerts_sw).performClick();
        TestSupport.waitFor(() -> work().get(0).getState() == WorkInfo.State.CANCELLED && shadowOf(notifications).getNotification(0) == null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("alertsEnabled", true));
    }

    /** Runs the scheduled AlertWorker the way WorkManager's job service does, and waits until WorkManager is done with it. */
    private void runWorker(BooleanSupplier done) throws Exception {
        String id = work().get(0).getId().toString();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // WorkManager runs a periodic request only once its period is over; the last run is made a period old
        TestSupport.offMain(() -> {
            // Fifteen minutes is WorkManager's minimum periodic interval, so moving the period
            // start that far back makes the request due at once.
            workManager.getWorkDatabase().workSpecDao().setPeriodStartTime(id, System.currentTimeMillis() - Duration.ofMinutes(15).toMillis());
            return null;
        });
        // startWork hands the run straight to WorkManager's processor instead of waiting for the
        // scheduler.
        workManager.startWork(id);
        // Done means the caller's condition holds, the processor no longer holds this run, and the
        // periodic request is ENQUEUED again for its next period.
        TestSupport.waitFor(() -> done.getAsBoolean() && !workManager.getProcessor().isEnqueued(id) && scheduled());
    }

    @Test
    public void workerNotifiesChangedAlertsWhoseNotificationOpensTheItemOrIsDismissed() throws Exception {
        Alert pass = store("Pass", "highway", "SR-88");
        Alert i5 = store("I5", "highway", "I-5");
        Alert tahoe = store("Tahoe", "incident_area", "Truckee");
        Alert sac = store("Sac", "incident_area", "Sacramento");
        AlertManager.instance.ensureInitialized(app);
        TestSupport.waitFor(this::scheduled);

        // the first run only takes each item's present state
        runWorker(() -> find("Pass").hash != 0 && find("I5").hash != 0 && find("Tahoe").hash != 0 && find("Sac").hash != 0);
        // A non-zero hash is taken as the sign that a baseline was recorded; after that run only
        // one notification is showing.
        assertEquals(1, shadowOf(notifications).size());
        // a period later route 88's conditions and Truckee's incidents have changed, the others not
        runWorker(() -> find("Pass").state == 2 && find("Tahoe").state == 2);
        assertEquals(1, find("I5").state);
        assertEquals(1, find("Sac").state);
        // A per-alert notification id is 100 plus the alert id; for example, an alert stored with
        // id 2 would use 102.
        assertNull(shadowOf(notifications).getNotification(100 + i5.id));
        assertNull(shadowOf(notifications).getNotification(100 + sac.id));
        Notification passNote = shadowOf(notifications).getNotification(100 + pass.id);
        assertEquals("Pass updated!", title(passNote));
        assertEquals("The conditions for SR-88 have changed. Tap to view.", passNote.extras.getString(Notification.EXTRA_TEXT));
        Notification tahoeNote = shadowOf(notifications).getNotification(100 + tahoe.id);
        assertEquals("Tahoe updated!", title(tahoeNote));

        // tapping opens the highway in DetailsActivity, which resets the alert
        Intent tap = shadowOf(passNote.contentIntent).getSavedIntent();
        assertEquals("SR-88", ((Highway) tap.getParcelableExtra("highway")).name);
        // DetailsActivity resets an alert only for an alertID extra, so this step also shows that
        // the tap intent carries one.
        Robolectric.buildActivity(DetailsActivity.class, tap).setup();
        TestSupport.waitFor(() -> find("Pass").state == 1);

        // swiping the other away reaches AlertDismiss, which resets it too
        tahoeNote.deleteIntent.send();
        TestSupport.waitFor(() -> find("Tahoe").state == 1);

        // deleting an alert takes its notification away
        DetailsActivity editor = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("alert", find("Tahoe"))).setup().get();
        shadowOf(editor).clickMenuItem(R.id.menuDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> find("Tahoe") == null && shadowOf(notifications).getNotification(100 + tahoe.id) == null);
        // Only the deleted alert's notification goes; Pass's notification stays.
        assertNotNull(shadowOf(notifications).getNotification(100 + pass.id));
    }

    @Test
    public void afterAProcessRestartTheStoredCheckIsKeptWithItsBaselinesAndCanBeCancelled() throws Exception {
        store("Pass", "highway", "SR-88");
        AlertManager.instance.ensureInitialized(app);
        TestSupport.waitFor(this::scheduled);
        runWorker(() -> find("Pass").hash != 0);
        // Kept so that after the restart the test can show the baseline was neither rebuilt nor
        // cleared.
        int baseline = find("Pass").hash;

        // the process restarts; WorkManager still holds the check
        TestSupport.reset();
        repo = new AlertRepository(AppDatabase.Companion.getDatabase(app).alertDao());
        AlertManager.instance.ensureInitialized(app);
        // settle rather than waitFor, because nothing is expected to change; the assertions check
        // the state once pending work has run.
        TestSupport.settle();
        // scheduled() also shows that ensureInitialized did not enqueue a second request after the
        // restart.
        assertTrue(scheduled());
        assertEquals(baseline, find("Pass").hash);

        // after another restart the last alert is turned off: the check and the ongoing notification go
        TestSupport.reset();
        repo = new AlertRepository(AppDatabase.Companion.getDatabase(app).alertDao());
        // The alert is read through the repository rebuilt after the second restart.
        turnOffAndAwaitCancel(find("Pass"));
    }

    @Test
    public void bootCompletedStartsTheChecksAgain() throws Exception {
        store("Pass", "highway", "SR-88");
        // what the alerts_on_boot setting does
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The same wait as in the ensureInitialized test, showing that boot ends in the same
        // request and ongoing notification.
        TestSupport.waitFor(() -> scheduled() && shadowOf(notifications).getNotification(0) != null);
    }
}
