package com.dorvotro.drive_dna.libDriveBh;

/**
 * 驾驶行为库给出的参数
 */
public class DriveBhlibParameter {
	// 每个传感器槽位的采样级别 0..3
	public byte[] sensorRateArray;
	// 输送数据的间隔 ms
	public int intervalForHandler;
}
