/*
 * Exercises the search screen, the result map and the result list through Robolectric, reading
 * views by id and checking the intents each screen starts. openSearch opens user "dna1" and the
 * search screen for 深圳市. search types a keyword, clicks search, drains the main looper and returns
 * the next started intent. openResult builds the result map from such an intent. Private state of
 * the map, such as markers, the circle and the AMap, is read with the field helper where no view
 * shows it.
 */
package com.brinorix.happyearn.dna.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.TestSupport;
import com.brinorix.happyearn.dna.info.NavAddress;
import com.brinorix.happyearn.dna.util.DBManager;
import com.brinorix.happyearn.dna.util.DataController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The search screen, the result map and the result list. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest extends TestSupport {

	/**
	 * Each call opens and loads the database again, so a test can store favourites beforehand and
	 * still start from the same user.
	 */
	private AMapNavSearchActivity openSearch() {
		DBManager.getInstance().open(app);
		DBManager.getInstance().load("dna1");
		Intent intent = new Intent(app, AMapNavSearchActivity.class).putExtra("currCity", "深圳市");
		return Robolectric.buildActivity(AMapNavSearchActivity.class, intent).setup().get();
	}

	/** Searches and returns the screen that opened, or null. */
	private Intent search(AMapNavSearchActivity screen, String keyword) {
		((EditText) screen.findViewById(R.id.et_search_keyword)).setText(keyword);
		screen.findViewById(R.id.btn_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private AMapNavSearchResultActivity openResult(Intent intent) {
		return Robolectric.buildActivity(AMapNavSearchResultActivity.class, intent).setup().get();
	}

	@Test
	public void aSearchOpensTheResultMapWithNumberedPlaces() throws Exception {
		AMapNavSearchActivity screen = openSearch();
		// A blank keyword and a keyword with no match both start nothing; only the toast tells
		// them apart.
		assertEquals(null, search(screen, " "));
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(null, search(screen, "火星"));
		assertEquals("没有找到相关地点", ShadowToast.getTextOfLatestToast());

		Intent result = search(screen, "深圳");
		assertEquals(AMapNavSearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("深圳", result.getStringExtra("SearchName"));
		// List.equals compares element by element, so DataController must hold the same six places
		// in the same order as the extra.
		List<?> places = (List<?>) result.getSerializableExtra("PoiItemList");
		assertEquals(6, places.size());
		assertEquals(places, DataController.getInstance().getSearchPoiItemList());
		assertTrue(DBManager.getInstance().getHistoryList().contains("深圳"));

		AMapNavSearchResultActivity map = openResult(result);
		@SuppressWarnings("unchecked")
		List<Marker> markers = (List<Marker>) field(map, "mPoiMarkerList");
		// There are seven markers for six places, and index 0 is not a place: place n sits at
		// index n, which the icon check on index 1 and the tap on index 3 (the third place) rely
		// on.
		assertEquals(7, markers.size());
		assertTrue(markers.get(1).getIcon().getBitmap() != null);
		assertEquals("1. 深圳北站", text(map, R.id.tv_poiresult_addrname));
		// The distance stays empty until a fix arrives; afterwards it has two decimals, for
		// example 12.34km, and the exact text 1.00km is ruled out.
		assertEquals("", text(map, R.id.tv_poiresult_addrdistance));
		// Prev is hidden on the first place; next moves to place 2 and shows prev, and prev moves
		// back to place 1.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.ib_poiresult_prev).getVisibility());
		gpsFix(22.5431, 114.0579, 0, System.currentTimeMillis(), "深圳市");
		assertTrue(text(map, R.id.tv_poiresult_addrdistance), text(map, R.id.tv_poiresult_addrdistance).matches("\\d+\\.\\d\\dkm"));
		assertFalse("1.00km".equals(text(map, R.id.tv_poiresult_addrdistance)));

		map.findViewById(R.id.ib_poiresult_next).performClick();
		assertEquals("2. 深圳站", text(map, R.id.tv_poiresult_addrname));
		assertEquals("罗湖区建设路1003号", text(map, R.id.tv_poiresult_addrdetail));
		assertEquals(View.VISIBLE, map.findViewById(R.id.ib_poiresult_prev).getVisibility());
		map.findViewById(R.id.ib_poiresult_prev).performClick();
		assertEquals("1. 深圳北站", text(map, R.id.tv_poiresult_addrname));

		// the accuracy circle is on the map, around the user
		AMap amap = (AMap) field(map, "mMap");
		Object circle = field(map, "mPeopleCircle");
		assertTrue(((List<?>) field(amap, "circles")).contains(circle));
		// A delta of 0 means the circle's centre latitude must equal the person marker's exactly.
		assertEquals(((Marker) field(map, "mPeopleMarker")).getPosition().latitude, ((Circle) circle).getCenter().latitude, 0);

		// a tap on the third marker selects it
		Point at = amap.getProjection().toScreenLocation(markers.get(3).getPosition());
		View mapView = map.findViewById(R.id.mv_poiresult_map);
		long now = SystemClock.uptimeMillis();
		// A DOWN then an UP at the same point with no MOVE between them counts as a tap in the
		// AMap stub. It clicks the topmost marker within 30 pixels, here the third place.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
		assertEquals("3. 深圳宝安国际机场", text(map, R.id.tv_poiresult_addrname));
	}

	@Test
	public void theResultMapClosesWithoutPlaces() {
		SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		// Both compass sensors are registered with the shadow before the screen opens, so readings
		// can reach any listener the screen registers.
		Sensor[] compass = { ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD) };
		for (Sensor sensor : compass) {
			shadowOf(sensors).addSensor(sensor);
		}
		// An empty PoiItemList makes the map finish during setup and toast data_error.
		AMapNavSearchResultActivity map = openResult(new Intent(app, AMapNavSearchResultActivity.class)
				.putExtra("PoiItemList", new ArrayList<PoiItem>()));
		assertTrue(map.isFinishing());
		assertEquals(app.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
		// compass readings before it is gone turn nothing
		float[][] readings = { { 0, 0, 9.8f }, { 0, 20, -40 } };
		// One reading per sensor, gravity along z and then a field vector. Nothing is asserted
		// afterwards, so the test passes as long as delivering them throws nothing.
		for (int i = 0; i < 2; i++) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(compass[i]).setValues(readings[i]).build(), compass[i]);
		}
	}

	@Test
	public void historyAndFavouritesAreReusedAndHistoryCleared() {
		DBManager.getInstance().open(app);
		DBManager.getInstance().load("dna1");
		// The favourite is stored straight through DBManager before the screen opens, so the
		// favourites list shows it at row 0.
		NavAddress favourite = new NavAddress();
		favourite.setTitle("世界之窗");
		favourite.setAddress("南山区深南大道9037号");
		favourite.setLatitude(22.53463);
		favourite.setLongitude(113.973129);
		DBManager.getInstance().addCollect(favourite);
		AMapNavSearchActivity screen = openSearch();
		search(screen, "公园");

		ListView history = (ListView) screen.findViewById(R.id.lv_search_history);
		assertEquals("公园", history.getAdapter().getItem(0));
		// Clicking a history row searches that keyword again; the looper is drained before the
		// started intent is read.
		shadowOf(history).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(screen).getNextStartedActivity();
		assertEquals("公园", again.getStringExtra("SearchName"));

		ListView favourites = (ListView) screen.findViewById(R.id.lv_search_collect);
		assertEquals("世界之窗", favourites.getAdapter().getItem(0));
		// A favourite row opens the result map with a one-item list whose snippet is the stored
		// address, and no idle step is needed before reading the intent.
		shadowOf(favourites).performItemClick(0);
		Intent place = shadowOf(screen).getNextStartedActivity();
		List<?> one = (List<?>) place.getSerializableExtra("PoiItemList");
		assertEquals(1, one.size());
		assertEquals("南山区深南大道9037号", ((PoiItem) one.get(0)).getSnippet());

		// Clear empties the history view and the stored history, but the one favourite survives
		// the reload.
		screen.findViewById(R.id.btn_search_clear).performClick();
		assertEquals(0, history.getAdapter().getCount());
		DBManager.getInstance().load("dna1");
		assertTrue(DBManager.getInstance().getHistoryList().isEmpty());
		assertEquals(1, DBManager.getInstance().getCollectList().size());
	}

	@Test
	public void theFavouriteToggleIsKeptForTheUser() throws Exception {
		Intent result = search(openSearch(), "世界之窗");
		AMapNavSearchResultActivity map = openResult(result);
		// One click adds the place: the label flips to 取消收藏 and the icon to cyx_ic_collect.
		map.findViewById(R.id.ll_poiresult_collect).performClick();
		assertEquals("取消收藏", text(map, R.id.tv_poiresult_cllectdescr));
		assertEquals(R.drawable.cyx_ic_collect,
				shadowOf(((ImageView) map.findViewById(R.id.iv_poiresult_cllecticon)).getDrawable()).getCreatedFromResId());

		// Favourites are kept per user: "dna2" has none, while a map reopened under "dna1" shows
		// the place as collected.
		DBManager.getInstance().load("dna2");
		assertTrue(DBManager.getInstance().getCollectList().isEmpty());
		DBManager.getInstance().load("dna1");
		AMapNavSearchResultActivity back = openResult(result);
		assertEquals("取消收藏", text(back, R.id.tv_poiresult_cllectdescr));
		// A second click removes the place, and after a reload the stored favourites are empty
		// again.
		back.findViewById(R.id.ll_poiresult_collect).performClick();
		assertEquals("收藏", text(back, R.id.tv_poiresult_cllectdescr));
		DBManager.getInstance().load("dna1");
		assertTrue(DBManager.getInstance().getCollectList().isEmpty());
	}

	@Test
	public void theListShowsNumberedRowsWithDistances() {
		Intent result = search(openSearch(), "深圳");
		AMapNavSearchResultActivity map = openResult(result);
		gpsFix(22.5431, 114.0579, 0, System.currentTimeMillis(), "深圳市");
		// The fix comes before the list opens, so rows can carry distances in the same two-decimal
		// km form as the map.
		map.findViewById(R.id.tv_poiresult_list).performClick();
		Intent listIntent = shadowOf(map).getNextStartedActivity();
		AMapNavSearchListActivity list = Robolectric.buildActivity(AMapNavSearchListActivity.class, listIntent).setup().get();
		assertEquals("深圳", text(list, R.id.TextTitle));
		ListView rows = (ListView) list.findViewById(R.id.poi_result_listView);
		assertEquals(6, rows.getAdapter().getCount());
		View second = rows.getAdapter().getView(1, null, rows);
		// List rows have no space after the number, unlike the map's title, which reads "2. 深圳站".
		assertEquals("2.深圳站", ((TextView) second.findViewById(R.id.poi_list_PoiName)).getText().toString());
		assertTrue(((TextView) second.findViewById(R.id.poi_place_Distance)).getText().toString().matches("\\d+\\.\\d\\dkm"));

		// The right title button goes back to the map. The reopened map does not finish, so the
		// intent it got still holds places, and it starts on place 1.
		list.findViewById(R.id.TextTitle_Right).performClick();
		Intent back = shadowOf(list).getNextStartedActivity();
		AMapNavSearchResultActivity mapAgain = openResult(back);
		assertFalse(mapAgain.isFinishing());
		assertEquals("1. 深圳北站", text(mapAgain, R.id.tv_poiresult_addrname));
	}
}
