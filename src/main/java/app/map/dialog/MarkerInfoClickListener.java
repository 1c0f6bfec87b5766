/*
 * Opens the activity's single shared item dialog for a tapped map marker. It first loads the
 * tapped item into the dialog and hides its map button. The tag lookup keeps a second tap from
 * showing the dialog again while it is open.
 */
package app.map.dialog;

import com.teldarix.calroadreport.ui.map.MapActivity;

import app.map.repo.MapItem;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import kotlin.jvm.internal.Intrinsics;

public final class MarkerInfoClickListener<T extends ClusterItem> implements ClusterManager.OnClusterItemClickListener<MapItem> {

    public final MapActivity activity;

    @Override
    public boolean onClusterItemClick(MapItem mapItem) {

        // Only show the dialog if it is not already shown
        if (activity.getSupportFragmentManager().findFragmentByTag("map_item_dialog_fragment") == null) {
            MapItemDialogFragment dialogFragment = activity.mapItemDialog;
            Intrinsics.checkNotNullExpressionValue(mapItem, "item");

            dialogFragment.mapItem = mapItem;
            dialogFragment.setMapButtonHidden(true);

            activity.mapItemDialog.show(activity.getSupportFragmentManager(), "map_item_dialog_fragment");
        }
        // Returning true consumes the tap even when the dialog is already showing, so the
        // library's default marker handling does not run.
        return true;
    }

    public MarkerInfoClickListener(MapActivity activity) {
        this.activity = activity;
    }
}
