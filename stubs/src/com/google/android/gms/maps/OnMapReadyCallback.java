// Stand-in for Google Play services maps' com.google.android.gms.maps.OnMapReadyCallback (the
// real maps need the Play services app): told when the map is ready to use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
