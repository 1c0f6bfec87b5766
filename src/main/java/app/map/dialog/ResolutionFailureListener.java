package app.map.dialog;

import android.app.PendingIntent;
import android.content.IntentSender;

import com.teldarix.calroadreport.ui.map.MapActivity;
import com.google.android.gms.common.api.Status;

import java.util.Objects;

public final class ResolutionFailureListener implements c.c.b.a.k.e_2 {

    public final MapActivity activity;

    @Override
    public final void b(Exception exception) {
        g.j.b.f_2.e(exception, "e");
        // Only exceptions of this type are handled; any other failure returns without showing
        // anything.
        if (exception instanceof c.c.b.a.c.m.h_2) {
            try {
                c.c.b.a.c.m.b apiException = (c.c.b.a.c.m.h_2) exception;
                Status status = apiException.e;
                // Let the user resolve the failure through the resolution intent, if there is one
                if (status.y()) {
                    PendingIntent resolution = status.h;
                    Objects.requireNonNull(resolution, "null reference");
                    // Request code 2 lets the activity recognise this resolution's result. A
                    // failed send is swallowed, so the user then sees no prompt.
                    activity.startIntentSenderForResult(resolution.getIntentSender(), 2, null, 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException ignored) {}
        }
    }

    public ResolutionFailureListener(MapActivity activity) {
        this.activity = activity;
    }
}
