/*
 * Plain sample record, filled once per sensor event by AutoJudgeDriveStateService.
 */
package com.dorvotro.drive_dna.libDriveBh;

/**
 * 输送给驾驶行为库的传感器数据 (m/s²)
 */
public class MotionData {
	public float mx;
	public float my;
	public float mz;
	// 行程开始后的毫秒数
	public int time;
}
