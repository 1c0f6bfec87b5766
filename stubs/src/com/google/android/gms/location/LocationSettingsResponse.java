// Stand-in for Google Play services location's
// com.google.android.gms.location.LocationSettingsResponse (the real location services need the
// Play services app): the success result of a location-settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
