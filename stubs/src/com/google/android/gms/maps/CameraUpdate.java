// Stand-in for Google Play services maps' com.google.android.gms.maps.CameraUpdate (the real maps
// need the Play services app): a new camera target, with a new zoom or (NaN) the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition position) {
        return CameraPosition.fromLatLngZoom(target, Float.isNaN(zoom) ? position.zoom : zoom);
    }
}
