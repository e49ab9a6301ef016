/*
 * Converts GCJ-02 map coordinates back to WGS-84. offset() gives the forward shift for a WGS-84
 * point, and chinatowg inverts it by repeated correction.
 */
package com.dorvotro.drive_dna.utils;

/**
 * 坐标转换：地图坐标（GCJ-02）转 WGS-84
 */
public class Coordinate {
	private static final double AXIS = 6378245.0;
	private static final double OFFSET = 0.00669342162296594323;

	/**
	 * GCJ-02 转 WGS-84，返回 {lon, lat}。中国以外的点不变。
	 * 正向偏移只能计算，不能直接求逆，所以反复减去偏移，直到误差小于 1e-7 度。
	 */
	public static double[] chinatowg(double lon, double lat) {
		if (outOfChina(lon, lat)) {
			return new double[] { lon, lat };
		}
		double wgLon = lon;
		double wgLat = lat;
		// At most ten rounds. Each round computes where the current guess would land after
		// offsetting and subtracts the miss from the guess. If ten rounds pass without both misses
		// falling under 1e-7 degrees, the last guess is returned.
		for (int i = 0; i < 10; i++) {
			double[] offset = offset(wgLon, wgLat);
			double dLon = wgLon + offset[0] - lon;
			double dLat = wgLat + offset[1] - lat;
			wgLon -= dLon;
			wgLat -= dLat;
			if (Math.abs(dLon) < 1e-7 && Math.abs(dLat) < 1e-7) {
				break;
			}
		}
		return new double[] { wgLon, wgLat };
	}

	private static boolean outOfChina(double lon, double lat) {
		// A plain longitude and latitude rectangle whose limits count as inside, so a longitude of
		// exactly 72.004 is converted.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	/**
	 * WGS-84 点加到 GCJ-02 的偏移 {dLon, dLat}（度）
	 */
	private static double[] offset(double lon, double lat) {
		double x = lon - 105.0;
		double y = lat - 35.0;
		double common = 0.1 * x * y + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		double latMetres = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.2 * Math.sqrt(Math.abs(x)) + common
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double lonMetres = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * Math.sqrt(Math.abs(x)) + common
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double sinLat = Math.sin(Math.toRadians(lat));
		double magic = 1 - OFFSET * sinLat * sinLat;
		// The shifts are turned into degrees by dividing by the meridian and parallel radii of
		// curvature at lat, so the same shift gives a larger longitude change farther north.
		double dLat = latMetres * 180.0 / ((AXIS * (1 - OFFSET)) / (magic * Math.sqrt(magic)) * Math.PI);
		double dLon = lonMetres * 180.0 / (AXIS / Math.sqrt(magic) * Math.cos(Math.toRadians(lat)) * Math.PI);
		return new double[] { dLon, dLat };
	}
}
