// Stand-in for AMap's map SDK (not served for the JVM): which of the map's own controls show.
// The stand-in draws no controls of its own, so it keeps none of these settings.
package com.amap.api.maps;

public class UiSettings {
	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
