// Stand-in for AMap's search SDK (AMap's search server): a keyword search in a city over the small
// place list places.txt beside it (city|name|address|latitude|longitude, GCJ-02). The places
// whose name holds the keyword are handed to the listener on the main thread, code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PoiSearch {
	public static final int CODE_SUCCESS = 1000;
	public static final int CODE_FAILURE = 1900;

	public static class Query {
		private final String keyword;
		private final String city;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.city = city;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		int code = CODE_SUCCESS;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				PoiSearch.class.getResourceAsStream("places.txt"), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\\|");
				if (f.length == 5 && f[0].equals(query.city) && f[1].contains(query.keyword)) {
					found.add(new PoiItem(String.valueOf(found.size()),
							new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4])), f[1], f[2]));
				}
			}
		} catch (IOException | RuntimeException e) {
			code = CODE_FAILURE;
		}
		final PoiResult result = new PoiResult(found);
		final int rCode = code;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, rCode);
				}
			}
		});
	}
}
