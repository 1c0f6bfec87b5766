package app.map.dialog;

import android.os.RemoteException;

import com.teldarix.calroadreport.ui.map.MapActivity;

import g.j.a.p;

import java.util.Objects;

public final class LayerToggleHandler extends g.j.b.g_2 implements p<String, Boolean, g.f_2> {
    public final MapActivity activity;

    @Override
    public Object c(Object obj, Object obj2) {
        String item = (String) obj;
        boolean isVisible = ((Boolean) obj2).booleanValue();

        g.j.b.f_2.e(item, "item");
        int hashCode = item.hashCode();
        // The hash check runs before equals. Only "traffic" sets the map's traffic layer to
        // isVisible.
        if (hashCode == -1067310595 && item.equals("traffic")) {
            c.c.b.a.h.b googleMap = MapActivity.getGoogleMap(activity);
            Objects.requireNonNull(googleMap);
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                googleMap.a.Q6(isVisible);
            } catch (RemoteException e) {
                throw new c.c.b.a.h.i.d_2(e);
            }
        } else {
            // Every other name ignores isVisible and re-runs the same filter call as
            // FilterClickListener.
            MapActivity.applyFilter(activity, false, 1);
        }
        return g.f_2.a;
    }

    public LayerToggleHandler(MapActivity activity) {
        super(2);
        this.activity = activity;
    }
}
