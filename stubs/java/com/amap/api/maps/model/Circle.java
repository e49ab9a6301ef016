// Stand-in for AMap's map SDK (not served for the JVM): a circle on the map, keeping its centre and radius.
package com.amap.api.maps.model;

public class Circle {
	private LatLng center;
	private double radius;

	public Circle(CircleOptions options) {
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
