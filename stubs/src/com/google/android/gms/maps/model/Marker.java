// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker (the real maps
// need the Play services app): a marker on the GoogleMap stand-in, made from its options.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
