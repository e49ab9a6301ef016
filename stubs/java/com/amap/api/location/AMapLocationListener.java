// Stand-in for AMap's location SDK (a device and AMap's servers): receives the fixes.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
