/*
 * Background task that deletes one alert through the repository's DAO, cancels that alert's
 * notification and then calls AlertManager.ensureInitialized. A failed delete is logged and does
 * not stop the remaining steps.
 */
package app.alert.details;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import app.alert.data.Alert;
import app.alert.data.AlertRepository;

import com.teldarix.calroadreport.data.AlertManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class RemoveAlertAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<AlertsViewModel>, Unit> {
    public final Alert alert;
    public final Context context;
    public final AlertsViewModel viewModel;

    @Override
    public Unit invoke(AnkoAsyncContext<AlertsViewModel> receiver) {
        AlertRepository alertRepository = this.viewModel.repository;
        Alert target = this.alert;
        // Holds the repository's lock so the delete cannot interleave with other code that
        // synchronizes on the same object.
        synchronized (alertRepository.lock) {
            try {
                alertRepository.dao.delete(target);
            } catch (Exception e) {
                Log.e("AlertRepository", "Failed to remove alert, selected item not in database: " + target.name);
            }
        }
        // The alert's id is used as its notification id.
        // AlertManager posts it as 100 + id.
        NotificationManagerCompat.from(this.context).cancel(100 + this.alert.id);
        AlertManager.instance.ensureInitialized(this.context);
        return Unit.INSTANCE;
    }

    public RemoveAlertAction(AlertsViewModel alertsViewModel, Alert alert2, Context context2) {
        super(1);
        this.viewModel = alertsViewModel;
        this.alert = alert2;
        this.context = context2;
    }
}
