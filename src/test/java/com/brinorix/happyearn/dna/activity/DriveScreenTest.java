package com.brinorix.happyearn.dna.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.brinorix.happyearn.DNAHelper;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.TestSupport;
import com.dorvotro.drive_dna.libDriveBh.DriveBh;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriveScreenTest extends TestSupport {
	private static final double LAT = 22.5431;
	private static final double LON = 114.0579;
	private Sensor lineAcc;

	private ActivityController<AMapDriveMainActivity> openDriveScreen() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		lineAcc = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
		shadowOf(sensors).addSensor(lineAcc);
		HostWebview webview = hostWebview();
		new DNAHelper().execute(webview, "startDriving", new String[] { "cb", "key", "dna1", "0", "0", "1" });
		Intent intent = shadowOf(webview.getActivity()).getNextStartedActivity();
		return Robolectric.buildActivity(AMapDriveMainActivity.class, intent).setup();
	}

	private String record() throws Exception {
		return new String(Files.readAllBytes(serverRecord.toPath()), "UTF-8");
	}

	@Test
	public void aTripIsRecordedUploadedAndEnded() throws Exception {
		startServer();
		ActivityController<AMapDriveMainActivity> controller = openDriveScreen();
		AMapDriveMainActivity activity = controller.get();
		long t = System.currentTimeMillis();
		for (int i = 0; i < 8; i++) {
			gpsFix(LAT, LON + 0.002 * i, 20, t + 1000 * i, "深圳市");
		}
		Marker people = (Marker) field(activity, "mPeopleMarker");
		Circle circle = (Circle) field(activity, "mPeopleCircle");
		Polyline track = (Polyline) field(activity, "mDNALine");
		assertEquals(LON + 0.002 * 7, people.getPosition().longitude, 1e-9);
		assertEquals(10, circle.getRadius(), 1e-6);
		assertTrue(track.getPoints().size() >= 4);

		// a hard acceleration: an event icon on the map and an event report
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(lineAcc).setValues(new float[] { 0, 4, 0 }).build(), lineAcc);
		AMap map = (AMap) field(activity, "mMap");
		waitFor(() -> eventMarkers(map) > 0);
		assertTrue(eventMarkers(map) > 0);

		// the first position report carries the packed points
		waitFor(() -> { try { return record().contains("\"zipData\":\"[1,"); } catch (Exception e) { return false; } });
		assertTrue(record(), record().contains("\"zipData\":\"[1,"));

		// after 600 m the user ends the trip
		waitFor(() -> DriveBh.getDistance() > 0.5);
		activity.findViewById(R.id.iv_amapdrive_close).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.amapdrive_finishconfirm).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(activity.isFinishing());
		assertEquals("行程已结束，请稍候在行车中查询！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> { try { return record().contains("SDK_ACT_REQ") && record().contains("\"type\":6"); } catch (Exception e) { return false; } });
		String record = record();
		assertTrue(record, record.contains("\"end_flag\":1"));
		assertTrue(record, record.contains("SDK_ACT_REQ"));
		assertTrue(record, record.contains("\"type\":6"));
	}

	private static int eventMarkers(AMap map) {
		int n = 0;
		for (Marker m : map.getMapScreenMarkers()) {
			if (m.getIcon() != null && m.getIcon().getResourceId() == R.drawable.jijiasu) {
				n++;
			}
		}
		return n;
	}
}
