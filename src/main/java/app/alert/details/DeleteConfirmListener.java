package app.alert.details;

import android.content.Context;
import android.content.DialogInterface;

import app.alert.data.Alert;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AsyncKt;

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
            Context context = this.fragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            Objects.requireNonNull(alertsViewModel);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(alert, "alert");
            AsyncKt.doAsync(alertsViewModel, null, new RemoveAlertAction(alertsViewModel,
                    alert, context));
        }
        this.fragment.backPressCallback.remove();
        this.fragment.requireActivity().onBackPressed();
    }
}
