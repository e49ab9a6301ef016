// Stand-in for AMap's map SDK (not served for the JVM): screen pixels to map coordinates and back,
// in Web Mercator at the camera's zoom, the camera target at the view's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	private double worldSize() {
		return 256 * Math.pow(2, camera.zoom);
	}

	private double x(double lon) {
		return (lon + 180) / 360 * worldSize();
	}

	private double y(double lat) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * worldSize();
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(x(latLng.longitude) - x(camera.target.longitude) + width / 2.0),
				(int) Math.round(y(latLng.latitude) - y(camera.target.latitude) + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double px = x(camera.target.longitude) + point.x - width / 2.0;
		double py = y(camera.target.latitude) + point.y - height / 2.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / worldSize()))));
		return new LatLng(lat, px / worldSize() * 360 - 180);
	}
}
