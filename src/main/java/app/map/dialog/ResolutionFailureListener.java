/*
 * Handles a failed Play services task. When the failure is resolvable and carries a resolution, it
 * launches that resolution for the user with request code 2, and the result comes back to the
 * activity. Other exceptions, and resolvable ones without a resolution, are ignored.
 */
package app.map.dialog;

import android.app.PendingIntent;
import android.content.IntentSender;

import com.teldarix.calroadreport.ui.map.MapActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class ResolutionFailureListener implements OnFailureListener {

    public final MapActivity activity;

    @Override
    public final void onFailure(Exception exception) {
        Intrinsics.checkNotNullParameter(exception, "e");
        if (exception instanceof ResolvableApiException) {
            try {
                ApiException apiException = (ResolvableApiException) exception;
                Status status = apiException.getStatus();
                // Let the user resolve the failure through the resolution intent, if there is one
                if (status.hasResolution()) {
                    PendingIntent resolution = status.getResolution();
                    Objects.requireNonNull(resolution, "null reference");
                    // Request code 2 identifies this launch in the activity's result callback. The
                    // null fill-in intent and zero flag arguments send the resolution as it is.
                    activity.startIntentSenderForResult(resolution.getIntentSender(), 2, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException ignored) {}
        }
    }

    public ResolutionFailureListener(MapActivity activity) {
        this.activity = activity;
    }
}
