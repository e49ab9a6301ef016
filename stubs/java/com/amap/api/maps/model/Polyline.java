// Stand-in for AMap's map SDK (not served for the JVM): a line on the map, keeping its points and colour.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final int color;
	private List<LatLng> points = new ArrayList<LatLng>();

	public Polyline(PolylineOptions options) {
		color = options.color;
	}

	public int getColor() {
		return color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}
}
