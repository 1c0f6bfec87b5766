/*
 * Starts the activity's location updates once a Play services task succeeds; the task's result
 * value is ignored.
 */
package app.map.dialog;

import com.teldarix.calroadreport.ui.map.MapActivity;
import com.google.android.gms.tasks.OnSuccessListener;

public final class MapSuccessListener<TResult> implements OnSuccessListener<TResult> {

    public final MapActivity activity;

    @Override
    public void onSuccess(TResult result) {
        activity.startLocationUpdates();
    }

    public MapSuccessListener(MapActivity activity) {
        this.activity = activity;
    }
}
