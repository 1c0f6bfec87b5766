package app.map.dialog;

import android.os.RemoteException;

import com.teldarix.calroadreport.ui.map.MapActivity;

import java.util.Objects;

public final class ZoomLevelHandler extends g.j.b.g_2 implements g.j.a.l<Integer, g.f_2> {
    public final MapActivity activity;

    @Override
    public Object d(Object obj) {
        // The argument must be a Number; its int value goes to the map unchanged.
        int zoom = ((Number) obj).intValue();
        c.c.b.a.h.b map = MapActivity.getGoogleMap(activity);
        Objects.requireNonNull(map);
        try {
            if (false) {
                throw (RemoteException) null;
            }
            // A RemoteException is rethrown wrapped in d_2, which is unchecked since d() declares
            // no throws.
            map.a.N0(zoom);
        } catch (RemoteException e) {
            throw new c.c.b.a.h.i.d_2(e);
        }
        return g.f_2.a;
    }

    public ZoomLevelHandler(MapActivity activity) {
        super(1);
        this.activity = activity;
    }
}
