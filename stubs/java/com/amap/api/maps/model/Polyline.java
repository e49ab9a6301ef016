// Stand-in for AMap's map SDK (not served for the JVM): a line on the map, keeping its points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private List<LatLng> points = new ArrayList<LatLng>();

	public Polyline(PolylineOptions options) {
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}
}
