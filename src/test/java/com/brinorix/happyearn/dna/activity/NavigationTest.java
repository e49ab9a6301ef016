/*
 * Drives the navigation screens through Robolectric. Before each test, the database is opened for
 * user "dna1", one place is put into DataController's search list, and an intent for the result
 * map is built. The first test starts guidance from the map screen and from a list row. It also
 * checks the toast shown when AMapNavSearchResultActivity.mPreAmapLoc is null. The second builds
 * the guidance screen from the intent the map started and checks its speech and view options
 * against the stored NavSetting. The third flips a switch on the settings screen and reads it back
 * from the database and from the intent that screen starts.
 */
package com.brinorix.happyearn.dna.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.TestSupport;
import com.brinorix.happyearn.dna.info.NavSetting;
import com.brinorix.happyearn.dna.util.DBManager;
import com.brinorix.happyearn.dna.util.DataController;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Route calculation, guidance and the navigation settings. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends TestSupport {
	/**
	 * Rebuilt before every test; it carries the station's name as SearchName and the one-place
	 * list as PoiItemList.
	 */
	private Intent results;

	@Before
	public void aPlaceFound() {
		// Open comes before load, and load comes before anything is stored; the NavSetting writes
		// in the tests go through this same instance.
		DBManager.getInstance().open(app);
		DBManager.getInstance().load("dna1");
		ArrayList<PoiItem> places = new ArrayList<PoiItem>();
		places.add(new PoiItem("0", new LatLonPoint(22.609725, 114.029113), "深圳北站", "龙华区民治街道致远中路"));
		// The list screen in the first test gets only SearchName and no PoiItemList extra, so this
		// list is what its row 0 is expected to show.
		DataController.getInstance().setSearchPoiItemList(places);
		results = new Intent(app, AMapNavSearchResultActivity.class).putExtra("SearchName", "深圳北站").putExtra("PoiItemList", places);
	}

	/**
	 * Runs every task queued on the main looper first, so work posted by the click has run, then
	 * takes the next started intent off Robolectric's record; it returns null when nothing was
	 * started.
	 */
	private Intent navigationOpenedBy(android.app.Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next;
	}

	@Test
	public void navigateFromTheMapOrAListRowOpensGuidance() {
		ActivityController<AMapNavSearchResultActivity> mapScreen = Robolectric.buildActivity(AMapNavSearchResultActivity.class, results).setup();
		AMapNavSearchResultActivity map = mapScreen.get();
		// The fix is given before the click; further down, clearing the stored location makes the
		// same kind of click toast instead of starting guidance.
		gpsFix(22.5431, 114.0579, 0, System.currentTimeMillis(), "深圳市");
		map.findViewById(R.id.ll_poiresult_tonavi).performClick();
		assertEquals(AMapNavDisplayActivity.class.getName(), navigationOpenedBy(map).getComponent().getClassName());

		ActivityController<AMapNavSearchListActivity> listScreen = Robolectric.buildActivity(AMapNavSearchListActivity.class,
				new Intent(app, AMapNavSearchListActivity.class).putExtra("SearchName", "深圳北站")).setup();
		AMapNavSearchListActivity list = listScreen.get();
		ListView rows = (ListView) list.findViewById(R.id.poi_result_listView);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.poiList_btn_navi).performClick();
		assertEquals(AMapNavDisplayActivity.class.getName(), navigationOpenedBy(list).getComponent().getClassName());

		// With the static last location cleared, the row's navigate button only shows the
		// please-wait toast and starts nothing.
		AMapNavSearchResultActivity.mPreAmapLoc = null;
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.poiList_btn_navi).performClick();
		assertEquals("正在定位,请稍候再试。", ShadowToast.getTextOfLatestToast());

		// closed screens open nothing when a later screen's route comes
		mapScreen.pause().stop().destroy();
		listScreen.pause().stop().destroy();
		AMapNavSearchResultActivity again = Robolectric.buildActivity(AMapNavSearchResultActivity.class, results).setup().get();
		gpsFix(22.5431, 114.0579, 0, System.currentTimeMillis(), "深圳市");
		// Drops intents recorded before this point, so the first assert sees this click's guidance
		// and the null after it shows that the destroyed map and list screens started no second
		// one.
		shadowOf(again).clearNextStartedActivities();
		again.findViewById(R.id.ll_poiresult_tonavi).performClick();
		assertEquals(AMapNavDisplayActivity.class.getName(), navigationOpenedBy(again).getComponent().getClassName());
		assertNull(navigationOpenedBy(again));
	}

	@Test
	public void guidanceSpeaksAndTakesTheStoredOptions() {
		// The first flag is traffic and the second is camera, as the view-option asserts below
		// read them: traffic off, camera on.
		DBManager.getInstance().updataSetting(new NavSetting(false, true));
		AMapNavSearchResultActivity map = Robolectric.buildActivity(AMapNavSearchResultActivity.class, results).setup().get();
		gpsFix(22.5431, 114.0579, 0, System.currentTimeMillis(), "深圳市");
		map.findViewById(R.id.ll_poiresult_tonavi).performClick();
		ActivityController<AMapNavDisplayActivity> guidanceScreen = Robolectric.buildActivity(AMapNavDisplayActivity.class, navigationOpenedBy(map)).setup();
		AMapNavDisplayActivity guidance = guidanceScreen.get();
		// Drains the main looper so the start-of-route speech has been queued on the TextToSpeech
		// shadow before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The spoken line must give the whole route in kilometres with exactly one decimal digit;
		// the message argument makes a mismatch print what was actually said.
		assertTrue(shadowOf(tts).getLastSpokenText(), shadowOf(tts).getLastSpokenText().matches("全程\\d+\\.\\d公里，开始导航"));
		AMapNaviView view = (AMapNaviView) guidance.findViewById(R.id.anv_navidisplay_navigation);
		assertFalse(view.getViewOptions().isTrafficInfoUpdateEnabled());
		assertTrue(view.getViewOptions().isCameraInfoUpdateEnabled());
		// options changed on the settings screen hold when guidance comes back
		DBManager.getInstance().updataSetting(new NavSetting(true, false));
		// Pause and resume alone must apply the newly stored flags, with no new activity, so the
		// same view's options flip to traffic on, camera off.
		guidanceScreen.pause().resume();
		assertTrue(view.getViewOptions().isTrafficInfoUpdateEnabled());
		assertFalse(view.getViewOptions().isCameraInfoUpdateEnabled());

		// the view's settings button opens the settings; its back button asks before leaving
		ViewGroup buttons = view;
		// The navi view is walked as a ViewGroup by position: child 0 is expected to open settings
		// and child 1 to be back.
		buttons.getChildAt(0).performClick();
		assertEquals(AMapNavSettingActivity.class.getName(), shadowOf(guidance).getNextStartedActivity().getComponent().getClassName());
		buttons.getChildAt(1).performClick();
		// Back alone only raises a confirm dialog; the activity finishes only after the dialog's
		// confirm view is clicked.
		assertFalse(guidance.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.amapdrive_finishconfirmex).performClick();
		assertTrue(guidance.isFinishing());
	}

	@Test
	public void settingsSwitchesAreStoredAndCarriedBack() {
		// Both flags start on, matching the two extras the settings screen is opened with.
		DBManager.getInstance().updataSetting(new NavSetting(true, true));
		Intent open = new Intent(app, AMapNavSettingActivity.class).putExtra("trafficbroadcast", true).putExtra("camerabroadcast", true);
		AMapNavSettingActivity settings = Robolectric.buildActivity(AMapNavSettingActivity.class, open).setup().get();
		// road_report is the traffic switch: one click turns its icon to the close drawable, while
		// the camera icon stays on open.
		settings.findViewById(R.id.road_report).performClick();
		assertEquals(R.drawable.close,
				shadowOf(((ImageView) settings.findViewById(R.id.road_report)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.open,
				shadowOf(((ImageView) settings.findViewById(R.id.ele_eye_report)).getDrawable()).getCreatedFromResId());

		// Reloading "dna1" before reading checks the stored flags after a fresh load, not just the
		// screen's own state.
		DBManager.getInstance().load("dna1");
		assertFalse(DBManager.getInstance().getSetting().isTrafficFlag());
		assertTrue(DBManager.getInstance().getSetting().isCameraFlag());

		settings.findViewById(R.id.btn_back).performClick();
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(AMapNavDisplayActivity.class.getName(), back.getComponent().getClassName());
		// Each default is the opposite of the expected value, so a missing extra fails the assert
		// instead of passing by default.
		assertFalse(back.getBooleanExtra("trafficbroadcast", true));
		assertTrue(back.getBooleanExtra("camerabroadcast", false));
		assertTrue(settings.isFinishing());
	}
}
