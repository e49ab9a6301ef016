package com.brinorix.happyearn.dna.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.brinorix.happyearn.DNAHelper;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.TestSupport;
import com.dorvotro.drive_dna.libDriveBh.DriveBh;
import com.dorvotro.drive_dna.libDriveBh.Replacement;
import com.dorvotro.drive_dna.sdk.AutoJudgeDriveStateService;
import com.dorvotro.drive_dna.sdk.GainDriveData;
import com.dorvotro.drive_dna.sdk.ReplacementService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriveScreenTest extends TestSupport {
	/**
	 * Start point of every track; each fix changes only the longitude.
	 */
	private static final double LAT = 22.5431;
	private static final double LON = 114.0579;
	/**
	 * Shadow sensors that openDriveScreen adds to the SensorManager before the screen is built, so
	 * the screen can find them when it is created.
	 */
	private final Sensor lineAcc = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	/**
	 * Wall-clock time stamped on fixes; drive moves it forward 1000 ms per fix.
	 */
	private long time = System.currentTimeMillis();
	/**
	 * Fixes sent so far across all drive calls in the test. A later drive carries on east from the
	 * last fix instead of starting again at LON.
	 */
	private int fixCount;
	private ActivityController<AMapDriveMainActivity> screen;

	private SensorManager sensors() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	/** The host's startDriving opens the screen; autoDrive is "0" or "1". */
	private AMapDriveMainActivity openDriveScreen(String autoDrive) {
		for (Sensor sensor : new Sensor[] { lineAcc, accelerometer, magnetic }) {
			shadowOf(sensors()).addSensor(sensor);
		}
		HostWebview webview = hostWebview();
		// Only six arguments, with no uid, token or car URL, and a sixth argument of 1 where the
		// car screen uses 2.
		new DNAHelper().execute(webview, "startDriving", new String[] { "cb", "key", "dna1", autoDrive, "0", "1" });
		Intent intent = shadowOf(webview.getActivity()).getNextStartedActivity();
		screen = Robolectric.buildActivity(AMapDriveMainActivity.class, intent);
		return screen.setup().get();
	}

	/** Fixes driving east at 20 m/s, each step degrees further than the one before. */
	private void drive(int fixes, double step) {
		// fixCount rises along with i, so step multiplies the fix's overall index, not i. For
		// example, drive(5, 0.002) then drive(3, 0.002) ends at LON + 0.002 * 7.
		for (int i = 0; i < fixes; i++, fixCount++) {
			// Every fix reports 20 m/s, a time 1 s after the one before, and the same city.
			gpsFix(LAT, LON + step * fixCount, 20, time += 1000, "深圳市");
		}
	}

	/** Where the map draws a device fix. */
	private LatLng onMap(double lat, double lon) {
		// Applies the same GPS-to-map conversion the screen is expected to apply, so positions are
		// compared in map coordinates.
		return new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
	}

	private void sense(Sensor sensor, float... values) {
		// Delivers one reading straight to the listeners registered for that sensor.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
	}

	private void endTrip(AMapDriveMainActivity activity) {
		// Clicks close, then the confirm view in the latest dialog. If no dialog was shown, the
		// latest dialog is null and this fails.
		activity.findViewById(R.id.iv_amapdrive_close).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.amapdrive_finishconfirm).performClick();
	}

	private static int eventMarkers(AMap map) {
		int n = 0;
		for (Marker m : map.getMapScreenMarkers()) {
			// Counts only markers whose icon is one of the two event drawables, jijiasu or
			// jishache. Markers with no icon are skipped.
			if (m.getIcon() != null && (m.getIcon().getResourceId() == R.drawable.jijiasu || m.getIcon().getResourceId() == R.drawable.jishache)) {
				n++;
			}
		}
		return n;
	}

	/** The running trip's id, which each of its reports carries. */
	private static String stroke() throws Exception {
		// Read by reflection on each call, so it gives the id of whichever trip is running at that
		// moment.
		return (String) field(GainDriveData.getInstance(), "strokeID");
	}

	private static int icon(AMapDriveMainActivity activity, int id) {
		// Gives the drawable resource the ImageView's image was created from, to tell pressed
		// icons from plain ones.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aTripIsRecordedUploadedAndEnded() throws Exception {
		startServer();
		AMapDriveMainActivity activity = openDriveScreen("0");
		// the trip starts on the first fix and skips three more; the first report packs the fifth
		drive(5, 0.002);
		// Matches a position report of type 0 whose zipData text begins with [1, and which carries
		// this trip's id.
		String report = waitForRecord("\"type\":0", "\"zipData\":\"[1,", stroke());
		// it reports the fifth fix where the device took it, within 2 m
		JSONObject body = new JSONObject(report.substring(report.indexOf('{')));
		assertEquals(LAT, body.getDouble("lat"), 2e-5);
		// The fifth fix went out at fixCount 4, so its longitude is LON + 0.002 * 4.
		assertEquals(LON + 0.002 * 4, body.getDouble("lon"), 2e-5);
		drive(3, 0.002);
		// the map draws the user at the last fix in map coordinates
		Marker people = (Marker) field(activity, "mPeopleMarker");
		LatLng last = onMap(LAT, LON + 0.002 * 7);
		assertEquals(last.longitude, people.getPosition().longitude, 1e-9);
		assertEquals(last.latitude, people.getPosition().latitude, 1e-9);
		// The circle's radius equals the 10 m accuracy that gpsFix puts on every fix.
		assertEquals(10, ((Circle) field(activity, "mPeopleCircle")).getRadius(), 1e-6);
		// Only a lower bound is checked on the number of track points.
		assertTrue(((Polyline) field(activity, "mDNALine")).getPoints().size() >= 4);

		// a hard acceleration and a hard braking: an icon each on the map and an event report
		sense(lineAcc, 0, 4, 0);
		sense(lineAcc, 0, -4, 0);
		AMap map = (AMap) field(activity, "mMap");
		waitFor(() -> eventMarkers(map) >= 2);
		assertEquals(2, eventMarkers(map));
		// Event reports carry type 6 and the trip's id.
		waitForRecord("\"type\":6", stroke());

		// after 600 m the user ends the trip
		waitFor(() -> DriveBh.getDistance() > 0.5);
		// The id is read before the trip ends, so the waits below match the trip that just ended.
		String stroke = stroke();
		endTrip(activity);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("行程已结束，请稍候在行车中查询！", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// Both the end report, with end_flag 1, and an SDK_ACT_REQ line must name the ended trip.
		waitForRecord("\"end_flag\":1", stroke);
		waitForRecord("SDK_ACT_REQ", stroke);
	}

	@Test
	public void aShortTripIsNotRated() throws Exception {
		AMapDriveMainActivity activity = openDriveScreen("0");
		// A single fix at step 0, right after opening, is what the test expects to get the
		// not-rated toast.
		drive(1, 0);
		endTrip(activity);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("行程小于500米，小于60秒，无法评分！", ShadowToast.getTextOfLatestToast());
		// the closed screen follows the device no more
		screen.pause().stop().destroy();
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void eachTripReportsOnlyItsOwnFixes() throws Exception {
		// Three trips run in one test, checking that each trip's end and first report depend only
		// on that trip.
		startServer();
		// the fixes taken after the last 30-second report go out with the trip's end
		AMapDriveMainActivity first = openDriveScreen("0");
		drive(5, 0.002);
		waitForRecord("\"type\":0", "\"zipData\":\"[1,", stroke());
		drive(2, 0.002);
		String stroke = stroke();
		endTrip(first);
		// The end report must also carry a zipData array beginning with 1.
		waitForRecord("\"end_flag\":1", "\"zipData\":\"[1,", stroke);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		// a later trip's first report has no gap back to the earlier trip
		AMapDriveMainActivity second = openDriveScreen("0");
		drive(5, 0.002);
		waitForRecord("\"state\":1", "\"vtime\":0", stroke());
		stroke = stroke();
		// Clears the first trip's toast, so the wait below sees only the toast from this trip's
		// end.
		ShadowToast.reset();
		endTrip(second);
		waitForRecord("\"end_flag\":1", stroke);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		// a trip ended before any fix was taken ends nowhere, not where the one before ended
		AMapDriveMainActivity third = openDriveScreen("0");
		drive(1, 0);
		stroke = stroke();
		endTrip(third);
		// lon 0 in the end report is what shows that the earlier trip's end point was not reused.
		waitForRecord("\"end_flag\":1", "\"lon\":0", stroke);
	}

	@Test
	public void aReportTheServerDidNotTakeIsSentAgain() throws Exception {
		// With no server yet, the test expects the first report to fail and be kept by
		// Replacement.
		openDriveScreen("0");
		Replacement replacement = new Replacement(app);
		drive(5, 0.002);
		waitFor(() -> !replacement.findAll().isEmpty());
		assertFalse(replacement.findAll().isEmpty());

		startServer();
		// With the server now up, creating ReplacementService is expected to resend the kept
		// report as SDK_POS_REQ and empty the store.
		ServiceController<ReplacementService> service = Robolectric.buildService(ReplacementService.class).create();
		waitForRecord("SDK_POS_REQ", stroke());
		waitFor(() -> replacement.findAll().isEmpty());
		assertTrue(replacement.findAll().isEmpty());
		service.destroy();
	}

	@Test
	public void autonomousModeDrawsTheServicesPointsAndEvents() throws Exception {
		HostWebview webview = hostWebview();
		// With fourth argument 1, autoDriving starts a service. Robolectric does not run it, so
		// its intent is taken and the service is built by hand.
		new DNAHelper().execute(webview, "autoDriving", new String[] { "cb", "key", "dna1", "1", "0", "1" });
		Intent start = shadowOf(app).getNextStartedService();
		AMapDriveMainActivity activity = openDriveScreen("1");
		ServiceController<AutoJudgeDriveStateService> service =
				Robolectric.buildService(AutoJudgeDriveStateService.class, start).create().startCommand(0, 1);
		// fixCount starts at zero in this test, so the three fixes lie at LON, LON + 0.001 and LON
		// + 0.002, and the track has exactly three points.
		drive(3, 0.001);
		Polyline track = (Polyline) field(activity, "mDNALine");
		assertEquals(3, track.getPoints().size());
		assertEquals(onMap(LAT, LON + 0.002).longitude, track.getPoints().get(2).longitude, 1e-9);

		sense(lineAcc, 0, 4, 0);
		sense(lineAcc, 0, -4, 0);
		AMap map = (AMap) field(activity, "mMap");
		waitFor(() -> eventMarkers(map) >= 2);
		assertEquals(2, eventMarkers(map));
		service.destroy();
	}

	@Test
	public void mapControlsFollowTheUser() throws Exception {
		AMapDriveMainActivity activity = openDriveScreen("0");
		AMap map = (AMap) field(activity, "mMap");

		// Each click toggles traffic, with a toast and an icon for each state.
		activity.findViewById(R.id.iv_amapdrive_traffic).performClick();
		assertTrue(map.isTrafficEnabled());
		assertEquals("开启实时路况", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_lukuang_press, icon(activity, R.id.iv_amapdrive_traffic));
		activity.findViewById(R.id.iv_amapdrive_traffic).performClick();
		assertFalse(map.isTrafficEnabled());
		assertEquals("关闭实时路况", ShadowToast.getTextOfLatestToast());

		// Five zoom-in clicks reach the maximum here. At that level the zoom-in icon is plain and
		// the zoom-out icon is pressed.
		for (int i = 0; i < 5; i++) {
			activity.findViewById(R.id.iv_zoomIn).performClick();
		}
		assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0);
		assertEquals(R.drawable.ic_zoomin, icon(activity, R.id.iv_zoomIn));
		assertEquals(R.drawable.ic_zoomout_press, icon(activity, R.id.iv_zoomOut));
		// After twenty zoom-out clicks the zoom-out icon is expected back at ic_zoomout.
		for (int i = 0; i < 20; i++) {
			activity.findViewById(R.id.iv_zoomOut).performClick();
		}
		assertEquals(R.drawable.ic_zoomout, icon(activity, R.id.iv_zoomOut));

		// the compass turns the user marker: north is 90, east 180
		sense(accelerometer, 0, 0, 9.8f);
		sense(magnetic, 0, 20, -40);
		Marker people = (Marker) field(activity, "mPeopleMarker");
		assertEquals(90, people.getRotateAngle(), 0);
		sense(magnetic, 20, 0, -40);
		assertEquals(180, people.getRotateAngle(), 0);
		// a slow turn, 4 degrees a reading, turns it too
		for (int step = 1; step <= 5; step++) {
			// Angles from 94 to 110 degrees, continuing from the east reading, which is angle 90
			// giving (20, 0). The test expects the marker at 196, within 1.
			double angle = Math.toRadians(90 + 4 * step);
			sense(magnetic, (float) (20 * Math.sin(angle)), (float) (20 * Math.cos(angle)), -40);
		}
		assertEquals(196, people.getRotateAngle(), 1);

		// a drag moves the map off the user; the button and, 10 s after the touch, the timer bring it back
		drive(1, 0);
		LatLng user = onMap(LAT, LON);
		View mapView = activity.findViewById(R.id.mv_mapshow);
		long now = SystemClock.uptimeMillis();
		// A drag 60 px to the right is expected to move the camera target west of the user.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 160, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 100, 0));
		assertTrue(map.getCameraPosition().target.longitude < user.longitude);
		activity.findViewById(R.id.iv_getPeopleLocation).performClick();
		assertEquals(user.longitude, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(R.drawable.ic_people_location_press, icon(activity, R.id.iv_getPeopleLocation));

		// A vertical drag with no ACTION_UP switches the button back to its plain icon at once.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 160, 0));
		assertEquals(R.drawable.ic_people_location, icon(activity, R.id.iv_getPeopleLocation));
		long touched = System.currentTimeMillis();
		// waitFor allows up to 15 s, and the camera must return no sooner than 9 s of real time
		// after the touch.
		waitFor(() -> map.getCameraPosition().target.latitude == user.latitude);
		assertEquals(user.latitude, map.getCameraPosition().target.latitude, 0);
		assertTrue(System.currentTimeMillis() - touched >= 9000);
	}

	@Test
	public void theSearchButtonPassesTheCity() {
		AMapDriveMainActivity activity = openDriveScreen("0");
		activity.findViewById(R.id.tv_amapdrive_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(AMapNavSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("深圳市", search.getStringExtra("currCity"));
		// A fix carrying another city changes the city passed to the next search; this fix reuses
		// the last time and has speed 0.
		gpsFix(39.9, 116.4, 0, time, "北京市");
		activity.findViewById(R.id.tv_amapdrive_search).performClick();
		assertEquals("北京市", shadowOf(activity).getNextStartedActivity().getStringExtra("currCity"));
	}
}
