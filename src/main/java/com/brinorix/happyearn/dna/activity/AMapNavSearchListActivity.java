/*
 * Lists the places from the last POI search so the user can pick one and start driving navigation
 * to it. onCreate turns each PoiItem from DataController into a NavAddress for the list adapter,
 * and registers a navigation listener with NavController. The title, back and map controls all
 * return to AMapNavSearchResultActivity with the search name and POI list. Tapping a row's
 * navigate button routes from AMapNavSearchResultActivity.mPreAmapLoc to that place through
 * calculateRoute. A successful route opens AMapNavDisplayActivity. The listener is removed again
 * in onDestroy.
 */
package com.brinorix.happyearn.dna.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.dna.info.NavAddress;
import com.brinorix.happyearn.dna.util.DataController;
import com.brinorix.happyearn.dna.util.NavController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe 选择地址页面
 */
public class AMapNavSearchListActivity extends Activity {
	private ImageView img_back;
	private ListView detial_list;
	private TextView tv_title;
	private TextView tv_Map;
	private NavController mNavController;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.cyx_poilist_layout);
		tv_title = (TextView) findViewById(R.id.TextTitle);
		// The search text from the launching intent is reused as the screen title and is passed
		// back on every return to the result screen.
		tv_title.setText(getIntent().getStringExtra("SearchName"));
		img_back = (ImageView) findViewById(R.id.btn_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The map button below and onBackPressed send the same two extras, so the result
				// screen can be rebuilt from the search name and POI list without searching again.
				Intent intent = new Intent(AMapNavSearchListActivity.this,
						AMapNavSearchResultActivity.class);
				intent.putExtra("SearchName", getIntent().getStringExtra("SearchName"));
				intent.putExtra("PoiItemList", DataController.getInstance().getSearchPoiItemList());
				startActivity(intent);
				finish();
			}
		});
		
		tv_Map = (TextView) findViewById(R.id.TextTitle_Right);
		tv_Map.setVisibility(View.VISIBLE);
		tv_Map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(AMapNavSearchListActivity.this,
						AMapNavSearchResultActivity.class);
				intent.putExtra("SearchName", getIntent().getStringExtra("SearchName"));
				intent.putExtra("PoiItemList", DataController.getInstance().getSearchPoiItemList());
				startActivity(intent);
				finish();
				
			}
		});
		
		detial_list = (ListView) findViewById(R.id.poi_result_listView);
		
		ArrayList<NavAddress>  resultList = new ArrayList<NavAddress>();
		
		// An empty or null list leaves resultList empty, and the ListView then gets no adapter at
		// all.
		ArrayList<PoiItem> poiItemList = DataController.getInstance().getSearchPoiItemList() ;
		if(poiItemList != null && poiItemList.size()>0){
			for(int i = 0;i<poiItemList.size();i++){
				NavAddress navAddress = new NavAddress();
				// Titles longer than ten characters are cut to ten and end in "...": a
				// 12-character title keeps its first 10 characters plus "...", while a
				// 10-character title is kept as it is.
				if(poiItemList.get(i).getTitle().length()>10){
					navAddress.setTitle(poiItemList.get(i).getTitle().substring(0, 10)+"...");
				}else{
					navAddress.setTitle(poiItemList.get(i).getTitle());
				}
				navAddress.setAddress(poiItemList.get(i).getSnippet());
				navAddress.setLatitude(poiItemList.get(i).getLatLonPoint().getLatitude());
				navAddress.setLongitude(poiItemList.get(i).getLatLonPoint().getLongitude());
				resultList.add(navAddress);
			}
		}
		
		if(resultList != null && resultList.size()>0){
			detial_list.setAdapter(new MyAdapter(resultList));
		}
		
		// init runs before the listener is added. The same listener instance is kept in
		// mMyAMapNaviListener so that onDestroy can remove exactly what was added here.
		mNavController = NavController.getInstance(getApplicationContext()) ;
		mNavController.init() ;
		mMyAMapNaviListener = new MyAMapNaviListener();
        mNavController.addAMapNaviListener(mMyAMapNaviListener);
	}
	/**
	 * Backs the ListView with the NavAddress list built in onCreate. Item ids are just row
	 * positions.
	 */
	class MyAdapter extends BaseAdapter{
		
		ArrayList<NavAddress> myResult ;
		
		public MyAdapter(ArrayList<NavAddress> resultList){
			myResult = resultList ;
		}
		@Override
		public int getCount() {
			return myResult.size();
		}

		@Override
		public Object getItem(int position) {
			return myResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			LinearLayout btn_navi;
			TextView tv_placeName;
			TextView tv_place_detial;
			TextView tv_distance;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AMapNavSearchListActivity.this).inflate(
						R.layout.poi_list_item, null);
				holder = new ViewHolder();
				holder.tv_placeName = (TextView) convertView
						.findViewById(R.id.poi_list_PoiName);
				holder.tv_distance = (TextView) convertView
						.findViewById(R.id.poi_place_Distance);
				holder.tv_place_detial = (TextView) convertView
						.findViewById(R.id.poi_list_PoiAddress);
				holder.btn_navi = (LinearLayout) convertView.findViewById(R.id.poiList_btn_navi);
				convertView.setTag(holder);

			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are numbered from one: position 0 with title "Park" shows "1.Park".
			holder.tv_placeName.setText((position + 1)+"."+myResult.get(position).getTitle());
			holder.tv_place_detial.setText(myResult.get(position).getAddress());
			// The distance is set only once a previous location exists. Otherwise the distance
			// view keeps whatever text it already holds.
			if(AMapNavSearchResultActivity.mPreAmapLoc != null){
				LatLng latLng = new LatLng(AMapNavSearchResultActivity.mPreAmapLoc.getLatitude(), AMapNavSearchResultActivity.mPreAmapLoc.getLongitude(), true);
				LatLng latLng2 = new LatLng(myResult.get(position).getLatitude(), myResult.get(position).getLongitude(), true);
				double distence = AMapUtils.calculateLineDistance(latLng, latLng2);
				// Metres are shown as kilometres with two decimals: 12345.6 m gives "12.35km" and
				// 500 m gives "0.50km".
				DecimalFormat df = new DecimalFormat("#######0.00"); 
				holder.tv_distance.setText(df.format(distence/1000)+"km");
			}
			// A fresh listener is attached on every bind, so a recycled row always navigates to
			// its current position.
			holder.btn_navi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a known start location no route can be requested, so the user is
					// told positioning is still in progress.
					if(AMapNavSearchResultActivity.mPreAmapLoc != null){
						NaviLatLng mStart = new NaviLatLng(AMapNavSearchResultActivity.mPreAmapLoc.getLatitude(), AMapNavSearchResultActivity.mPreAmapLoc.getLongitude());
						NaviLatLng mEnd = new NaviLatLng(myResult.get(position).getLatitude(), myResult.get(position).getLongitude());
						calculateRoute(mStart, mEnd);
					}else{
						Toast.makeText(getApplicationContext(), "正在定位,请稍候再试。", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNavController.removeAMapNaviListener(mMyAMapNaviListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the result screen is started with the same search name
		// and POI list the other return paths use.
		super.onBackPressed();
		Intent intent = new Intent(this, AMapNavSearchResultActivity.class);
	    intent.putExtra("SearchName", getIntent().getStringExtra("SearchName"));
	    intent.putExtra("PoiItemList", DataController.getInstance().getSearchPoiItemList());
	    startActivity(intent);
		finish();
	}
	
	/**
	 * Only two of these callbacks do anything. A route failure shows a toast, and a route success
	 * opens the navigation display. The rest are empty.
	 */
	class MyAMapNaviListener implements AMapNaviListener{
		@Override
		public void onArriveDestination() {
			
		}

		@Override
		public void onStartNavi(int arg0) {
			
		}

		@Override
		public void onCalculateRouteFailure(int arg0) {
			Toast.makeText(getApplicationContext(), "路径规划出错，请检查网络或输入参数", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onInitNaviFailure() {
			
		}

		@Override
		public void onInitNaviSuccess() {
			
		}

		@Override
		public void onLocationChange(AMapNaviLocation arg0) {
			
		}

		@Override
		public void onNaviInfoUpdate(NaviInfo arg0) {

		}

		@Override
		public void onReCalculateRouteForTrafficJam() {
			
		}

		@Override
		public void onReCalculateRouteForYaw() {
			
		}

		@Override
		public void onArrivedWayPoint(int arg0) {
			
		}

		@Override
		public void onGpsOpenStatus(boolean arg0) {
			
		}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo arg0) {
			
		}

		@Override
		public void updateCameraInfo(AMapNaviCameraInfo[] arg0) {
			
		}
		
		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] arg0) {
			
		}

		@Override
		public void showCross(AMapNaviCross arg0) {
			
		}

		@Override
		public void hideCross() {
			
		}

		@Override
		public void showLaneInfo(AMapLaneInfo[] arg0,byte[] arg1, byte[] arg2) {
			
		}

		@Override
		public void hideLaneInfo() {
			
		}

		@Override
		public void onCalculateRouteSuccess(int[] routeIds) {
			Intent intent = new Intent(AMapNavSearchListActivity.this,
					AMapNavDisplayActivity.class);
			// REORDER_TO_FRONT brings an existing AMapNavDisplayActivity forward instead of
			// stacking a new one on each successful route.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		@Override
		public void onGetNavigationText(int arg0, String arg1) {
			
		}

		@Override
		public void onEndEmulatorNavi() {
			
		}

		@Override
		public void onPlayRing(int arg0) {
			
		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {
			
		}
		
		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {
			
		}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {
			
		}

		@Override
		public void notifyParallelRoad(int arg0) {
			
		}

		@Override
		public void onTrafficStatusUpdate() {
			
		}

		@Override
		public void updateAimlessModeStatistics(AimLessModeStat arg0) {
			
		}

		@Override
		public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {
			
		}
	}
	
	/**
	 * Held as a field so onDestroy can unregister the instance that onCreate registered.
	 */
	private MyAMapNaviListener mMyAMapNaviListener ;
	/**
	 * Wraps the single start and end points in the lists that calculateDriveRoute takes. The start
	 * point is also passed as the only waypoint. Only a false return is handled here. A successful
	 * route is handled by onCalculateRouteSuccess.
	 */
	private void calculateRoute(NaviLatLng mStart, NaviLatLng mEnd) {
        List<NaviLatLng> maNaviLocationList = new ArrayList<NaviLatLng>();
        maNaviLocationList.add(mStart);
        List<NaviLatLng> maNaviEndList = new ArrayList<NaviLatLng>();
        maNaviEndList.add(mEnd);
        
        List<NaviLatLng> wayPointList = new ArrayList<NaviLatLng>();
        wayPointList.add(mStart);
        if (!mNavController.calculateDriveRoute(maNaviLocationList, maNaviEndList, wayPointList)){
          Toast.makeText(getApplicationContext(), "路径计算失败，请检查网络或输入参数", Toast.LENGTH_SHORT).show();
        }
	}
}
