// Stand-in for AMap's map SDK (not served for the JVM): turns GPS (WGS-84) coordinates into the
// map's GCJ-02 ones by the published offset formula; points outside China stay as they are.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {
	public enum CoordType {
		GPS
	}

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private LatLng source;

	public CoordinateConverter(Context context) {
	}

	/**
	 * The type is ignored, so every point is converted as GPS (WGS-84), the one type this stub
	 * defines; AMap's converter also takes other sources, such as Baidu coordinates.
	 */
	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng latLng) {
		source = latLng;
		return this;
	}

	public LatLng convert() {
		double lat = source.latitude, lon = source.longitude;
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return source;
		}
		double x = lon - 105.0, y = lat - 35.0, s = Math.sqrt(Math.abs(x));
		double wave = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * s + wave
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * s + wave
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double rad = Math.toRadians(lat), magic = 1 - EE * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
		dLat = dLat * 180.0 / ((A * (1 - EE)) / (magic * sq) * Math.PI);
		dLon = dLon * 180.0 / (A / sq * Math.cos(rad) * Math.PI);
		return new LatLng(lat + dLat, lon + dLon);
	}
}
