// Stand-in for maps-utils' com.google.maps.android.clustering.ClusterItem (the library needs the
// real Google map, which cannot run here): the members a clustered map item provides.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
