// Stand-in for Google Maps API v1's com.google.android.maps.MapView (the add-on is not served): a
// view without map tiles that keeps its center, zoom, view modes and overlays, draws the overlays
// in the Web Mercator projection, pans on a drag and offers a tap to the overlays, topmost first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private boolean satellite;
    private boolean traffic;
    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController(this);
    private float downX, downY, lastX, lastY;
    private boolean dragged;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public boolean isSatellite() {
        return satellite;
    }

    /**
     * Only stores the flag, while Google's MapView switches to satellite imagery.
     */
    public void setSatellite(boolean on) {
        satellite = on;
    }

    public boolean isTraffic() {
        return traffic;
    }

    /**
     * Only stores the flag, while Google's MapView draws traffic.
     */
    public void setTraffic(boolean on) {
        traffic = on;
    }

    /**
     * Ignored here, while Google's MapView toggles its street view layer.
     */
    public void setStreetView(boolean on) {
    }

    /**
     * Ignored, so no zoom controls appear, unlike in Google's MapView.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void displayZoomControls(boolean takeFocus) {
    }

    public Projection getProjection() {
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint in, Point out) {
                Point point = out != null ? out : new Point();
                point.set((int) Math.round(x(in) - x(center) + getWidth() / 2.0), (int) Math.round(y(in) - y(center) + getHeight() / 2.0));
                return point;
            }

            @Override
            public float metersToEquatorPixels(float meters) {
                return (float) (meters * world() / 40075016.686);
            }
        };
    }

    private double world() {
        return 256.0 * (1 << zoom);
    }

    private double x(GeoPoint point) {
        return (point.lonE6 / 1e6 / 360 + 0.5) * world();
    }

    private double y(GeoPoint point) {
        double sin = Math.sin(Math.toRadians(point.latE6 / 1e6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world();
    }

    private GeoPoint fromPixels(float px, float py) {
        double x = x(center) + px - getWidth() / 2.0, y = y(center) + py - getHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world()))));
        return new GeoPoint((int) (lat * 1e6), (int) ((x / world() - 0.5) * 360 * 1e6));
    }

    /**
     * Child views are not laid out here, while Google's MapView places them by
     * MapView.LayoutParams.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    /**
     * Only pans and taps, while Google's MapView also zooms in on a double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged || Math.hypot(event.getX() - downX, event.getY() - downY) > 8) {
                    dragged = true;
                    center = fromPixels(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                GeoPoint tapped = fromPixels(event.getX(), event.getY());
                for (int i = overlays.size() - 1; i >= 0 && !dragged; i--) {
                    if (overlays.get(i).onTap(tapped, this)) {
                        break;
                    }
                }
                break;
        }
        return true;
    }
}
