/*
 * Handles taps on a map cluster by animating the camera to the cluster's position, one zoom level
 * closer than the current one.
 */
package app.map.dialog;

import com.teldarix.calroadreport.ui.map.MapActivity;

import app.map.repo.MapItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import kotlin.jvm.internal.Intrinsics;

public final class ClusterClickListener<T extends ClusterItem> implements ClusterManager.OnClusterClickListener<MapItem> {
    public final MapActivity activity;

    @Override
    public final boolean onClusterClick(Cluster<MapItem> cluster) {
        // For example, at zoom 10.0 the camera animates to 11.0, centred on the cluster.
        GoogleMap googleMap = MapActivity.getGoogleMap(activity);
        Intrinsics.checkNotNullExpressionValue(cluster, "cluster");
        // Zoom one level in on the clicked cluster
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), MapActivity.getGoogleMap(activity).getCameraPosition().zoom + 1));
        // Returning true consumes the click, so the cluster manager does not run its default
        // handling for the tap.
        return true;
    }

    public ClusterClickListener(MapActivity activity) {
        this.activity = activity;
    }
}
