/*
 * Handles taps on the two map buttons, with kind choosing the action. Kind 0 opens the activity's
 * layer dialog at a vertical offset taken from the toolbar and the layers button. Kind 1 toggles
 * camera tracking of the user's location, or starts enabling location when it is not yet on. All
 * state it reads and changes lives on the MapActivity it is given.
 */
package com.teldarix.calroadreport.ui.map

import android.view.View

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.maps.CameraUpdateFactory

import com.teldarix.calroadreport.R
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabClickListener(private val kind: Int, private val activity: MapActivity): View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // The tag lookup stops a second tap from showing another copy while one is already
                // attached under "map_layer_dialog".
                if (activity.supportFragmentManager.findFragmentByTag("map_layer_dialog") == null)
                {
                    val mapDialog = activity.mapLayerDialogFragment

                    val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
                    val tbHeight = toolbar.height
                    val fabTop = activity.findViewById<FloatingActionButton>(R.id.layers_fab).top

                    // Example: a layers button top of 640 px and a toolbar height of 56 px give an
                    // offset of 640 + 56 - 12 = 684.
                    mapDialog.verticalOffset = fabTop + tbHeight - 12
                    activity.mapLayerDialogFragment.show(activity.supportFragmentManager, "map_layer_dialog")
                }
            }
            1 -> {
                if (activity.locationEnabled) {
                    // Tracking is flipped before updateTrackingIcon runs, so the icon shows the
                    // new value.
                    activity.trackingEnabled = !activity.trackingEnabled

                    activity.updateTrackingIcon()

                    if (activity.trackingEnabled) {
                        // If lastLocation has not been assigned yet, reading it throws and the
                        // catch leaves the camera where it is.
                        try {
                            // Zoom in to street level when far out, otherwise just recenter.
                            val camera = if (activity.map.cameraPosition.zoom < 12.0f)
                            {
                                CameraUpdateFactory.newLatLngZoom(LatLng(
                                    activity.lastLocation.latitude,
                                    activity.lastLocation.longitude),
                                    12.0f)
                            } else {
                                CameraUpdateFactory.newLatLng(LatLng(
                                    activity.lastLocation.latitude,
                                    activity.lastLocation.longitude))
                            }

                            activity.map.animateCamera(camera)
                        }
                        catch (e: Exception) {
                        }
                    }
                }
                else {
                    // Without location enabled, this either requests the fine-location permission
                    // or turns on the map's location layer, and leaves the tracking flag as it is.
                    activity.enableMyLocation()
                }
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
