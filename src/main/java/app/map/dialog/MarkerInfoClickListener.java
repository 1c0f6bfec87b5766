package app.map.dialog;

import com.teldarix.calroadreport.ui.map.MapActivity;

import app.map.repo.MapItem;

public final class MarkerInfoClickListener<T extends c.c.e.a.b.b> implements c.c.e.a.b.c_2.f_2 {

    public final MapActivity activity;

    @Override
    public boolean a(c.c.e.a.b.b clusterItem) {
        MapItem mapItem = (MapItem) clusterItem;

        // Only show the dialog if it is not already shown
        if (activity.p().I("map_item_dialog_fragment") == null) {
            // One fragment instance is reused for every item; its fields are overwritten before
            // each show.
            MapItemDialogFragment dialogFragment = activity.markerCache;
            g.j.b.f_2.d(mapItem, "item");

            dialogFragment.mapItem = mapItem;
            dialogFragment.setupActionButtonAndImageMargin = true;

            activity.markerCache.M0(activity.p(), "map_item_dialog_fragment");
        }
        // Returns true even when the dialog is already open and the tap is dropped.
        return true;
    }

    public MarkerInfoClickListener(MapActivity activity) {
        this.activity = activity;
    }
}
