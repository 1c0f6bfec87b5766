// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptorFactory
// (the real maps need the Play services app).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
