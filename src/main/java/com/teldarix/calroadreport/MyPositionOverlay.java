/*
 * Draws one map marker for the device's current location, plus a translucent circle sized to the
 * fix's accuracy. setLocation must run before the map draws the overlay. It stores the location,
 * converts it to a GeoPoint, picks either an arrow rotated to the bearing or a plain dot, and
 * calls populate so the base class fetches the single item through createItem. draw paints the
 * accuracy circle first, then the base class draws the marker over it.
 */
package com.teldarix.calroadreport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

public class MyPositionOverlay extends ItemizedOverlay<OverlayItem> {

	private Location location;
	private GeoPoint gPoint;
	private Context context;
	public OverlayItem mOverlay;

	public MyPositionOverlay(Context context, MapView mapView) {
		// No default marker is passed, because setLocation gives the item its own marker each
		// time.
		super(null);
		this.context = context;
		
	}

	// Calling this routine forces the overlay to be updated from scratch
	public void setLocation(Location location) {
		this.location = location;
		gPoint = getPoint(location.getLatitude(), location.getLongitude());
		mOverlay = new OverlayItem(gPoint, "currentLocation", "");
		if (location.hasBearing()) {
			// boundCenter centers the image on the point, so the arrow turns about the location
			// itself.
			mOverlay.setMarker(boundCenter(rotateDrawable(R.drawable.ic_map_arrow, location.getBearing())));
		}
		else {
			mOverlay.setMarker(boundCenter(context.getResources().getDrawable(R.drawable.ic_map_dot)));
		}
		// populate must follow the assignment of mOverlay, because createItem hands back that
		// field.
		populate();
	}

	public Drawable rotateDrawable(int resID, float angle) {

		Bitmap arrowBitmap = BitmapFactory.decodeResource(context.getResources(), resID);
		// The copy is mutable and keeps the source's size. It is cleared to transparent so that
		// only the rotated arrow drawn next remains.
		Bitmap canvasBitmap = arrowBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		canvasBitmap.eraseColor(0x0);
		
		//Create a Canvas object for drawing on
		Canvas canvas = new Canvas(canvasBitmap);
		//Create a matrix object
		Matrix rotateMatrix = new Matrix();
		//Set the rotation, but keep it center with original Bitmap
		rotateMatrix.setRotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
		//Then draw the rotated Bitmap
		canvas.drawBitmap(arrowBitmap, rotateMatrix, null);

		return new BitmapDrawable(canvasBitmap);
	}

	@Override
	public int size() {
		// There is always exactly one item: the current position.
		return 1;
	}

	private GeoPoint getPoint(double lat, double lon) {
		// Degrees are converted to the integer microdegrees GeoPoint expects, so 37.5 becomes
		// 37500000. The cast truncates toward zero.
		return new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000));
	}

	protected OverlayItem createItem(int i) {
		return mOverlay;
	}
	
	@Override
	protected boolean onTap(int i) {
		// Returning true consumes taps on the marker.
		return true;
	}


	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// draw reads the location and point stored by setLocation.
		if (location.hasAccuracy()) {

			Projection projection;
			projection = mapView.getProjection();
	
			Paint accPaint;
			Point pt;
			float radius;
	
			pt = projection.toPixels(gPoint, null);
	
			// The accuracy in meters is converted to screen pixels for the current zoom; a larger
			// reported accuracy gives a wider circle.
			radius = projection.metersToEquatorPixels(location.getAccuracy());
			
			accPaint = new Paint();
			// An alpha of 20 out of 255 makes the fill a faint blue that leaves the map readable.
			accPaint.setARGB(20, 10, 10, 255);
			accPaint.setStyle(Paint.Style.FILL);
			
			canvas.drawCircle(pt.x, pt.y, radius, accPaint);
			
		}
		// The marker is drawn with the shadow flag false.
		super.draw(canvas, mapView, false);
	}
}
