package com.brinorix.happyearn.dna.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.brinorix.happyearn.DNAHelper;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.TestSupport;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarScreenTest extends TestSupport {
	/**
	 * The car endpoint: the first test posts a position here, and it is passed to startDriving as
	 * the screen's last argument.
	 */
	private static final String CAR_URL = "http://127.0.0.1:18765/car";

	/**
	 * Kept so a test can run the rest of the lifecycle (pause, stop, destroy) after the screen has
	 * closed.
	 */
	private ActivityController<AMapNavMainActivity> screen;

	/**
	 * Runs startDriving on a new host webview and takes the intent it started. The screen is built
	 * from that intent, and setup runs it through create, start and resume. The uid goes in as the
	 * seventh argument.
	 */
	private AMapNavMainActivity openCarScreen(String uid) {
		HostWebview webview = hostWebview();
		new DNAHelper().execute(webview, "startDriving", new String[] { "cb", "key", "dna1", "0", "0", "2", uid, "tok", CAR_URL });
		Intent intent = shadowOf(webview.getActivity()).getNextStartedActivity();
		screen = Robolectric.buildActivity(AMapNavMainActivity.class, intent);
		return screen.setup().get();
	}

	/** Whether a thread that fetched the car position is still alive. */
	private static boolean fetchThreadsLeft() {
		// Scans every live thread's stack for a frame in one of the activity's nested or anonymous
		// classes, whose names carry a $ after the outer class name.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(AMapNavMainActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theCarIsShownWhereItsGpsPutsIt() throws Exception {
		startServer();
		// Stores a position for uid u9 before the screen opens, as a POST with the values in the
		// query string.
		HttpURLConnection post = (HttpURLConnection) new URL(CAR_URL + "?uid=u9&token=tok&lat=22.54312&lon=114.05791").openConnection();
		post.setRequestMethod("POST");
		assertEquals(200, post.getResponseCode());

		AMapNavMainActivity activity = openCarScreen("u9");
		Marker car = (Marker) field(activity, "mCarMarker");
		// The position arrives off the main thread, so waitFor gives the fetch time to show the
		// marker.
		waitFor(() -> car.isVisible());
		// The posted point is in GPS coordinates, so the expected marker position is that point
		// after AMap's GPS conversion.
		LatLng expected = new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS)
				.coord(new LatLng(22.54312, 114.05791)).convert();
		assertEquals(expected.latitude, car.getPosition().latitude, 1e-9);
		assertEquals(expected.longitude, car.getPosition().longitude, 1e-9);

		// The click is expected to centre the camera on the car and switch the button to its
		// pressed drawable.
		activity.findViewById(R.id.iv_getCarLocation).performClick();
		AMap map = (AMap) field(activity, "mMap");
		assertEquals(expected.longitude, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(R.drawable.ic_location_press,
				shadowOf(((ImageView) activity.findViewById(R.id.iv_getCarLocation)).getDrawable()).getCreatedFromResId());

		// Back opens a confirm dialog. Clicking its confirm view must finish the screen and null
		// both timer fields.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.amapdrive_finishconfirmex).performClick();
		assertTrue(activity.isFinishing());
		assertNull(field(activity, "mTimer"));
		assertNull(field(activity, "mCarTimer"));
		// once closed, the screen follows the device no more and leaves no fetching thread behind
		screen.pause().stop().destroy();
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		// A fetch thread may still be finishing a request, so waitFor gives it time to end before
		// the check.
		waitFor(() -> !fetchThreadsLeft());
		assertFalse(fetchThreadsLeft());
	}

	@Test
	public void anUnknownCarPositionIsToasted() throws Exception {
		startServer();
		// No position was posted for uid nobody. The test expects the button to show the failure
		// toast and leave the car marker hidden.
		AMapNavMainActivity activity = openCarScreen("nobody");
		activity.findViewById(R.id.iv_getCarLocation).performClick();
		assertEquals("获取车辆位置失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertTrue(!((Marker) field(activity, "mCarMarker")).isVisible());
		// closing stops the timers, so no later test gets their toasts
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.amapdrive_finishconfirmex).performClick();
	}
}
