/*
 * Robolectric tests that call the DNAHelper and PayHelper plug-ins through execute, the way the
 * host does, and read each reply from the JavaScript strings collected in the HostWebview. Some
 * tests reset singletons, or change package metadata and connectivity through shadows, to reach
 * each outcome. Several assertions look for escaped quotes, because each reply holds JSON text
 * nested inside a JavaScript string.
 */
package com.brinorix.happyearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.brinorix.happyearn.dna.activity.AMapDriveMainActivity;
import com.brinorix.happyearn.dna.activity.AMapNavMainActivity;
import com.brinorix.happyearn.dna.info.NavSetting;
import com.brinorix.happyearn.dna.util.DBManager;
import com.brinorix.happyearn.wxapi.WXEntryActivity;
import com.dorvotro.drive_dna.sdk.AutoJudgeDriveStateService;
import com.dorvotro.drive_dna.sdk.SDKRegister;
import com.dorvotro.drive_dna.utils.HttpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The plug-ins as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class DNAHelperTest extends TestSupport {

	private String register(HostWebview webview) throws Exception {
		// Clears the SDKRegister singleton, so each registration starts without state left by the
		// previous one.
		setStatic(SDKRegister.class.getName(), "mInstance", null);
		// The reply is the first script added after this count, which keeps older replies in the
		// same webview out of the check.
		int before = webview.js.size();
		new DNAHelper().execute(webview, "registerDNA", new String[] { "cb1", "somekey", "user1" });
		waitFor(() -> webview.js.size() > before);
		return webview.js.get(before);
	}

	@Test
	public void registerDNAAnswersEachFailure() throws Exception {
		HostWebview webview = hostWebview();
		// Order matters: first no server answers, then the server refuses the key, then the
		// address path is changed. The network is removed last because the test never restores it.
		assertTrue("server down", register(webview).contains("\\\"code\\\":4"));
		startServer();
		assertTrue("key refused", register(webview).contains("\\\"code\\\":2"));
		android.os.Bundle meta = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		String address = meta.getString(HttpUtil.SERVER_URL_META);
		meta.putString(HttpUtil.SERVER_URL_META, address + "/car");
		assertTrue("an answer without a result", register(webview).contains("\\\"code\\\":3"));
		// Restored before the network check, so the last failure comes from the missing network
		// alone.
		meta.putString(HttpUtil.SERVER_URL_META, address);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertTrue("no network", register(webview).contains("\\\"code\\\":1"));
	}

	@Test
	public void registerDNASuccessReplyCarriesTheId() throws Exception {
		HostWebview webview = hostWebview();
		DNAHelper helper = new DNAHelper();
		setStatic(SDKRegister.class.getName(), "mInstance", null);
		helper.execute(webview, "registerDNA", new String[] { "cb7", "somekey", "user1" });
		waitFor(() -> webview.js.size() > 0);
		// the server stand-in refuses every key, so the SDK's success is called as it would call it
		helper.success(SDKRegister.REGISTER_SUCCESS, "u-42");
		// Index 1 holds the reply from success, which follows the registration reply at index 0.
		String js = webview.js.get(1);
		assertTrue(js, js.contains("\"cb7\"") && js.contains("\\\"code\\\":0") && js.contains("\\\"dnauserid\\\":\\\"u-42\\\""));
	}

	@Test
	public void startDrivingOpensTheDriveOrTheCarScreenAfterLoadingTheSettings() {
		DBManager.getInstance().open(app);
		// Settings are saved under dna9 and then another id is loaded, so the asserted flags can
		// only match if startDriving loads dna9's settings again.
		DBManager.getInstance().load("dna9");
		DBManager.getInstance().updataSetting(new NavSetting(false, true));
		DBManager.getInstance().load("other");

		HostWebview webview = hostWebview();
		DNAHelper helper = new DNAHelper();
		helper.execute(webview, "startDriving", new String[] { "cb", "key", "dna9", "1", "1", "1", "u9", "tok", "http://car" });
		// The first call's arguments lead to the drive screen with both flags set; the second
		// call's lead to the car screen with user, token and address extras.
		Intent drive = shadowOf(webview.getActivity()).getNextStartedActivity();
		assertEquals(AMapDriveMainActivity.class.getName(), drive.getComponent().getClassName());
		assertEquals("dna9", drive.getStringExtra("dnaId"));
		assertTrue(drive.getBooleanExtra("autoDriveFlag", false));
		assertTrue(drive.getBooleanExtra("savePowerFlag", false));
		assertFalse(DBManager.getInstance().getSetting().isTrafficFlag());
		assertTrue(DBManager.getInstance().getSetting().isCameraFlag());
		assertTrue(webview.js.get(0).contains("\\\"code\\\":0"));

		helper.execute(webview, "startDriving", new String[] { "cb", "key", "dna9", "0", "0", "2", "u9", "tok", "http://car" });
		Intent car = shadowOf(webview.getActivity()).getNextStartedActivity();
		assertEquals(AMapNavMainActivity.class.getName(), car.getComponent().getClassName());
		assertEquals("u9", car.getStringExtra("userId"));
		assertEquals("tok", car.getStringExtra("userToken"));
		assertEquals("http://car", car.getStringExtra("appCarLocationURL"));
	}

	@Test
	public void autoDrivingStartsAndStopsTheServiceOnlyOnAChange() {
		HostWebview webview = hostWebview();
		DNAHelper helper = new DNAHelper();
		String[] on = { "cb", "key", "dna1", "1", "0", "1" };
		String[] off = { "cb", "key", "dna1", "0", "0", "1" };
		helper.execute(webview, "autoDriving", on);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AutoJudgeDriveStateService.class.getName(), started.getComponent().getClassName());
		assertEquals("dna1", started.getStringExtra("uid"));
		helper.execute(webview, "autoDriving", on);
		// A repeated on, like the repeated off later, starts or stops nothing.
		assertNull("no second start", shadowOf(app).getNextStartedService());
		helper.execute(webview, "autoDriving", off);
		assertEquals(AutoJudgeDriveStateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		helper.execute(webview, "autoDriving", off);
		assertNull("no second stop", shadowOf(app).getNextStoppedService());
		// All four calls answer, including the two that changed nothing.
		assertEquals(4, webview.js.size());
	}

	@Test
	public void anUncaughtExceptionAfterAPluginCallLeavesACrashReport() throws Exception {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installed before the plug-in call, so the crash handler set up by that call records this
		// one as the handler to hand on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		new DNAHelper().execute(hostWebview(), "autoDriving", new String[] { "cb", "key", "dna1", "0", "0", "1" });

		RuntimeException crash = new IllegalStateException("boom");
		// Raised through the default handler directly, so the test thread keeps running and can
		// check the report.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
		File[] reports = dir.listFiles((d, name) -> name.startsWith("crash-") && name.endsWith(".log"));
		// Exactly one report, in the package-named folder on external storage.
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report, report.contains("1.0") && report.contains("IllegalStateException: boom"));
		assertEquals(crash, handedOn.get(0));
	}

	@Test
	public void payActionHandsTheChargeToPingppWhichLeavesItUnpaid() {
		new PayHelper().execute(hostWebview(), "payAction", new String[] { "cb", "order1", "{\"id\":\"ch_1\"}" });
		boolean unpaid = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pingpp")) {
			// Scans every Pingpp log line for one that names both the unpaid state and the charge
			// id.
			unpaid |= item.msg.contains("not paid") && item.msg.contains("ch_1");
		}
		assertTrue(unpaid);
	}

	@Test
	public void weChatCallbackScreenOpensAndCloses() {
		Activity screen = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// The callback screen finishes itself during setup.
		assertTrue(screen.isFinishing());
	}
}
