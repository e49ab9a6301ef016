// Stand-in for AMap's map SDK (not served for the JVM): which of the map's own controls show.
package com.amap.api.maps;

public class UiSettings {
	private boolean compassEnabled;
	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
