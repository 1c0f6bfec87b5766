// Stand-in for maps-utils' com.google.maps.android.clustering.view.DefaultClusterRenderer (the
// library needs the real Google map, which cannot run here): replaces the previous markers with one
// marker per cluster (titled with its size) or, where shouldRenderAsCluster says no, one per item.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<Marker, Object> targets = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= 4;
    }

    /** Called by the ClusterManager stand-in with the new clusters. */
    public void render(List<? extends Cluster<T>> clusters) {
        for (Marker marker : targets.keySet()) {
            marker.remove();
        }
        targets.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .title(String.valueOf(cluster.getSize()));
                targets.put(map.addMarker(options), cluster);
                continue;
            }
            for (T item : cluster.getItems()) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition());
                if (item.getTitle() != null) {
                    options.title(item.getTitle());
                }
                if (item.getSnippet() != null) {
                    options.snippet(item.getSnippet());
                }
                onBeforeClusterItemRendered(item, options);
                targets.put(map.addMarker(options), item);
            }
        }
    }

    /** The cluster or item a marker stands for, or null. */
    public Object getTarget(Marker marker) {
        return targets.get(marker);
    }
}
