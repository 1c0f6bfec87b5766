// Stand-in for Google Maps API v1's com.google.android.maps.GeoPoint (the add-on is not served):
// a point in microdegrees, equal to another with the same coordinates.
package com.google.android.maps;

public class GeoPoint {
    final int latE6;
    final int lonE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        latE6 = latitudeE6;
        lonE6 = longitudeE6;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GeoPoint && ((GeoPoint) other).latE6 == latE6 && ((GeoPoint) other).lonE6 == lonE6;
    }

    @Override
    public int hashCode() {
        return 31 * latE6 + lonE6;
    }
}
