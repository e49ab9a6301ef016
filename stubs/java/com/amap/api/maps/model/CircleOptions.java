// Stand-in for AMap's map SDK (not served for the JVM): how a new Circle is drawn.
package com.amap.api.maps.model;

public class CircleOptions {
	int strokeColor;
	int fillColor;
	float strokeWidth;

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
