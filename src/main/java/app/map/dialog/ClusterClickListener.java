package app.map.dialog;

import com.teldarix.calroadreport.ui.map.MapActivity;

import app.map.repo.MapItem;

public final class ClusterClickListener<T extends c.c.e.a.b.b> implements c.c.e.a.b.c_2.c_3<MapItem> {
    public final MapActivity activity;

    @Override
    public final boolean a(c.c.e.a.b.a<MapItem> cluster) {
        c.c.b.a.h.b googleMap = MapActivity.getGoogleMap(activity);
        g.j.b.f_2.d(cluster, "cluster");
        // Zoom one level in on the clicked cluster
        googleMap.b(c.c.b.a.c.k.E(cluster.S(), MapActivity.getGoogleMap(activity).c().f + 1));
        return true;
    }

    public ClusterClickListener(MapActivity activity) {
        this.activity = activity;
    }
}
