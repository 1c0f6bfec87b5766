// Stand-in for Google Maps API v1's com.google.android.maps.Overlay (the add-on is not served):
// something the map draws and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** The map offers a tap at this point to its overlays, topmost first, until one takes it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
