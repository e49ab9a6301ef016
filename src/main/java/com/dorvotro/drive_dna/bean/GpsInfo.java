/*
 * Plain mutable record of one GPS point, with a getter and setter per field and no checks or
 * conversions, so every value comes back exactly as it was set.
 */
package com.dorvotro.drive_dna.bean;

/**
 * 一个GPS点：CEXCompress 打包和解包的单位
 */
public class GpsInfo {
	private double latitude;
	private double longitude;
	// 本地时间 yyyy-MM-dd HH:mm:ss
	private String time;
	// km/h
	private int speed;
	private int direction;
	private int high;
	private int meter;
	private int turn;
	private float x;
	private float y;
	private float z;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Stored unparsed; the pattern matches TimeUtil.format1, so the value can be parsed with that
	 * constant.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public int getSpeed() {
		return speed;
	}

	/**
	 * Whole km/h, unlike LocationFilter's limits, which are in m/s: 72 km/h corresponds to 20 m/s.
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getMeter() {
		return meter;
	}

	public void setMeter(int meter) {
		this.meter = meter;
	}

	public int getTurn() {
		return turn;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}
}
