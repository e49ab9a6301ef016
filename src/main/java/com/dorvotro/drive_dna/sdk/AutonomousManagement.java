/*
 * Singleton that starts and stops AutoJudgeDriveStateService and relays its local broadcasts to
 * two listeners. autonomousManagementInit must run first, since OpenAutopilot and CloseAutopilot
 * use the stored context, app key, user id and broadcast manager. While open, the receiver turns
 * REAL_TIME_POINT broadcasts into location callbacks and THE_EVENT_POINTS broadcasts into event
 * callbacks, parsing lon and lat from string extras.
 */
package com.dorvotro.drive_dna.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 本类的主要功能为开启/关闭自动追加点
 */
public class AutonomousManagement {

	private OnGainLoctionListener mOnGainLoctionListener;
	private OnGainDriveEventListener mOnGainDriveEventListener;// 驾驶事件监听
	private LocalBroadcastManager localBroadcastManager;// 本地广播管理
	private LocalReceiver localReceiver;// 本地广播接收器
	private Context mContext;
	private String appKey;
	private String user_id;
	private static AutonomousManagement instance = new AutonomousManagement();

	public static AutonomousManagement getInstance() {
		if (instance == null) {
			instance = new AutonomousManagement();
		}
		return instance;
	}

	public void autonomousManagementInit(Context mContext, String appkey,
			String user_id) {
		this.mContext = mContext;
		this.appKey = appkey;
		this.user_id = user_id;
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
	}

	/**
	 * 开启自动追加点
	 */
	public void OpenAutopilot() {
		// The service receives the values stored by autonomousManagementInit as the uid and appKey
		// extras.
		Intent intent = new Intent(mContext, AutoJudgeDriveStateService.class);
		intent.putExtra("uid", user_id);
		intent.putExtra("appKey", appKey);
		mContext.startService(intent);

		// Calling this again sends the service another start intent but registers the receiver
		// only once.
		if (localReceiver == null) {
			localReceiver = new LocalReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("REAL_TIME_POINT");
			intentFilter.addAction("THE_EVENT_POINTS");
			localBroadcastManager.registerReceiver(localReceiver, intentFilter);
		}
	}

	/**
	 * 关闭自动追加点
	 */
	public void CloseAutopilot() {
		Intent intent = new Intent(mContext, AutoJudgeDriveStateService.class);
		mContext.stopService(intent);
		localBroadcastManager.unregisterReceiver(localReceiver);
		// Clearing the field lets the next OpenAutopilot register a fresh receiver.
		localReceiver = null;
	}

	public void setOnGainLoctionListener(OnGainLoctionListener monGainLoctionLis) {
		this.mOnGainLoctionListener = monGainLoctionLis;
	}

	public void setOnGainDriveEventListener(OnGainDriveEventListener monGainDriveEventLis) {
		this.mOnGainDriveEventListener = monGainDriveEventLis;
	}
	/**
	 * Reads the listener fields when each broadcast arrives, so listeners set after opening still
	 * get later broadcasts.
	 */
	class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("REAL_TIME_POINT".equals(intent.getAction())
					&& mOnGainLoctionListener != null) {
				// Double.parseDouble throws if lon or lat is missing or not a number.
				mOnGainLoctionListener.getLocationData(Double.parseDouble(intent.getStringExtra("lon")), Double.parseDouble(intent
						.getStringExtra("lat")));
			}
			if ("THE_EVENT_POINTS".equals(intent.getAction())
					&& mOnGainDriveEventListener != null) {
				// The type extra is read as a long and narrowed to int; a missing extra gives 0.
				mOnGainDriveEventListener.getEventType((int)intent.getLongExtra("type",0),Double.parseDouble(intent.getStringExtra("lon")),Double.parseDouble(intent
						.getStringExtra("lat")));
			}
		}
	}

	public interface OnGainLoctionListener {
		void getLocationData(double longitude,double latitude);
	}

	public interface OnGainDriveEventListener {
		void getEventType(int type,double longitude,double latitude);
	}
}
