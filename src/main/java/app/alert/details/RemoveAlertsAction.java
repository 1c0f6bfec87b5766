/*
 * Background task that hands its whole list to repository.updateAll, then calls
 * AlertManager.ensureInitialized with the stored context. The list is a raw List, so its element
 * type is not checked here, and the receiver is not used.
 */
package app.alert.details;

import android.content.Context;

import com.teldarix.calroadreport.data.AlertManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;

import java.util.List;

public final class RemoveAlertsAction extends Lambda<Unit> implements Function1<AnkoAsyncContext<AlertsViewModel>, Unit> {
    public final List alerts;
    public final Context context;
    public final AlertsViewModel viewModel;

    @Override
    public Unit invoke(AnkoAsyncContext<AlertsViewModel> receiver) {
        this.viewModel.repository.updateAll(this.alerts);
        AlertManager.instance.ensureInitialized(this.context);
        return Unit.INSTANCE;
    }

    public RemoveAlertsAction(AlertsViewModel alertsViewModel, List list, Context context2) {
        super(1);
        this.viewModel = alertsViewModel;
        this.alerts = list;
        this.context = context2;
    }
}
