// Stand-in for AMap's navigation SDK (routing engine and servers, not served): the navigation
// view's settings.
package com.amap.api.navi;

public class AMapNaviViewOptions {
	private boolean settingMenuEnabled;
	private boolean reCalculateRouteForYaw = true;
	private boolean reCalculateRouteForTrafficJam;
	private boolean trafficInfoUpdateEnabled = true;
	private boolean cameraInfoUpdateEnabled = true;
	private boolean screenAlwaysBright = true;
	private long lockMapDelayed = 5000;

	public void setSettingMenuEnabled(boolean enabled) {
		settingMenuEnabled = enabled;
	}

	public boolean isSettingMenuEnabled() {
		return settingMenuEnabled;
	}

	public void setReCalculateRouteForYaw(boolean enabled) {
		reCalculateRouteForYaw = enabled;
	}

	public void setReCalculateRouteForTrafficJam(boolean enabled) {
		reCalculateRouteForTrafficJam = enabled;
	}

	public void setTrafficInfoUpdateEnabled(boolean enabled) {
		trafficInfoUpdateEnabled = enabled;
	}

	public boolean isTrafficInfoUpdateEnabled() {
		return trafficInfoUpdateEnabled;
	}

	public void setCameraInfoUpdateEnabled(boolean enabled) {
		cameraInfoUpdateEnabled = enabled;
	}

	public boolean isCameraInfoUpdateEnabled() {
		return cameraInfoUpdateEnabled;
	}

	public void setScreenAlwaysBright(boolean enabled) {
		screenAlwaysBright = enabled;
	}

	public void setLockMapDelayed(long delayMs) {
		lockMapDelayed = delayMs;
	}
}
