package app.map.dialog;

import com.teldarix.calroadreport.ui.map.MapActivity;

public final class MapSuccessListener<TResult> implements c.c.b.a.k.f_2 {

    public final MapActivity activity;

    @Override
    public void a(Object obj) {
        c.c.b.a.g.e_2 response = (c.c.b.a.g.e_2) obj;
        // Location updates start on any success; the response object is not read.
        activity.startLocationUpdates();
    }

    public MapSuccessListener(MapActivity activity) {
        this.activity = activity;
    }
}
