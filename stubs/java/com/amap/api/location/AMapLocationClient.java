// Stand-in for AMap's location SDK (a device and AMap's servers): follows the device's own GPS
// fixes through Android's LocationManager, at the option's interval, from startLocation until
// stopLocation or onDestroy, and hands each to its listener in map (GCJ-02) coordinates.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

public class AMapLocationClient {
	private final LocationManager locationManager;
	private final CoordinateConverter converter;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				AMapLocation fix = new AMapLocation(location);
				LatLng map = converter.coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
				fix.setLatitude(map.latitude);
				fix.setLongitude(map.longitude);
				listener.onLocationChanged(fix);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		converter = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (!started) {
			// Only the interval reaches the request; the option's location mode is ignored, unlike
			// AMap's client, where the mode chooses between GPS and network positioning.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0,
					gpsListener, Looper.getMainLooper());
			started = true;
		}
	}

	public void stopLocation() {
		locationManager.removeUpdates(gpsListener);
		started = false;
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	public boolean isStarted() {
		return started;
	}
}
