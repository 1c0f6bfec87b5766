// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptor (the
// real maps need the Play services app): names the drawable a marker shows. getResourceId() is not
// in the real class; it lets the icon be read back.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
