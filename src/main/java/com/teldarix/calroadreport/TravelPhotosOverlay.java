package com.teldarix.calroadreport;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The photo map's travel destination markers, shown on demand above the camera markers.
 */
public class TravelPhotosOverlay extends TrafficPhotosOverlay {

	public TravelPhotosOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker, context);
	}
}
