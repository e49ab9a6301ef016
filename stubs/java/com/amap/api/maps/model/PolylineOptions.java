// Stand-in for AMap's map SDK (not served for the JVM): how a new Polyline is drawn.
package com.amap.api.maps.model;

public class PolylineOptions {
	float width = 10;
	int color;

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
