// Stand-in for AMap's map SDK (not served for the JVM): how a new Circle is drawn. The stand-in
// draws nothing, so the colours and width are not kept.
package com.amap.api.maps.model;

public class CircleOptions {
	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}
}
