/*
 * Static checks for location fixes: the plausibility of a single fix, a speed window, the change
 * in speed between two fixes, and whether low speeds agree with the distance travelled. When the
 * times do not parse, the checks return false rather than throwing.
 */
package com.dorvotro.drive_dna.utils;

import android.annotation.SuppressLint;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 定位点过滤：去掉漂移点和车辆做不到的速度变化
 */
@SuppressLint("SimpleDateFormat")
public class LocationFilter {
	// 精度半径上限 m
	public static final float MAX_ACCURACY = 100;
	// 行驶速度下限与上限 m/s
	public static final float MIN_DRIVING_SPEED = 2;
	public static final float MAX_DRIVING_SPEED = 70;
	// 车辆能做到的最大速度变化 m/s²
	public static final float MAX_ACCELERATION = 8;
	// 低速点：位移推算速度与上报速度的最大差 m/s
	public static final float MAX_SPEED_DIFFERENCE = 3;

	/**
	 * 坐标真实、方向在 0..360、精度在半径之内
	 */
	public static boolean checkStageOne(double latitude, double longitude, float accuracy, float bearing) {
		// (0, 0) is treated as no fix.
		boolean realPlace = Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && !(latitude == 0 && longitude == 0);
		return realPlace && bearing >= 0 && bearing <= 360 && accuracy >= 0 && accuracy <= MAX_ACCURACY;
	}

	/**
	 * 第一个点须在行驶速度之内 (m/s)
	 */
	public static boolean checkSpeed(float speed) {
		// Exclusive at the bottom and inclusive at the top: 2.0 fails, while 2.1 and 70.0 pass.
		return speed > MIN_DRIVING_SPEED && speed <= MAX_DRIVING_SPEED;
	}

	/**
	 * 两点之间的速度变化须是车辆能做到的；时间为 TimeUtil.format1 的本地时间
	 */
	public static boolean checkStageTwo(float preSpeed, float speed, String preTime, String time) {
		double seconds = secondsBetween(preTime, time);
		// From 10 to 16 m/s in 1 s is 6 m/s² and passes, while 10 to 20 m/s in 1 s fails.
		// Identical or reversed timestamps give no positive interval and fail.
		return seconds > 0 && Math.abs(speed - preSpeed) / seconds <= MAX_ACCELERATION;
	}

	/**
	 * 低速点 (0..2 m/s)：由两点距离推算的速度须与两点上报速度的平均相符
	 */
	public static boolean checkSpeedDValue(float preSpeed, float speed, String preTime, String time,
			double preLatitude, double preLongitude, double latitude, double longitude) {
		double seconds = secondsBetween(preTime, time);
		if (speed < 0 || speed > MIN_DRIVING_SPEED || seconds <= 0) {
			return false;
		}
		double metres = AMapUtils.calculateLineDistance(new LatLng(preLatitude, preLongitude), new LatLng(latitude, longitude));
		// Example: 50 m in 10 s gives 5 m/s, against reported speeds of 1 and 2 m/s that average
		// 1.5. The gap of 3.5 is above the limit of 3, so the check fails.
		return Math.abs(metres / seconds - (preSpeed + speed) / 2) <= MAX_SPEED_DIFFERENCE;
	}

	/**
	 * 无法解析时返回 0，两个检查都不通过
	 */
	private static double secondsBetween(String preTime, String time) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(TimeUtil.format1);
			return (format.parse(time).getTime() - format.parse(preTime).getTime()) / 1000.0;
		} catch (ParseException e) {
			return 0;
		}
	}
}
