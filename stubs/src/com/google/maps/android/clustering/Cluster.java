// Stand-in for maps-utils' com.google.maps.android.clustering.Cluster (the library needs the real
// Google map, which cannot run here): items drawn together as one marker.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
