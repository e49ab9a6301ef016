/*
 * Reports battery charge as a percentage. SetElectricityListening(true) registers a receiver for
 * ACTION_BATTERY_CHANGED on the given context, and each broadcast is turned into a percent and
 * passed to the listener. SetElectricityListening(false) unregisters the receiver.
 */
package com.dorvotro.drive_dna.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 本类的主要功能为监听手机电量
 */

public class ElectricityListening {
	/**
	 * Created on first enable and set back to null once unregistered.
	 */
	private BatteryLevelBroadcastReceiver mBatteryReceiver;
	private Context mContext;
	private OnElectricityListener mOnElectricityListener;
	private boolean isElectricityListening = false;

	public ElectricityListening(Context mContext) {
		this.mContext = mContext;
	}

	public void SetElectricityListening(boolean isElectricityListening) {
		this.isElectricityListening = isElectricityListening;
		handleRegisterBatteryReceiver();
	}

	private void handleRegisterBatteryReceiver() {
		if (isElectricityListening) {
			if (mBatteryReceiver == null) {
				mBatteryReceiver = new BatteryLevelBroadcastReceiver();
			}
			IntentFilter filter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// battery state straight away as well as later changes.
			mContext.registerReceiver(mBatteryReceiver, filter);
		} else {
			unregisterBatteryReceiver();
		}
	}

	private void unregisterBatteryReceiver() {
		// Unregisters only when a receiver exists and listening is off; the receiver is then
		// dropped, so turning listening off again does nothing.
		if (null != mBatteryReceiver && !isElectricityListening) {
			mContext.unregisterReceiver(mBatteryReceiver);
			mBatteryReceiver = null;
		}
	}

	class BatteryLevelBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The percent is level times 100 divided by scale in integer arithmetic, so level 37
			// with scale 40 gives 3700 / 40 = 92 with the fraction dropped; a missing level counts
			// as 0 and a missing scale as 100.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// 电池电量，数字
				int currLevel = intent.getIntExtra("level", 0);// 获得当前电量
				// 电池最大容量
				int total = intent.getIntExtra("scale", 100);
				/**
				 * 返回当前电量百分比
				 */
				int percent = currLevel * 100 / total;
				if (mOnElectricityListener != null) {
					mOnElectricityListener.Electricity(percent);
				}
			}
		}
	}

	public interface OnElectricityListener {
		void Electricity(int mElectricity);
	}

	public void setOnElectricityListener(OnElectricityListener mLis) {
		this.mOnElectricityListener = mLis;
	}
}
