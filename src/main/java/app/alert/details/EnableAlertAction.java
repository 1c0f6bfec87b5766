/*
 * Background task for an Anko async block that passes the alert to repository.updateAlert with
 * true, then calls AlertManager.ensureInitialized with the stored context. The receiver is not
 * used.
 */
package app.alert.details;

import android.content.Context;

import app.alert.data.Alert;

import com.teldarix.calroadreport.data.AlertManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class EnableAlertAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<AlertsViewModel>, Unit> {
    public final Alert alert;
    public final Context context;
    public final AlertsViewModel viewModel;

    @Override
    public Unit invoke(AnkoAsyncContext<AlertsViewModel> receiver) {
        this.viewModel.repository.updateAlert(this.alert, true);
        AlertManager.instance.ensureInitialized(this.context);
        return Unit.INSTANCE;
    }

    public EnableAlertAction(AlertsViewModel alertsViewModel, Alert alert2, Context context2) {
        super(1);
        this.viewModel = alertsViewModel;
        this.alert = alert2;
        this.context = context2;
    }
}
