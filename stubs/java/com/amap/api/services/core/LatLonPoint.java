// Stand-in for AMap's search SDK (AMap's search server): a place's coordinates.
package com.amap.api.services.core;

import java.io.Serializable;

public class LatLonPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
