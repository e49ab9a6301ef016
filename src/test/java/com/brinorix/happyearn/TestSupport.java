package com.brinorix.happyearn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import io.dcloud.common.DHInterface.IWebview;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stub.server.DriveDnaServer;

/** Shared set-up: fresh singletons, the server stand-in, a host webview and GPS fixes. */
public abstract class TestSupport {
	protected Application app;
	protected DriveDnaServer server;
	/**
	 * Null until startServer sets it, so record throws before then; recordedLine treats that
	 * failure as not written yet.
	 */
	protected File serverRecord;

	@Before
	public void freshState() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Exceptions on background threads are printed to the console. The handler is
		// process-wide, so it stays in place for later tests too.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// Each pair is a class name and the static field that holds its shared instance. Setting
		// each field to null keeps one test's instance from reaching the next test.
		for (String[] f : new String[][] {
				{ "com.dorvotro.drive_dna.sdk.SDKRegister", "mInstance" },
				{ "com.brinorix.happyearn.dna.util.DBManager", "manager" },
				{ "com.brinorix.happyearn.dna.util.NavController", "mController" },
				{ "com.brinorix.happyearn.dna.util.TTSController", "mInstance" },
				{ "com.brinorix.happyearn.dna.util.DataController", "manager" },
				{ "com.brinorix.happyearn.dna.util.CrashHandler", "instance" },
				{ "com.dorvotro.drive_dna.sdk.AutonomousManagement", "instance" },
				{ "com.amap.api.navi.AMapNavi", "instance" },
				{ "com.brinorix.happyearn.dna.activity.AMapNavSearchResultActivity", "mPreAmapLoc" } }) {
			setStatic(f[0], f[1], null);
		}
		// GainDriveData gets a new instance instead of null. setAccessible lets this work whatever
		// the constructor's visibility, and mGainStart false marks no trip as running.
		Constructor<?> gain = Class.forName("com.dorvotro.drive_dna.sdk.GainDriveData").getDeclaredConstructor();
		gain.setAccessible(true);
		setStatic("com.dorvotro.drive_dna.sdk.GainDriveData", "instance", gain.newInstance());
		setStatic("com.dorvotro.drive_dna.sdk.GainDriveData", "mGainStart", false);
	}

	@After
	public void stopServerAndTrip() throws Exception {
		if (server != null) {
			server.stop();
		}
		// Also cleared here, not only in freshState, so a trip that a test left running is marked
		// stopped as soon as that test ends.
		setStatic("com.dorvotro.drive_dna.sdk.GainDriveData", "mGainStart", false);
	}

	protected String record() throws Exception {
		// Reads the whole file again on each call, so each poll sees everything recorded so far.
		return new String(java.nio.file.Files.readAllBytes(serverRecord.toPath()), "UTF-8");
	}

	/** Waits until one line that the server stand-in has recorded holds every text given, and gives that line. */
	protected String waitForRecord(String... texts) throws Exception {
		// Polls first, then searches once more to get the line. If nothing matched within the
		// wait, the assertion fails with the whole record as its message.
		waitFor(() -> recordedLine(texts) != null);
		String line = recordedLine(texts);
		org.junit.Assert.assertNotNull(record(), line);
		return line;
	}

	/**
	 * Gives the first recorded line that contains every text, or null. With no texts the first
	 * line matches. Any error while reading, such as no file yet, counts as no match.
	 */
	private String recordedLine(String... texts) {
		try {
			for (String line : record().split("\n")) {
				boolean all = true;
				for (String text : texts) {
					all &= line.contains(text);
				}
				if (all) {
					return line;
				}
			}
		} catch (Exception e) {
			// not written yet
		}
		return null;
	}

	/**
	 * Sets a static field by class and field name, at any visibility. A class or field that does
	 * not exist throws, which fails the test.
	 */
	protected static void setStatic(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Looks only at fields declared on the owner's own class, not its superclasses. The tests use
	 * it to reach an activity's private map objects.
	 */
	protected static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	protected void startServer() throws Exception {
		// Each call makes a new temp file, so every server that is started begins with an empty
		// record.
		serverRecord = File.createTempFile("dna-server", ".log");
		server = new DriveDnaServer(DriveDnaServer.DEFAULT_PORT, serverRecord);
		server.start();
	}

	/** The host's webview over an activity: keeps each JS call it is asked to run. */
	protected static class HostWebview implements IWebview {
		/**
		 * A copy-on-write list, so a test can read it while another thread adds to it.
		 */
		public final List<String> js = new CopyOnWriteArrayList<String>();
		private final Activity activity;

		public HostWebview(Activity activity) {
			this.activity = activity;
		}

		public Activity getActivity() {
			return activity;
		}

		public Context getContext() {
			return activity;
		}

		public void evalJS(String script) {
			js.add(script);
		}
	}

	protected HostWebview hostWebview() {
		// Each call builds and sets up a new blank Activity. Tests then read the intents it
		// started through its shadow.
		return new HostWebview(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Runs the main looper, and what other threads post to it, until the condition holds or 15 s pass. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Runs at most 300 rounds, each giving 50 ms of looper time and 50 ms of real sleep. It
		// returns without failing when the rounds run out, so callers assert the condition
		// afterwards.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** A GPS fix from the device, in GPS (WGS-84) coordinates, 3 s of device time after the one before. */
	protected void gpsFix(double lat, double lon, float speed, long time, String city) {
		// Moving the looper clock first spaces the fixes in device time and runs any delayed tasks
		// that fall due in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// The elapsed-realtime stamp comes from the device clock that was just moved forward,
		// while setTime takes the caller's wall-clock value.
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		// Every fix has an accuracy of 10 m and a bearing of 90 degrees.
		location.setAccuracy(10);
		location.setBearing(90);
		location.setTime(time);
		// When a city is given, it goes in the extras under the key city; null leaves the fix with
		// no extras.
		if (city != null) {
			Bundle extras = new Bundle();
			extras.putString("city", city);
			location.setExtras(extras);
		}
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		// Idles the looper so the listeners have seen the fix before gpsFix returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
