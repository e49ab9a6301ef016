package com.dorvotro.drive_dna.libDriveBh;

/**
 * 驾驶行为事件发生时的传感器峰值
 */
public class SensorData {
}
