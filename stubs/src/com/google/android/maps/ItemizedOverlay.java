// Stand-in for Google Maps API v1's com.google.android.maps.ItemizedOverlay (the add-on is not
// served): draws each item's marker (its own or the default one) at its point and hands a tap on
// a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    /**
     * Starts empty, so an overlay that never calls populate() draws nothing, while Google's
     * ItemizedOverlay throws when used before populate().
     */
    private volatile List<Item> items = new ArrayList<>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenter(Drawable marker) {
        int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return marker;
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items afresh through size() and createItem(). */
    protected final void populate() {
        List<Item> fresh = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            fresh.add(createItem(i));
        }
        items = fresh;
    }

    protected boolean onTap(int index) {
        return false;
    }

    private Drawable marker(Item item) {
        return item == null ? null : item.marker != null ? item.marker : defaultMarker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass draws nothing here, while Google's ItemizedOverlay draws a shadow for
        // each marker.
        if (shadow) {
            return;
        }
        Point point = new Point();
        for (Item item : items) {
            Drawable marker = marker(item);
            if (marker != null) {
                mapView.getProjection().toPixels(item.point, point);
                canvas.save();
                canvas.translate(point.x, point.y);
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTap(GeoPoint tapped, MapView mapView) {
        Point at = mapView.getProjection().toPixels(tapped, null);
        Point point = new Point();
        List<Item> shown = items;
        for (int i = shown.size() - 1; i >= 0; i--) {
            Drawable marker = marker(shown.get(i));
            if (marker != null) {
                mapView.getProjection().toPixels(shown.get(i).point, point);
                if (marker.getBounds().contains(at.x - point.x, at.y - point.y)) {
                    return onTap(i);
                }
            }
        }
        return false;
    }
}
