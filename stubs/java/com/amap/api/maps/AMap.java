// Stand-in for AMap's map SDK (not served for the JVM; AMap's jars hold only Android native map
// renderers). It keeps the camera, the traffic flag and what is added to the map, and hands the
// MapView's touches to the listeners; it draws nothing.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;
	/** How near, in pixels, a tap must be to a marker to click it. */
	private static final int TAP_SLOP = 30;

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
	}

	private final MapView view;
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private boolean trafficEnabled;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private OnMapTouchListener touchListener;
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerClickListener;
	private float lastX;
	private float lastY;
	private boolean moved;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Both calls do nothing in this stub. AMap activates the location source and draws the user's
	 * position once my-location is enabled.
	 */
	public void setLocationSource(LocationSource source) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition next = update.apply(camera);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
			cameraListener.onCameraChangeFinish(camera);
		}
	}

	/** Moves at once: there is no animation to wait for. */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * moveToCenter is ignored here; AMap moves the camera to fit the added markers when it is
	 * true.
	 */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		for (MarkerOptions option : options) {
			added.add(addMarker(option));
		}
		return added;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/**
	 * Returns every added marker, unlike AMap, which returns only the markers inside the visible
	 * area.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
	}

	/** A drag pans the camera; a tap without a drag clicks the topmost marker under it. */
	void onTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			Point centre = new Point(view.getWidth() / 2 - (int) (event.getX() - lastX),
					view.getHeight() / 2 - (int) (event.getY() - lastY));
			moved = true;
			moveCamera(CameraUpdateFactory.changeLatLng(getProjection().fromScreenLocation(centre)));
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && markerClickListener != null) {
				Marker hit = markerAt(event.getX(), event.getY());
				if (hit != null) {
					markerClickListener.onMarkerClick(hit);
				}
			}
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
	}

	private Marker markerAt(float x, float y) {
		Projection projection = getProjection();
		Marker hit = null;
		for (Marker marker : markers) {
			if (!marker.isVisible() || marker.getPosition() == null) {
				continue;
			}
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.hypot(p.x - x, p.y - y) <= TAP_SLOP && (hit == null || marker.getZIndex() > hit.getZIndex())) {
				hit = marker;
			}
		}
		return hit;
	}
}
