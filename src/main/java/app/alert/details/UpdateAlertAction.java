/*
 * Background task that calls repository.insertAlert with the alert and the stored index, then
 * AlertManager.ensureInitialized with the stored context. The index is passed through unchanged,
 * and the receiver is not used.
 */
package app.alert.details;

import android.content.Context;

import app.alert.data.Alert;

import com.teldarix.calroadreport.data.AlertManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class UpdateAlertAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<AlertsViewModel>, Unit> {
    public final Alert alert;
    public final int index;
    public final Context context;
    public final AlertsViewModel viewModel;

    @Override
    public Unit invoke(AnkoAsyncContext<AlertsViewModel> receiver) {
        this.viewModel.repository.insertAlert(this.alert, this.index);
        AlertManager.instance.ensureInitialized(this.context);
        return Unit.INSTANCE;
    }

    public UpdateAlertAction(AlertsViewModel alertsViewModel, Alert alert2, int i, Context context2) {
        super(1);
        this.viewModel = alertsViewModel;
        this.alert = alert2;
        this.index = i;
        this.context = context2;
    }
}
