/*
 * Checks SDK rules through static calls. LocationFilter's stages judge a GPS fix, and TimeUtil
 * converts between local time, UTC strings and epoch milliseconds. Coordinate.chinatowg undoes
 * CoordinateConverter's GPS-to-map shift. HttpUtil reports result codes for an upload. The upload
 * test uses startServer from TestSupport and edits the server address kept in the app's manifest
 * meta-data through the package manager shadow.
 */
package com.dorvotro.drive_dna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.brinorix.happyearn.TestSupport;
import com.dorvotro.drive_dna.utils.Coordinate;
import com.dorvotro.drive_dna.utils.HttpUtil;
import com.dorvotro.drive_dna.utils.LocationFilter;
import com.dorvotro.drive_dna.utils.TimeUtil;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the trip recording rests on: fix filtering, times, coordinates and the upload. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest extends TestSupport {
	private static final String T0 = "2026-12-16 10:00:00";
	private static final String T1 = "2026-12-16 10:00:01";

	@Test
	public void locationFilterKeepsOnlyFixesACarCanMake() {
		// Against a fix accepted with 10 and 90, stage one rejects a zero position, the value 500
		// and a bearing of -1.
		assertTrue(LocationFilter.checkStageOne(22.54, 114.05, 10, 90));
		assertFalse("no place", LocationFilter.checkStageOne(0, 0, 10, 90));
		assertFalse("too vague", LocationFilter.checkStageOne(22.54, 114.05, 500, 90));
		assertFalse("no bearing", LocationFilter.checkStageOne(22.54, 114.05, 10, -1));

		assertTrue(LocationFilter.checkSpeed(15));
		assertFalse("standing", LocationFilter.checkSpeed(1));

		// Stage two compares two speeds one second apart: 10 to 15 passes, 0 to 30 fails, and a
		// second time earlier than the first fails whatever the speeds.
		assertTrue(LocationFilter.checkStageTwo(10, 15, T0, T1));
		assertFalse("0 to 30 m/s in a second", LocationFilter.checkStageTwo(0, 30, T0, T1));
		assertFalse("time going back", LocationFilter.checkStageTwo(10, 10, T1, T0));

		// 1 m in 1 s agrees with speeds of 1 m/s; 100 m in 1 s does not
		assertTrue(LocationFilter.checkSpeedDValue(1, 1, T0, T1, 22.54, 114.05, 22.54 + 0.000009, 114.05));
		// 0.000009° of latitude is about 1 m and 0.0009° about 100 m. Equal speeds of 5 fail even
		// with no movement at all, so only slow pairs pass.
		assertFalse(LocationFilter.checkSpeedDValue(1, 1, T0, T1, 22.54, 114.05, 22.54 + 0.0009, 114.05));
		assertFalse("not slow", LocationFilter.checkSpeedDValue(5, 5, T0, T1, 22.54, 114.05, 22.54, 114.05));
	}

	@Test
	public void timesAndCoordinatesConvert() {
		TimeZone zone = TimeZone.getDefault();
		// Pinned to UTC+8, so local 10:00 is 02:00 UTC; the finally block restores the default
		// zone for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			assertEquals("2026-12-16 02:00:00", TimeUtil.parseToUTC(T0));
			// The same milliseconds come from the UTC string and print back as local 10:00:00. So
			// stringTolong reads its string as UTC, while dateLongFormatString prints in the
			// default zone.
			assertEquals(1797386400000L, TimeUtil.stringTolong("2026-12-16 02:00:00"));
			assertEquals(T0, TimeUtil.dateLongFormatString(1797386400000L, TimeUtil.format1));
		} finally {
			TimeZone.setDefault(zone);
		}

		LatLng wgs = new LatLng(22.54312, 114.05791);
		LatLng map = new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS).coord(wgs).convert();
		// 0.003° of longitude is roughly 300 m at this latitude; converting back must land within
		// 1e-6 of the GPS point.
		assertTrue("the map offset is hundreds of metres", Math.abs(map.longitude - wgs.longitude) > 0.003);
		double[] back = Coordinate.chinatowg(map.longitude, map.latitude);
		assertEquals(wgs.longitude, back[0], 1e-6);
		assertEquals(wgs.latitude, back[1], 1e-6);
		// A point outside China comes back unchanged, exactly, with a delta of 0.
		double[] paris = Coordinate.chinatowg(2.35, 48.85);
		assertEquals(2.35, paris[0], 0);
		assertEquals(48.85, paris[1], 0);
	}

	/**
	 * result.code is read right after sendByPost returns, so the tests expect the code to be set
	 * by then.
	 */
	private int post(String json) {
		HttpUtil.HttpResult result = new HttpUtil.HttpResult();
		HttpUtil.sendByPost(HttpUtil.HttpHandle.UPLOAD, json, result, app);
		return result.code;
	}

	@Test
	public void uploadCodesTellTheFailures() throws Exception {
		String report = "{\"head\":{\"order\":\"SDK_ACT_REQ\"},\"body\":{}}";
		startServer();
		assertEquals(HttpUtil.CODE_OK, post(report));

		android.os.Bundle meta = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		String address = meta.getString(HttpUtil.SERVER_URL_META);
		// A path the server does not serve gives CODE_NOT_FOUND, and removing the key gives
		// CODE_NO_ADDRESS.
		meta.putString(HttpUtil.SERVER_URL_META, address + "/elsewhere");
		assertEquals(HttpUtil.CODE_NOT_FOUND, post(report));
		meta.remove(HttpUtil.SERVER_URL_META);
		assertEquals(HttpUtil.CODE_NO_ADDRESS, post(report));
		// The original address is put back, so the package info is left as it was found.
		meta.putString(HttpUtil.SERVER_URL_META, address);
	}
}
