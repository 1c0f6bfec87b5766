package app.alert.details;

import android.content.Context;
import android.content.DialogInterface;

import app.alert.data.Alert;

import java.util.Objects;

/**
 * Positive button of the delete dialog. It removes the alert through the activity-scoped view
 * model and then leaves the screen; with no alert it only leaves.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final AlertDetailsFragment fragment;

    public DeleteConfirmListener(AlertDetailsFragment alertDetailsFragment) {
        this.fragment = alertDetailsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Alert alert = this.fragment.alert;
        if (alert != null) {
            AlertsViewModel alertsViewModel =
                    (AlertsViewModel) this.fragment.viewModel.getValue();
            Context context = this.fragment.v0();
            g.j.b.f_2.d(context, "requireContext()");
            Objects.requireNonNull(alertsViewModel);
            g.j.b.f_2.e(context, "context");
            g.j.b.f_2.e(alert, "alert");
            h.b.a.b.a(alertsViewModel, null, new RemoveAlertAction(alertsViewModel,
                    alert, context), 1);
        }
        this.fragment.backPressCallback.b();
        this.fragment.u0().onBackPressed();
    }
}
