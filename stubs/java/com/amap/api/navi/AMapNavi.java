// Stand-in for AMap's navigation SDK (routing engine and servers, not served). A route is the
// straight line from the start to the end; results reach the listeners on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapNavi {
	private static AMapNavi instance;
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private NaviLatLng routeStart;
	private NaviLatLng routeEnd;
	private int routeId;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void addAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	private interface Report {
		void to(AMapNaviListener listener);
	}

	private void report(final Report report) {
		mainHandler.post(new Runnable() {
			public void run() {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					report.to(listener);
				}
			}
		});
	}

	/** False for an empty start or end; otherwise the route is reported as calculated. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		routeStart = from.get(0);
		routeEnd = to.get(to.size() - 1);
		final int[] ids = {++routeId};
		report(new Report() {
			public void to(AMapNaviListener listener) {
				listener.onCalculateRouteSuccess(ids);
			}
		});
		return true;
	}

	public boolean startNavi(final int naviType) {
		if (routeStart == null) {
			return false;
		}
		float metres = AMapUtils.calculateLineDistance(new LatLng(routeStart.getLatitude(), routeStart.getLongitude()),
				new LatLng(routeEnd.getLatitude(), routeEnd.getLongitude()));
		final String text = String.format(Locale.CHINA, "全程%.1f公里，开始导航", metres / 1000f);
		report(new Report() {
			public void to(AMapNaviListener listener) {
				listener.onStartNavi(naviType);
				listener.onGetNavigationText(1, text);
			}
		});
		return true;
	}

	/** Guidance is the one text given at the start, so there is nothing to pause, resume or stop. */
	public void pauseNavi() {
	}

	public void resumeNavi() {
	}

	public void stopNavi() {
	}

	public void destroy() {
		listeners.clear();
		synchronized (AMapNavi.class) {
			instance = null;
		}
	}
}
