package com.teldarix.calroadreport;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo map's camera markers: the items given to setOverlays, each drawn with the marker
 * passed in, its bottom centre on the camera's point. TrafficPhotosActivity overrides onTap.
 */
public class TrafficPhotosOverlay extends ItemizedOverlay<OverlayItem> {
	protected List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public TrafficPhotosOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
	}

	public void setOverlays(ArrayList<OverlayItem> items) {
		mOverlays = new ArrayList<OverlayItem>(items);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
