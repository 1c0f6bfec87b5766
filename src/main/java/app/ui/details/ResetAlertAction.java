package app.ui.details;

import android.content.Context;

import app.alert.data.Alert;
import app.alert.data.AlertDao;
import app.alert.data.AlertDaoImpl;
import app.alert.data.AlertRepository;

import com.teldarix.calroadreport.data.AlertManager;
import com.teldarix.calroadreport.data.AppDatabase;
import com.teldarix.calroadreport.ui.details.DetailsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

/**
 * An action that resets the alertItem with the given ID.
 */
public final class ResetAlertAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<DetailsActivity>, Unit> {
    public final DetailsActivity activity;
    public final int entryId;

    @Override
    public Unit invoke(AnkoAsyncContext<DetailsActivity> receiver) {
        // Retrieve an instance of the AlertDao from the AppDatabase.
        Context applicationContext = activity.getApplicationContext();
        AlertDao dao = AppDatabase.Companion.getDatabase(applicationContext).alertDao();

        // Create an instance of the AlertRepository with the retrieved AlertDao.
        AlertRepository repo = new AlertRepository(dao);

        // Find the alertItem with the given ID in the repository; a failed lookup is thrown on.
        Alert alertItem = null;
        try {
            // The cast requires the repository's DAO to be an AlertDaoImpl. Any exception,
            // including a failed cast, reaches the caller, and nothing is changed.
            alertItem = ((AlertDaoImpl) repo.alertDao).findById(entryId);
        } catch (Exception e) {
            throw e;
        }

        // If the alertItem exists, reset it.
        if (alertItem != null) {
            // Only state 2 is changed back to 1; any other state is kept. hash is cleared in every
            // case.
            if (alertItem.state == 2) {
                alertItem.state = 1;
            }
            alertItem.hash = 0;
            repo.updateAlert(alertItem, false);

            // Runs only when an alert was found and its update was issued.
            AlertManager.instance.ensureInitialized(activity.getApplicationContext());
        }
        // The same value is returned whether or not an alert was found.
        return Unit.INSTANCE;
    }

    /**
     * @param activity The DetailsActivity instance.
     * @param entryId The ID of the alertItem to be reset.
     */
    public ResetAlertAction(DetailsActivity activity, int entryId) {
        super(1);
        this.activity = activity;
        this.entryId = entryId;
    }
}
