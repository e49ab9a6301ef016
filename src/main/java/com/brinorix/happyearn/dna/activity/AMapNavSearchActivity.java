/*
 * Search screen that looks up places by keyword in a remembered city and opens the result screen.
 * A keyword that is typed and submitted, or tapped in the history list, goes through search().
 * search() stores it in DBManager, refreshes both lists and starts an asynchronous PoiSearch, and
 * onPoiSearched then passes the hits to showResult. A tapped collect skips the search and is
 * wrapped as a single PoiItem. showLists rebuilds both ListView adapters from DBManager and runs
 * on every onResume, so edits made on the result screen show up on return.
 */
package com.brinorix.happyearn.dna.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.dna.info.NavAddress;
import com.brinorix.happyearn.dna.util.DBManager;
import com.brinorix.happyearn.dna.util.DataController;

import java.util.ArrayList;

/**
 * 搜索页面：在当前城市按关键字搜索地点，并列出搜索历史和收藏
 */
public class AMapNavSearchActivity extends Activity implements PoiSearch.OnPoiSearchListener {
	/** 从结果页进入时没有 currCity，沿用上一次的城市 */
	private static String sCurrCity = "深圳市";
	private EditText et_search_keyword;
	private ListView lv_search_history;
	private ListView lv_search_collect;
	/**
	 * Keyword of the most recent search; onPoiSearched uses it as the title for the result screen.
	 */
	private String mKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because the platform rejects a window feature requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amapnavsearch_activity);
		// An empty or missing extra keeps the static city, so the city carries over between
		// instances within the process.
		String city = getIntent().getStringExtra("currCity");
		if (!TextUtils.isEmpty(city)) {
			sCurrCity = city;
		}

		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		((Button) findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a field holding only spaces reaches search() as empty and is
				// rejected there.
				search(et_search_keyword.getText().toString().trim());
			}
		});
		((Button) findViewById(R.id.btn_search_clear)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBManager.getInstance().clearHistory();
				showLists();
			}
		});

		lv_search_history = (ListView) findViewById(R.id.lv_search_history);
		lv_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String keyword = (String) parent.getItemAtPosition(position);
				et_search_keyword.setText(keyword);
				search(keyword);
			}
		});

		lv_search_collect = (ListView) findViewById(R.id.lv_search_collect);
		lv_search_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Re-reads the collect list. The position matches because showLists fills the
				// titles in the same list order, as long as the stored list has not changed since.
				NavAddress collect = DBManager.getInstance().getCollectList().get(position);
				ArrayList<PoiItem> one = new ArrayList<PoiItem>();
				// The empty string is the PoiItem id; only the coordinates, title and address are
				// carried to the result screen.
				one.add(new PoiItem("", new LatLonPoint(collect.getLatitude(), collect.getLongitude()),
						collect.getTitle(), collect.getAddress()));
				showResult(collect.getTitle(), one);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从结果页返回时收藏可能已经改变
		showLists();
	}

	private void showLists() {
		lv_search_history.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				DBManager.getInstance().getHistoryList()));
		ArrayList<String> titles = new ArrayList<String>();
		for (NavAddress collect : DBManager.getInstance().getCollectList()) {
			titles.add(collect.getTitle());
		}
		lv_search_collect.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	/**
	 * 关键字记入历史（标题为空的 NavAddress），再在当前城市搜索
	 */
	private void search(String keyword) {
		// Covers null as well as empty, so nothing is stored or searched for a blank keyword.
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(getApplicationContext(), "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		mKeyword = keyword;
		// Saved through addCollect with an empty title and the keyword in address, before the
		// search starts, so it is stored even when the search finds nothing.
		NavAddress history = new NavAddress();
		history.setAddress(keyword);
		DBManager.getInstance().addCollect(history);
		showLists();

		// The category string is empty, so only the keyword and sCurrCity narrow the query.
		PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query(keyword, "", sCurrCity));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// A failure code, a null result and an empty POI list all end in the same toast, and no
		// result screen opens.
		if (rCode == PoiSearch.CODE_SUCCESS && result != null && result.getPois() != null && !result.getPois().isEmpty()) {
			showResult(mKeyword, result.getPois());
		} else {
			Toast.makeText(getApplicationContext(), "没有找到相关地点", Toast.LENGTH_SHORT).show();
		}
	}

	private void showResult(String searchName, ArrayList<PoiItem> poiItems) {
		// The list goes both to the DataController singleton and into the intent extra, so the
		// result screen can read it either way.
		DataController.getInstance().setSearchPoiItemList(poiItems);
		Intent intent = new Intent(this, AMapNavSearchResultActivity.class);
		intent.putExtra("SearchName", searchName);
		intent.putExtra("PoiItemList", poiItems);
		startActivity(intent);
	}
}
