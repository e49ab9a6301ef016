// Stand-in for AMap's map SDK (not served for the JVM): a source of positions for the map's own location layer.
package com.amap.api.maps;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
	}
}
