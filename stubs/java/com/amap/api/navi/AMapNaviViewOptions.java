// Stand-in for AMap's navigation SDK (routing engine and servers, not served): the navigation
// view's settings. It keeps those the stand-in view or its users read; route recalculation,
// screen brightness and map locking belong to guidance it does not run.
package com.amap.api.navi;

public class AMapNaviViewOptions {
	private boolean settingMenuEnabled;
	private boolean trafficInfoUpdateEnabled = true;
	private boolean cameraInfoUpdateEnabled = true;

	public void setSettingMenuEnabled(boolean enabled) {
		settingMenuEnabled = enabled;
	}

	public boolean isSettingMenuEnabled() {
		return settingMenuEnabled;
	}

	public void setReCalculateRouteForYaw(boolean enabled) {
	}

	public void setReCalculateRouteForTrafficJam(boolean enabled) {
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
	}

	public void setLockMapDelayed(long delayMs) {
	}
}
