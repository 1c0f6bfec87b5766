// Stand-in for maps-utils' com.google.maps.android.clustering.ClusterManager (the library needs the
// real Google map, which cannot run here). cluster() groups the items on a grid of 100 px cells of
// the Mercator world at the current zoom (as maps-utils' GridBasedAlgorithm does) and has the
// renderer redraw them at once; a camera stop re-clusters; a marker click goes to the cluster or
// item listener.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final int GRID_SIZE = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.render(new ArrayList<>());
        this.renderer = renderer;
        cluster();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    public void addItems(Collection<T> newItems) {
        synchronized (items) {
            items.addAll(newItems);
        }
    }

    /**
     * Runs on the calling thread and renders before it returns, while maps-utils' cluster()
     * clusters in a background task and renders afterwards.
     */
    public void cluster() {
        // Always uses this fixed grid, while maps-utils' ClusterManager defaults to
        // NonHierarchicalDistanceBasedAlgorithm and lets setAlgorithm change it.
        double cells = Math.ceil(256 * Math.pow(2, map.getCameraPosition().zoom) / GRID_SIZE);
        Map<String, GridCluster<T>> grid = new LinkedHashMap<>();
        synchronized (items) {
            for (T item : items) {
                LatLng position = item.getPosition();
                double x = Math.floor((position.longitude / 360 + 0.5) * cells);
                double sin = Math.sin(Math.toRadians(position.latitude));
                double y = Math.floor((0.5 * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI) + 0.5) * cells);
                GridCluster<T> cluster = grid.get(x + "," + y);
                if (cluster == null) {
                    double lng = ((x + 0.5) / cells - 0.5) * 360;
                    double lat = 90 - Math.toDegrees(Math.atan(Math.exp(-(0.5 - (y + 0.5) / cells) * 2 * Math.PI)) * 2);
                    cluster = new GridCluster<>(new LatLng(lat, lng));
                    grid.put(x + "," + y, cluster);
                }
                cluster.items.add(item);
            }
        }
        renderer.render(new ArrayList<>(grid.values()));
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onMarkerClick(Marker marker) {
        Object target = renderer.getTarget(marker);
        if (target instanceof Cluster) {
            return clusterClickListener != null && clusterClickListener.onClusterClick((Cluster<T>) target);
        }
        return target != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick((T) target);
    }

    private static final class GridCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        GridCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
