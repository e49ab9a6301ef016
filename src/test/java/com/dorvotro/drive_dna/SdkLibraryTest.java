/*
 * Calls SDK utilities directly, with no screen. CEXCompress's zip output is fed straight back into
 * parse. ElectricityListening is driven by battery broadcasts sent on the test application.
 * LibDBLogPrint writes to a file under external storage named by today's date, gated by its static
 * openWriteLog flag, which the log test switches back off in a finally block.
 */
package com.dorvotro.drive_dna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.brinorix.happyearn.TestSupport;
import com.dorvotro.drive_dna.bean.GpsInfo;
import com.dorvotro.drive_dna.libDriveBh.LibDBLogPrint;
import com.dorvotro.drive_dna.sdk.ElectricityListening;
import com.dorvotro.drive_dna.utils.CEXCompress;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's library calls: the point codec, the battery listener and the debug log. */
@RunWith(RobolectricTestRunner.class)
public class SdkLibraryTest extends TestSupport {

	/**
	 * Every point has speed 72 and direction 90, so the points differ only in position and time.
	 */
	private static GpsInfo point(double lon, double lat, String time) {
		GpsInfo info = new GpsInfo();
		info.setLongitude(lon);
		info.setLatitude(lat);
		info.setTime(time);
		info.setSpeed(72);
		info.setDirection(90);
		return info;
	}

	@Test
	public void zipAndParseGiveThePointsBackAndDiscardTheBadOnes() {
		List<GpsInfo> points = new ArrayList<GpsInfo>();
		points.add(point(114.05791, 22.54312, "2026-12-16 10:00:00"));
		// Point 1 at 0,0 and point 2, about 1.44° of longitude east of point 0, are not removed.
		// They come back with both coordinates equal to 32767, so the count stays 4 and point 3
		// keeps index 3.
		points.add(point(0, 0, "2026-12-16 10:00:01"));
		points.add(point(115.5, 22.54312, "2026-12-16 10:00:02"));
		points.add(point(114.05801, 22.54322, "2026-12-16 10:00:03"));
		CEXCompress codec = new CEXCompress();
		List<GpsInfo> back = codec.parse(codec.zip(points, 1));

		assertEquals(4, back.size());
		assertEquals(114.05791, back.get(0).getLongitude(), 1e-5);
		assertEquals(22.54312, back.get(0).getLatitude(), 1e-5);
		assertEquals(72, back.get(0).getSpeed());
		assertEquals(90, back.get(0).getDirection());
		assertEquals("2026-12-16 10:00:03", back.get(3).getTime());
		for (int i : new int[] { 1, 2 }) {
			assertEquals("point " + i + " discarded", 32767, back.get(i).getLongitude(), 0);
			assertEquals("point " + i + " discarded", 32767, back.get(i).getLatitude(), 0);
		}
		// An empty byte array parses to null, not to an empty list.
		assertNull(codec.parse(new byte[0]));

		// a long list keeps its count, its points and their times
		points.clear();
		// One point per second from 10:00:00: i = 75 gives minute 1 and second 15, and the last, i
		// = 129, gives 10:02:09.
		for (int i = 0; i < 130; i++) {
			points.add(point(114.05791, 22.54312, String.format("2026-12-16 10:%02d:%02d", i / 60, i % 60)));
		}
		back = codec.parse(codec.zip(points, 1));
		assertEquals(130, back.size());
		assertEquals(114.05791, back.get(129).getLongitude(), 1e-5);
		assertEquals("2026-12-16 10:00:00", back.get(0).getTime());
	}

	@Test
	public void batteryPercentageReachesTheListenerWhileListening() {
		// A one-element array lets the lambda write the value that the asserts read afterwards.
		final int[] percent = { -1 };
		ElectricityListening listening = new ElectricityListening(app);
		listening.setOnElectricityListener(value -> percent[0] = value);
		listening.SetElectricityListening(true);
		// Level 45 of scale 50 must reach the listener as 90, that is 45 * 100 / 50.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, percent[0]);

		// Stopping twice must not fail, and once stopped a 10-of-100 broadcast leaves the earlier
		// 90 untouched.
		listening.SetElectricityListening(false);
		listening.SetElectricityListening(false);
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, percent[0]);
	}

	@Test
	public void debugLinesGoToTheDaysLogOnlyWhileLogging() throws Exception {
		// The name uses today's date in yyyy-MM-dd form; with the flag off the first call must not
		// create the file.
		File log = new File(Environment.getExternalStorageDirectory(),
				"LibLog_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
		LibDBLogPrint.openWriteLog = false;
		LibDBLogPrint.printLogToFile("not written");
		assertFalse(log.exists());
		LibDBLogPrint.openWriteLog = true;
		try {
			LibDBLogPrint.printLogToFile("first line");
			LibDBLogPrint.printLogToFile("second line");
		} finally {
			LibDBLogPrint.openWriteLog = false;
		}
		// Two calls give two lines, each written after a prefix ending in a colon and three
		// spaces.
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(1), lines.get(1).endsWith(":   second line"));
	}
}
