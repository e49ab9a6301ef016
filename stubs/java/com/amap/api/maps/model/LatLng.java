// Stand-in for AMap's map SDK (not served for the JVM): a latitude / longitude pair.
package com.amap.api.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this(latitude, longitude, true);
	}

	/** isCheck holds the values to -90..90 and -180..180, as AMap does. */
	public LatLng(double latitude, double longitude, boolean isCheck) {
		this.latitude = isCheck ? Math.max(-90, Math.min(90, latitude)) : latitude;
		this.longitude = isCheck ? Math.max(-180, Math.min(180, longitude)) : longitude;
	}
}
