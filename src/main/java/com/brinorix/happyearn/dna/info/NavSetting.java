/*
 * Holds two on/off navigation preferences, traffic and camera, both true by default; DBManager
 * stores them as the text "true" or "false" in a per-user setting table and caches one instance.
 */
package com.brinorix.happyearn.dna.info;

public class NavSetting {
	private boolean trafficFlag = true;
	private boolean cameraFlag = true;
	
	public NavSetting() {
		// 默认都打开
		trafficFlag = true;
		cameraFlag = true;
	}
	
	/**
	 * 总构造函数
	 */
	public NavSetting(boolean trafficFlag, boolean cameraFlag) {
		this.trafficFlag = trafficFlag;
		this.cameraFlag = cameraFlag;
	}
	
	public boolean isTrafficFlag() {
		return trafficFlag;
	}
	public void setTrafficFlag(boolean trafficFlag) {
		this.trafficFlag = trafficFlag;
	}
	public boolean isCameraFlag() {
		return cameraFlag;
	}
	public void setCameraFlag(boolean cameraFlag) {
		this.cameraFlag = cameraFlag;
	}
	
}
