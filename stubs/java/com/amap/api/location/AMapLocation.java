// Stand-in for AMap's location SDK (a device and AMap's servers): a fix from the device's own GPS.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}

	/** 0: a good fix; the device's fixes carry no errors. */
	public int getErrorCode() {
		return 0;
	}

	/** The city in the fix's extra "city", or "" where the fix names none. */
	public String getCity() {
		return getExtras() == null ? "" : getExtras().getString("city", "");
	}

	public String toStr() {
		return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#accuracy=" + getAccuracy()
				+ "#speed=" + getSpeed() + "#bearing=" + getBearing() + "#city=" + getCity() + "#time=" + getTime();
	}
}
