// Stand-in for AMap's map SDK (not served for the JVM): how a new Polyline is drawn. The stand-in
// draws nothing, so the width and colour are not kept.
package com.amap.api.maps.model;

public class PolylineOptions {
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
