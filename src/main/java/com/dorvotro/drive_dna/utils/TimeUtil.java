/*
 * Converts between epoch milliseconds and format1 text, in the device zone or in UTC. Each call
 * builds a fresh SimpleDateFormat, because instances are not safe to share between threads.
 */
package com.dorvotro.drive_dna.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间格式转换：本地时间与UTC时间
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	public static final String format1 = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 毫秒时间戳按本地时区格式化
	 */
	public static String dateLongFormatString(long millis, String format) {
		return new SimpleDateFormat(format).format(new Date(millis));
	}

	/**
	 * format1 的本地时间转为同一时刻的 UTC 时间（format1）。无法解析时返回 ""。
	 */
	public static String parseToUTC(String localTime) {
		try {
			// Parsed in the device zone, then printed in UTC: at UTC+8, 12:00:00 becomes 04:00:00
			// on the same day.
			Date date = new SimpleDateFormat(format1).parse(localTime);
			return utcFormat().format(date);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * format1 的 UTC 时间转为毫秒时间戳。无法解析时返回 0。
	 */
	public static long stringTolong(String utcTime) {
		try {
			return utcFormat().parse(utcTime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static SimpleDateFormat utcFormat() {
		SimpleDateFormat utc = new SimpleDateFormat(format1);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return utc;
	}
}
