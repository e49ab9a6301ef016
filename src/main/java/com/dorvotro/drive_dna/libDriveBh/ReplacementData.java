/*
 * Immutable pair fixed in the constructor; only data is exposed through a getter.
 */
package com.dorvotro.drive_dna.libDriveBh;

/**
 * 一条补发数据
 */
public class ReplacementData {
	private String name;
	private String data;

	public ReplacementData(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
