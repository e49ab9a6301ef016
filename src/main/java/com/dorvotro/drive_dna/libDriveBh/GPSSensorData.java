package com.dorvotro.drive_dna.libDriveBh;

/**
 * 惯性推算用的位置与传感器数据
 */
public class GPSSensorData {
}
