// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptor (the
// real maps need the Play services app): names the drawable a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
