// Stand-in for AMap's search SDK (AMap's search server): a place found by a search. It travels in
// an Intent extra, so it is Serializable.
package com.amap.api.services.core;

import java.io.Serializable;

public class PoiItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String poiId;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
