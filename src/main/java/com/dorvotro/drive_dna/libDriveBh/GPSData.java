package com.dorvotro.drive_dna.libDriveBh;

/**
 * 输送给驾驶行为库的位置点（WGS-84）
 */
public class GPSData {
	// UTC 秒
	public long time;
	public double longitude;
	public double latitude;
	public double altitude;
	// km/h
	public float speed;
	public float direction;
	// 精度半径 m
	public float radius;
}
