// Stand-in for Google Maps API v1's com.google.android.maps.MapActivity (the add-on is not
// served): the activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
