// Stand-in for Google Maps API v1's com.google.android.maps.Projection (the add-on is not served):
// converts between map points and the map view's pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
    Point toPixels(GeoPoint in, Point out);

    float metersToEquatorPixels(float meters);
}
