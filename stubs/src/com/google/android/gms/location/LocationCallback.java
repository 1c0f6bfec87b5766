// Stand-in for Google Play services location's com.google.android.gms.location.LocationCallback
// (the real location services need the Play services app).
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
