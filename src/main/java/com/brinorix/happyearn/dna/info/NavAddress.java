/*
 * Mutable address record with a getter and setter per field and no checks. Title and address start
 * as empty strings rather than null, and the coordinates stay 0.0 until they are set.
 */
package com.brinorix.happyearn.dna.info;

/**
 * 一个地址：收藏（有标题）或搜索历史（标题为空，关键字存在 address）
 */
public class NavAddress {
	private String title = "";
	private String address = "";
	private double longitude;
	private double latitude;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
