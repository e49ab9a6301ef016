// Stand-in for AMap's map SDK (not served for the JVM): a marker on the map, keeping what is set on it.
package com.amap.api.maps.model;

public class Marker {
	private LatLng position;
	private BitmapDescriptor icon;
	private float rotateAngle;
	private boolean visible = true;
	private Object object;
	private long zIndex;
	private static long topCounter;

	public Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/** The marker last put on top wins a tap among overlapping markers. */
	public void setToTop() {
		zIndex = ++topCounter;
	}

	public float getZIndex() {
		return zIndex;
	}
}
