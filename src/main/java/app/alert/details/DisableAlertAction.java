/*
 * Background task for an Anko async block that passes the alert to repository.updateAlert with
 * false, then calls AlertManager.ensureInitialized with the stored context. The receiver argument
 * is not used, and all inputs are fixed at construction.
 */
package app.alert.details;

import android.content.Context;

import app.alert.data.Alert;
import app.alert.data.AlertRepository;

import com.teldarix.calroadreport.data.AlertManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

public final class DisableAlertAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<AlertsViewModel>, Unit> {
    public final Alert alert;
    public final Context context;
    public final AlertsViewModel viewModel;

    @Override
    public Unit invoke(AnkoAsyncContext<AlertsViewModel> receiver) {
        // Calls updateAlert with the default value for its flag argument
        this.viewModel.repository.updateAlert(this.alert, false);
        AlertManager.instance.ensureInitialized(this.context);
        return Unit.INSTANCE;
    }

    public DisableAlertAction(AlertsViewModel alertsViewModel, Alert alert2, Context context2) {
        // 1 is the arity passed to Kotlin's Lambda base class, matching the single receiver
        // parameter of invoke.
        super(1);
        this.viewModel = alertsViewModel;
        this.alert = alert2;
        this.context = context2;
    }
}
