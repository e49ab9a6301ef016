/*
 * Reports whether the device has a connected active network, judged by ConnectivityManager's
 * active NetworkInfo.
 */
package com.dorvotro.drive_dna.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	/**
	 * 当前活动网络已连接时返回 true
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that is still connecting counts as not connected.
		return info != null && info.isConnected();
	}
}
