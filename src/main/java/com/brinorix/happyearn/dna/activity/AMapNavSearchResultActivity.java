/*
 * Shows a list of place search results, passed in by Intent, as numbered markers on an AMap map,
 * with one result selected at a time and a separate marker for the device's own position. onCreate
 * builds the markers and wires the listeners. The marker-click handler and the previous/next
 * buttons move the selection, and each change goes through showAddressDetail to fill the bottom
 * panel. A location client and the accelerometer plus magnetometer move and rotate the position
 * marker. The route button hands start and end points to the shared NavController, whose success
 * callback opens the navigation screen. Marker index 0 is the position marker and marker index k
 * is result k-1, so mCurrPoiItem is 1-based throughout.
 */
package com.brinorix.happyearn.dna.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.dna.info.NavAddress;
import com.brinorix.happyearn.dna.util.DBManager;
import com.brinorix.happyearn.dna.util.NavController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AMapNavSearchResultActivity extends Activity 
{
	private AMapLocationClient mMapLocationClient;
	private AMapPoiResultOnClickListener mAMapPoiResultOnClickListener;
	private ImageView iv_poiresult_back;
	private EditText et_poiresult_search;
	private TextView tv_poiresult_list;
	private ImageView iv_poiresult_traffic;
	private ImageView iv_poiresult_getPeopleLocation;
	private ImageView iv_poiresult_zoomIn;
	private ImageView iv_poiresult_zoomOut;
	private ImageButton ib_poiresult_prev;
	private ImageButton ib_poiresult_next;
	private TextView tv_poiresult_addrname;
	private TextView tv_poiresult_addrdetail;
	private TextView tv_poiresult_addrdistance;
	private LinearLayout ll_poiresult_collect;
	private ImageView iv_poiresult_cllecticon;
	private TextView tv_poiresult_cllectdescr;
	private LinearLayout ll_poiresult_tonavi;
	private MapView mv_poiresult_map;
	private AMap mMap;
	private Marker mPeopleMarker;
	private Circle mPeopleCircle;
	/**
	 * Options used to create all markers in one call: entry 0 is the position marker and entries 1
	 * to n are the results in list order.
	 */
	private ArrayList<MarkerOptions> mPoiMarkerOptionsList;
	/**
	 * Markers returned for mPoiMarkerOptionsList and indexed the same way, so
	 * mPoiMarkerList.get(mCurrPoiItem) is the selected result's marker.
	 */
	private ArrayList<Marker> mPoiMarkerList;
	/**
	 * 1-based number of the selected result, from 1 to mPoiItemTotal. The result itself is
	 * mPoiItemList.get(mCurrPoiItem-1) and its marker is mPoiMarkerList.get(mCurrPoiItem).
	 */
	private int mCurrPoiItem;
	/**
	 * Count of results, set once in onCreate. It bounds the next button and decides when that
	 * button is hidden.
	 */
	private int mPoiItemTotal;
	private ArrayList<PoiItem> mPoiItemList;
	private String mSearchName = "";
	/**
	 * Last zoom level reported by the camera listener. It is reused whenever the camera is
	 * re-centred, so re-centring keeps the user's zoom.
	 */
	private float currZoom = 0f;
	private boolean mIsFirstLocation = true;
	/**
	 * Latest successful fix; null means there is no start point for routing. Being static, a value
	 * stored by an earlier instance stays in place, so showAddressDetail in onCreate can already
	 * show a distance before this instance's first fix.
	 */
	public static AMapLocation mPreAmapLoc;
	private SensorManager mSensorManager;
	private Sensor mAccSensor;
	private Sensor mMagSensor;
	/**
	 * Position of the latest fix. It stays null until the first fix, and both the locate button
	 * and the drag check test it.
	 */
	private LatLng peoplePosition;
	private MySensorEventListener mMySensorEventListener;
	private NavController mNavController;
	private MyAMapNaviListener mMyAMapNaviListener;

	
	/**
	 * Reads the search name and result list from the Intent and binds the clickable views to one
	 * shared click listener. Only when the list is non-empty does it build the markers and select
	 * result 1; a null or empty list shows an error and finishes. The location client and sensors
	 * are started last because their callbacks write to mPeopleMarker and mPeopleCircle, which
	 * exist only once the markers are built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amappoisearchdisplay_activity);
		mSearchName = getIntent().getStringExtra("SearchName");
		mPoiItemList = (ArrayList<PoiItem>) getIntent().getSerializableExtra("PoiItemList");
		mAMapPoiResultOnClickListener = new AMapPoiResultOnClickListener();
		iv_poiresult_back = (ImageView) this.findViewById(R.id.iv_poiresult_back);
		iv_poiresult_back.setOnClickListener(mAMapPoiResultOnClickListener);
		et_poiresult_search = (EditText) this.findViewById(R.id.et_poiresult_search);
		et_poiresult_search.setOnClickListener(mAMapPoiResultOnClickListener);
		tv_poiresult_list = (TextView) this.findViewById(R.id.tv_poiresult_list);
		tv_poiresult_list.setOnClickListener(mAMapPoiResultOnClickListener);
		iv_poiresult_traffic = (ImageView) this.findViewById(R.id.iv_poiresult_traffic);
		iv_poiresult_traffic.setOnClickListener(mAMapPoiResultOnClickListener);
		iv_poiresult_getPeopleLocation = (ImageView) this.findViewById(R.id.iv_poiresult_getPeopleLocation);
		iv_poiresult_getPeopleLocation.setOnClickListener(mAMapPoiResultOnClickListener);
		iv_poiresult_zoomIn = (ImageView) this.findViewById(R.id.iv_poiresult_zoomIn);
		iv_poiresult_zoomIn.setOnClickListener(mAMapPoiResultOnClickListener);
		iv_poiresult_zoomOut = (ImageView) this.findViewById(R.id.iv_poiresult_zoomOut);
		iv_poiresult_zoomOut.setOnClickListener(mAMapPoiResultOnClickListener);
		ib_poiresult_prev = (ImageButton) this.findViewById(R.id.ib_poiresult_prev);
		ib_poiresult_prev.setOnClickListener(mAMapPoiResultOnClickListener);
		ib_poiresult_prev.setVisibility(View.INVISIBLE);
		ib_poiresult_next = (ImageButton) this.findViewById(R.id.ib_poiresult_next);
		ib_poiresult_next.setOnClickListener(mAMapPoiResultOnClickListener);
		tv_poiresult_addrname = (TextView) this.findViewById(R.id.tv_poiresult_addrname);
		tv_poiresult_addrdistance = (TextView) this.findViewById(R.id.tv_poiresult_addrdistance);
		tv_poiresult_addrdetail = (TextView) this.findViewById(R.id.tv_poiresult_addrdetail);
		ll_poiresult_collect = (LinearLayout) this.findViewById(R.id.ll_poiresult_collect);
		ll_poiresult_collect.setOnClickListener(mAMapPoiResultOnClickListener);
		iv_poiresult_cllecticon = (ImageView) this.findViewById(R.id.iv_poiresult_cllecticon);
		tv_poiresult_cllectdescr = (TextView) this.findViewById(R.id.tv_poiresult_cllectdescr);
		ll_poiresult_tonavi = (LinearLayout) this.findViewById(R.id.ll_poiresult_tonavi);
		ll_poiresult_tonavi.setOnClickListener(mAMapPoiResultOnClickListener);
		mv_poiresult_map = (MapView) this.findViewById(R.id.mv_poiresult_map);
		// MapView must receive onCreate with the saved state before getMap is used. The lifecycle
		// methods below forward onResume, onPause, onDestroy and onSaveInstanceState to it.
		mv_poiresult_map.onCreate(savedInstanceState);
		mMap = mv_poiresult_map.getMap();
		// The map's own location layer is turned off just below, so this source stays idle; the
		// position is drawn with a custom marker instead.
		mMap.setLocationSource(new MyMapLocationSource());
		mMap.setOnMapTouchListener(new MyMapTouchListener());//触摸地图监听
		mMap.setOnCameraChangeListener(new MyMapCameraChangeListener());//地图状态监听
		mMap.setMyLocationEnabled(false);//不显示定位层
		mMap.getUiSettings().setCompassEnabled(true);//指南针
		mMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏默认定位按钮
		mMap.getUiSettings().setZoomControlsEnabled(false);//禁用默认缩放控件
		CameraUpdateFactory.zoomBy(15);
		CameraUpdateFactory.zoomTo(15);
		// Starts at zoom 15 and records it in currZoom, because the camera listener has not
		// reported a level yet.
		mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		currZoom = 15;
		// Options for the position marker, anchored at its centre so that rotation turns it about
		// its middle. It must be first in the list so that it becomes marker 0.
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f,0.5f).icon(BitmapDescriptorFactory.fromBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.people))).draggable(true);
		mPoiMarkerOptionsList = new ArrayList<MarkerOptions>();
		mPoiMarkerOptionsList.add(markerOptions);
		// Navigation and markers are set up only when there is at least one result. Every later
		// handler assumes mPoiItemList has an element at mCurrPoiItem-1.
		if(mPoiItemList != null && mPoiItemList.size() > 0)
		{
			// The shared controller gets this activity's listener, so route results reach this
			// screen until onDestroy removes the listener.
			mNavController = NavController.getInstance(this.getApplicationContext());
			mNavController.init();
			mMyAMapNaviListener = new MyAMapNaviListener();
			mNavController.addAMapNaviListener(mMyAMapNaviListener);
			mPoiItemTotal = mPoiItemList.size();
			// With a single result there is no next one, and prev is already hidden, so both
			// arrows disappear.
			if(mPoiItemTotal == 1)
			{
				ib_poiresult_next.setVisibility(View.INVISIBLE);
			}
			// Clears the map before the accuracy circle and the result markers are added below.
			mMap.clear();
			// Circle showing the fix accuracy. It has no centre or radius until the first
			// successful fix sets them.
			mPeopleCircle = mMap.addCircle(new CircleOptions()
	        .strokeColor(Color.argb(80, 100, 149, 237))
	        .fillColor(Color.argb(50, 100, 149, 237))
	        .strokeWidth(1));
			// Result 0 is preselected, so the camera starts over it.
			PoiItem item = mPoiItemList.get(0);
			LatLonPoint point = item.getLatLonPoint();
			LatLng target = new LatLng(point.getLatitude(),
					 point.getLongitude(), true);
			mMap.moveCamera(CameraUpdateFactory
            .changeLatLng(target));
			for(int i = 0; i < mPoiItemList.size(); i++)
			{
				LatLonPoint llp = mPoiItemList.get(i).getLatLonPoint();
				LatLng ll = new LatLng(llp.getLatitude(),llp.getLongitude(),true);
				MarkerOptions options = new MarkerOptions();
				// Each result marker has its 1-based number drawn on its icon: the selected one in
				// red at text size 50, the others in green at 35. For i = 0 the label is 1.
				if(i == 0)
				{
					Bitmap clickBitmap = createBitmap("ic_click",i+1,"red",50);
					options.position(ll).icon(BitmapDescriptorFactory.fromBitmap(clickBitmap));
				}
				else
				{
					Bitmap unClickBitmap = createBitmap("ic_unclick",i+1,"green2",35);
					options.position(ll).icon(BitmapDescriptorFactory.fromBitmap(unClickBitmap));
				}
				mPoiMarkerOptionsList.add(options);
			}
			// The code relies on the returned markers following the options order, so get(0) is
			// the position marker and get(k) is the marker for result k.
			mPoiMarkerList = mMap.addMarkers(mPoiMarkerOptionsList, false);
			mPeopleMarker = mPoiMarkerList.get(0);
			// Result 1 is the initial selection. Its marker is raised above any overlapping
			// markers, and mCurrPoiItem is set before showAddressDetail because that method prints
			// the number.
			mPoiMarkerList.get(1).setToTop();
			mCurrPoiItem = 1;
			showAddressDetail(item);
			int i=0;
			// Tags each marker with its list index, 0 for the position marker, so the click
			// handler can map a tapped marker back to a result.
			for(Marker marker:mPoiMarkerList)
			{
				marker.setObject(i++);
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
			// finish() does not end onCreate, so it returns here: without results there is no
			// position marker for the location and sensor listeners below.
			this.finish();
			return;
		}
		// Marker taps change the selection. Returning true marks every tap as handled, including a
		// tap on the position marker, which changes nothing.
		mMap.setOnMarkerClickListener(new OnMarkerClickListener() 
	    {
	      @Override
	      public boolean onMarkerClick(Marker marker) 
	      {
	    	  int newPoiItemIndex = (int)marker.getObject();
	    	  //索引0是当前位置标记，不对应任何搜索结果
	    	  if(newPoiItemIndex < 1)
	    	  {
	    		  return true;
	    	  }
	    	  // Redraws the old selection green with its number before the new one turns red.
	    	  // Moving from 2 to 4, for example, redraws marker 2 green and marker 4 red.
	    	  Bitmap unClickBitmap = createBitmap("ic_unclick",mCurrPoiItem,"green2",35);
	    	  (mPoiMarkerList.get(mCurrPoiItem)).setIcon(BitmapDescriptorFactory.fromBitmap(unClickBitmap));
	    	  mCurrPoiItem = newPoiItemIndex;
	    	  Bitmap clickBitmap = createBitmap("ic_click",newPoiItemIndex,"red",50);
	    	  (mPoiMarkerList.get(newPoiItemIndex)).setIcon(BitmapDescriptorFactory.fromBitmap(clickBitmap));
	    	  mPoiMarkerList.get(newPoiItemIndex).setToTop();
	    	  // Marker index k stands for result k-1 in mPoiItemList.
	    	  PoiItem item = mPoiItemList.get(newPoiItemIndex-1);
			  LatLng target = new LatLng(item.getLatLonPoint().getLatitude(),
					 item.getLatLonPoint().getLongitude(), true);
			  mMap.moveCamera(CameraUpdateFactory
	            .changeLatLng(target));
	          showAddressDetail(mPoiItemList.get(newPoiItemIndex-1));
	          // Arrow visibility follows the new position: next hides at the last result and prev
	          // at the first. With 3 results, tapping marker 3 hides next and shows prev.
	          if(mCurrPoiItem == mPoiItemTotal)
	    	  {
	    		  ib_poiresult_next.setVisibility(View.INVISIBLE);
	    	  }
	    	  else
	    	  {
	    		  ib_poiresult_next.setVisibility(View.VISIBLE);
	    	  }
	          if(mCurrPoiItem == 1)
	    	  {
	    		  ib_poiresult_prev.setVisibility(View.INVISIBLE);
	    	  }
	    	  else
	    	  {
	    		  ib_poiresult_prev.setVisibility(View.VISIBLE);
	    	  }
	    	  return true;
	      }
	    });
		// Location updates start here, every 3000 ms in high-accuracy mode, and stop in onDestroy.
		// The fixes arrive in MyMapLocationListener.
		mMapLocationClient = new AMapLocationClient(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setInterval(3000);
		mMapLocationClient.setLocationOption(option);
		mMapLocationClient.setLocationListener(new MyMapLocationListener());
		mMapLocationClient.startLocation();
		// Both sensors feed one listener at game rate. That listener needs a reading from each
		// sensor before it can compute a heading for the position marker.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mMySensorEventListener = new MySensorEventListener();
		mSensorManager.registerListener(mMySensorEventListener, mAccSensor,
		                                SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(mMySensorEventListener, mMagSensor,
		                                SensorManager.SENSOR_DELAY_GAME);
	}
	
	/**
	 * Fills the bottom panel for the given result: numbered title, straight-line distance from
	 * mPreAmapLoc, address snippet and saved state. Callers set mCurrPoiItem first because the
	 * title is prefixed with it, for example "2. " followed by the title.
	 */
	private void showAddressDetail(PoiItem poiItem)
	{
		tv_poiresult_addrname.setText(mCurrPoiItem+". "+poiItem.getTitle());
		if(mPreAmapLoc != null)
		{
			LatLonPoint point = poiItem.getLatLonPoint();
			LatLng target1 = new LatLng(mPreAmapLoc.getLatitude(),
					 	mPreAmapLoc.getLongitude(), true);
			LatLng target2 = new LatLng(point.getLatitude(),
					 		point.getLongitude(), true);
			float distence = AMapUtils.calculateLineDistance(target1, target2);
			// calculateLineDistance returns metres, so 1234.5 m gives "1.23km" and 500 m gives
			// "0.50km".
			DecimalFormat df = new DecimalFormat("#######0.00"); 
			tv_poiresult_addrdistance.setText(df.format(distence/1000f)+"km");
		}
		else
		{
			// No distance until a fix arrives. The first fix fills it in MyMapLocationListener.
			tv_poiresult_addrdistance.setText("");
		}
		tv_poiresult_addrdetail.setText(poiItem.getSnippet());
		NavAddress navaddress = new NavAddress();
    	// The lookup address is built exactly as tryCollect builds it, so both query the database
    	// with the same values. A 12-character title becomes its first 10 characters followed by
    	// "...".
    	if(poiItem.getTitle().length() > 10)
    	{
    		navaddress.setTitle(poiItem.getTitle().substring(0, 10)+"...");
    	}
    	else
    	{
    		navaddress.setTitle(poiItem.getTitle());
    	}
    	navaddress.setAddress(poiItem.getSnippet());
    	navaddress.setLongitude(poiItem.getLatLonPoint().getLongitude());
    	navaddress.setLatitude(poiItem.getLatLonPoint().getLatitude());
    	// The icon and label offer the action that is available: save when the result is not yet
    	// saved, cancel when it is.
    	boolean isCollected = DBManager.getInstance().isHasCollect(navaddress);
		if(!isCollected)
    	{
			iv_poiresult_cllecticon.setImageResource(R.drawable.cyx_ic_uncollect);
			tv_poiresult_cllectdescr.setText(R.string.collect_address);
    	}
    	else
    	{
    		iv_poiresult_cllecticon.setImageResource(R.drawable.cyx_ic_collect);
    		tv_poiresult_cllectdescr.setText(R.string.collect_cancel);
    	}
	}
	
	@Override
    protected void onResume() 
	{
        super.onResume();
        mv_poiresult_map.onResume();
    }
 
    @Override
    protected void onPause() 
    {
        super.onPause();
        mv_poiresult_map.onPause();
    }
 
    /**
     * Releases the location client and nulls it, then the map view, sensors and navigation
     * listener. The null checks cover onCreate having returned early.
     */
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        if(mMapLocationClient != null)
        {
        	mMapLocationClient.stopLocation();
        	mMapLocationClient.onDestroy();
        	mMapLocationClient = null;
        }
        mv_poiresult_map.onDestroy();
        // The sensors are registered in onCreate and removed only here, so they keep reporting
        // while the activity is paused. Without results onCreate registered none.
        if(mSensorManager != null)
        {
        	mSensorManager.unregisterListener(mMySensorEventListener,mAccSensor);
        	mSensorManager.unregisterListener(mMySensorEventListener,mMagSensor);
        }
        // Only this activity's listener is taken off the shared controller; nothing here shuts the
        // controller down.
        if(mNavController != null)
        {
        	mNavController.removeAMapNaviListener(mMyAMapNaviListener);
        }
    }
 
    /**
     * Back finishes this screen directly.
     */
    @Override
    public void onBackPressed()
    {
    	this.finish();
    }
    
    /**
     * Forwards to the map view so it can store its own state in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	mv_poiresult_map.onSaveInstanceState(outState);
    	super.onSaveInstanceState(outState);
    }
	
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	class AMapPoiResultOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			switch(view.getId())
			{
				case R.id.iv_poiresult_back:
					AMapNavSearchResultActivity.this.finish();
					break;
				// Tapping the search field opens a new search screen and finishes this one, so
				// going back from there does not return to these results.
				case R.id.et_poiresult_search:
					Intent intentSearch = new Intent(AMapNavSearchResultActivity.this,AMapNavSearchActivity.class);
		        	AMapNavSearchResultActivity.this.startActivity(intentSearch);
					AMapNavSearchResultActivity.this.finish();
					break;
				// The list screen receives only the search name, not the result list.
				case R.id.tv_poiresult_list:
					Intent intent = new Intent(AMapNavSearchResultActivity.this,AMapNavSearchListActivity.class);
					intent.putExtra("SearchName", mSearchName);
					AMapNavSearchResultActivity.this.startActivity(intent);
					break;
				// Toggles the live traffic layer and swaps the button icon to match. The current
				// state is read from the map, not stored in this class.
				case R.id.iv_poiresult_traffic:
					if(mMap.isTrafficEnabled())
					{
						mMap.setTrafficEnabled(false);// 关闭实时交通
						iv_poiresult_traffic.setImageResource(R.drawable.ic_lukuang);
						Toast.makeText(AMapNavSearchResultActivity.this.getApplicationContext(), "关闭实时路况", Toast.LENGTH_SHORT).show();
					}
					else
					{
						mMap.setTrafficEnabled(true);// 打开实时交通
						iv_poiresult_traffic.setImageResource(R.drawable.ic_lukuang_press);
						Toast.makeText(AMapNavSearchResultActivity.this.getApplicationContext(), "开启实时路况", Toast.LENGTH_SHORT).show();
					}
					break;
				// Shows the button as pressed; the touch listener releases it once the map is
				// dragged away. Without a fix the camera does not move.
				case R.id.iv_poiresult_getPeopleLocation:
					iv_poiresult_getPeopleLocation.setImageResource(R.drawable.ic_people_location_press);
					if(peoplePosition != null)
					{
						  mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(peoplePosition,currZoom,0,0)),220,
			    		          null);
					}
					break;
				// The zoom buttons animate one level over 220 ms. The camera listener then updates
				// currZoom and the button icons.
				case R.id.iv_poiresult_zoomIn:
		    		  mMap.animateCamera(CameraUpdateFactory.zoomIn(),220,null);
		    		  CameraUpdateFactory.zoomBy(3);
					break;
				case R.id.iv_poiresult_zoomOut:
		    		  mMap.animateCamera(CameraUpdateFactory.zoomOut(),220,null);
		    		  CameraUpdateFactory.zoomBy(3);
					break;
				case R.id.ib_poiresult_prev:
					// Steps back only from result 2 or above. From 3, marker 3 turns green, marker
					// 2 turns red, and mPoiItemList index 1 is shown.
					if(mCurrPoiItem > 1 && mCurrPoiItem <= mPoiItemTotal)
			    	  {
			    		 Bitmap unClickBitmap = createBitmap("ic_unclick",mCurrPoiItem,"green2",35);
				    	 (mPoiMarkerList.get(mCurrPoiItem)).setIcon(BitmapDescriptorFactory.fromBitmap(unClickBitmap));
			    		 mCurrPoiItem = mCurrPoiItem-1;
			    		 Bitmap clickBitmap = createBitmap("ic_click",mCurrPoiItem,"red",50);
			    		 (mPoiMarkerList.get(mCurrPoiItem)).setIcon(BitmapDescriptorFactory.fromBitmap(clickBitmap));
			    		 mPoiMarkerList.get(mCurrPoiItem).setToTop();
			    		 PoiItem item = mPoiItemList.get(mCurrPoiItem-1);
				    	 LatLng target = new LatLng(item.getLatLonPoint().getLatitude(),
				    						 item.getLatLonPoint().getLongitude(), true);
				    	 mMap.moveCamera(CameraUpdateFactory
				    			 .changeLatLng(target));
				         showAddressDetail(mPoiItemList.get(mCurrPoiItem-1));
			    		 if(mCurrPoiItem == mPoiItemTotal)
			    		 {
			    			 ib_poiresult_next.setVisibility(View.INVISIBLE);
			    		 }
			    		 else
			    		 {
			    			 ib_poiresult_next.setVisibility(View.VISIBLE);
			    		 }
			    		 if(mCurrPoiItem == 1)
			    		 {
			    			 ib_poiresult_prev.setVisibility(View.INVISIBLE);
			    		 }
			    		 else
			    		 {
			    			 ib_poiresult_prev.setVisibility(View.VISIBLE);
			    		 }
			    	  }
					break;
				case R.id.ib_poiresult_next:
					// Steps forward only while below the last result, so at mPoiItemTotal this
					// does nothing.
					if(mCurrPoiItem >= 1 && mCurrPoiItem < mPoiItemTotal)
			    	  {
				    	  Bitmap unClickBitmap = createBitmap("ic_unclick",mCurrPoiItem,"green2",35);
			    		  (mPoiMarkerList.get(mCurrPoiItem)).setIcon(BitmapDescriptorFactory.fromBitmap(unClickBitmap));
			    		  mCurrPoiItem = mCurrPoiItem+1;
			    		  Bitmap clickBitmap = createBitmap("ic_click",mCurrPoiItem,"red",50);
			    		  (mPoiMarkerList.get(mCurrPoiItem)).setIcon(BitmapDescriptorFactory.fromBitmap(clickBitmap));
			    		  mPoiMarkerList.get(mCurrPoiItem).setToTop();
			    		  PoiItem item = mPoiItemList.get(mCurrPoiItem-1);
				    	  LatLng target = new LatLng(item.getLatLonPoint().getLatitude(),
								 		     item.getLatLonPoint().getLongitude(), true);
				    	  mMap.moveCamera(CameraUpdateFactory
	    			      .changeLatLng(target));
				          showAddressDetail(mPoiItemList.get(mCurrPoiItem-1));
				          if(mCurrPoiItem == mPoiItemTotal)
			    		  {
			    			  ib_poiresult_next.setVisibility(View.INVISIBLE);
			    		  }
			    		  else
			    		  {
			    			  ib_poiresult_next.setVisibility(View.VISIBLE);
			    		  }
			    		  if(mCurrPoiItem == 1)
			    		  {
			    			  ib_poiresult_prev.setVisibility(View.INVISIBLE);
			    		  }
			    		  else
			    		  {
			    			  ib_poiresult_prev.setVisibility(View.VISIBLE);
			    		  }
			    	  }
					break;
				case R.id.ll_poiresult_collect:
					tryCollect();
					break;
				case R.id.ll_poiresult_tonavi:
					//尚未定位成功时没有起点
					if(mPreAmapLoc == null)
					{
						break;
					}
					// The start is the latest fix and the end is the selected result. The route is
					// computed asynchronously and its outcome arrives in MyAMapNaviListener.
					NaviLatLng startNaviLatLng = new NaviLatLng(mPreAmapLoc.getLatitude(),mPreAmapLoc.getLongitude());
					PoiItem item = mPoiItemList.get(mCurrPoiItem-1);
					NaviLatLng endNaviLatLng = new NaviLatLng(item.getLatLonPoint().getLatitude(),item.getLatLonPoint().getLongitude());
					calculateRoute(startNaviLatLng, endNaviLatLng);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 路径规划
	 * @param startnavilatlng
	 * @param destinationlatlng
	 */
	private void calculateRoute(NaviLatLng startnavilatlng,NaviLatLng destinationlatlng)
	{
		// Wraps the points in the single-element lists the controller expects. A false return is
		// reported at once; an asynchronous failure shows the same text from
		// onCalculateRouteFailure.
		List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
		startList.add(startnavilatlng);
		List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
		endList.add(destinationlatlng);
		List<NaviLatLng> wayList = new ArrayList<NaviLatLng>();
		wayList.add(startnavilatlng);
		if(!mNavController.calculateDriveRoute(startList,endList,wayList))
		{
			Toast.makeText(AMapNavSearchResultActivity.this.getApplicationContext(), "路径规划出错，请检查网络或输入参数", Toast.LENGTH_SHORT).show();
		}
	}
	
	class MyMapLocationSource implements LocationSource//用来对接高德sdk，实际没有用途
	{
		@Override
		public void activate(OnLocationChangedListener arg0) 
		{
			
		}
		@Override
		public void deactivate() 
		{
			
		}
	}
	
	/**
	 * Receives a fix on each interval. Only error code 0 counts; any other code leaves the markers
	 * and mPreAmapLoc unchanged.
	 */
	class MyMapLocationListener implements AMapLocationListener //定位监听
	{
		@Override
		public void onLocationChanged(AMapLocation location)
		{
			if(location != null)
			{
				if(location.getErrorCode() == 0)
				{
					//定位成功回调信息
					mPreAmapLoc = location;
					peoplePosition = new LatLng(location.getLatitude(), location.getLongitude());
					// The position marker and accuracy circle follow each fix. The bearing becomes
					// a marker angle of -bearing + 90, so bearing 0 gives 90 and bearing 90 gives
					// 0, the same form the sensor listener uses.
					mPeopleMarker.setPosition(peoplePosition);
					mPeopleMarker.setRotateAngle(-location.getBearing()+90);
					mPeopleCircle.setCenter(new LatLng(location.getLatitude(), location.getLongitude()));  
					// The radius is the fix accuracy, so a less precise fix draws a larger circle.
					mPeopleCircle.setRadius(location.getAccuracy()); 
					// Only the first fix of this instance re-centres the camera on result 1 at the
					// current zoom and fills in the distance that showAddressDetail left empty.
					if(mIsFirstLocation)
					{
						PoiItem item = mPoiItemList.get(0);
						LatLonPoint point = item.getLatLonPoint();
						LatLng target = new LatLng(point.getLatitude(),
							 point.getLongitude(), true);
						mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target,currZoom,0,0)),220,
			    		          null);
						mIsFirstLocation = false;
						if(mPreAmapLoc != null)
						{
							// The distance is to the result selected now, which may not be the first.
							LatLonPoint selected = mPoiItemList.get(mCurrPoiItem-1).getLatLonPoint();
							LatLng target1 = new LatLng(mPreAmapLoc.getLatitude(),
									 	mPreAmapLoc.getLongitude(), true);
							LatLng target2 = new LatLng(selected.getLatitude(),
									 		selected.getLongitude(), true);
							float distence = AMapUtils.calculateLineDistance(target1, target2);
							DecimalFormat df = new DecimalFormat("#######0.00"); 
							tv_poiresult_addrdistance.setText(df.format(distence/1000f)+"km");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Keeps currZoom and the zoom-button icons in step with the camera. At the maximum level the
	 * zoom-in button gets its plain icon, at the minimum the zoom-out button does, and otherwise
	 * both show the pressed icons.
	 */
	class MyMapCameraChangeListener implements OnCameraChangeListener //地图状态监听
	{
		@Override
		public void onCameraChange(CameraPosition position) 
		{
			if(position.zoom == mMap.getMaxZoomLevel())
			{
				iv_poiresult_zoomIn.setImageResource(R.drawable.ic_zoomin);
			}
			else
			{
				iv_poiresult_zoomIn.setImageResource(R.drawable.ic_zoomin_press);
			}
			if(position.zoom == mMap.getMinZoomLevel())
			{
				iv_poiresult_zoomOut.setImageResource(R.drawable.ic_zoomout);
			}
			else
			{
				iv_poiresult_zoomOut.setImageResource(R.drawable.ic_zoomout_press);
			}
			currZoom = position.zoom;
		}

		@Override
		public void onCameraChangeFinish(CameraPosition arg0) 
		{
			
		}
	}
	
	/**
	 * Tracks whether the view still sits on the user's position so the locate button can reflect
	 * it.
	 */
	class MyMapTouchListener implements OnMapTouchListener //地图触摸监听
	{
		@Override
		public void onTouch(MotionEvent event) 
		{
			// The button state is refreshed only while dragging.
			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(peoplePosition != null)
				{
					// Compares the camera centre, not the touch point, with the last fix.
					LatLng movedCenter = mMap.getCameraPosition().target;
					double curPoitionLat = Math.abs(movedCenter.latitude - peoplePosition.latitude);
					double curPoitionLon = Math.abs(movedCenter.longitude - peoplePosition.longitude);
					// Latitude or longitude differing by at least 0.00001 degrees gives the
					// unpressed icon, so a drag along one axis only releases it too.
					if((curPoitionLat >= 0.00001) || (curPoitionLon >= 0.00001))
					{
						iv_poiresult_getPeopleLocation.setImageResource(R.drawable.ic_people_location);
					}
					else
					{
						iv_poiresult_getPeopleLocation.setImageResource(R.drawable.ic_people_location_press);
					}
				}
			}
		}
	}

	/**
	 * Turns accelerometer and magnetometer readings into a compass heading for the position
	 * marker.
	 */
	private class MySensorEventListener implements SensorEventListener 
	{
		/**
		 * Latest reading of each sensor, stored as a copy because the system may reuse the event's
		 * array.
		 */
		private float[] accValues = new float[3];
		private float[] magValues = new float[3];
		/**
		 * r receives the 3x3 rotation matrix; values receives the orientation, whose element 0 is
		 * the azimuth in radians.
		 */
		private float[] r = new float[9];
		private float[] values = new float[3];
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			    accValues = event.values.clone();//加速度赋值
			else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
			    magValues = event.values.clone();//地磁赋值
			
			// Needs both accelerometer and magnetic readings. Until a sensor has reported, its
			// array is still zeros and no heading is taken.
			if(!SensorManager.getRotationMatrix(r, null, accValues , magValues))
			{
				return;
			}
			SensorManager.getOrientation(r, values);

			// The azimuth is converted to degrees and applied as -degrees + 90, so facing east (90
			// degrees) gives 0. Sensor events arrive more often than fixes, so this angle usually
			// replaces the one set from the fix bearing.
			mPeopleMarker.setRotateAngle(-(float) Math.toDegrees(values[0])+90);//弧度转角度
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
			
		}
	}
	
	/**
	 * Toggles the saved state of the selected result. It removes the result if the database
	 * reports it saved; otherwise it adds it and updates the panel only when the add returns true.
	 */
	private void tryCollect()
	{
		// mCurrPoiItem is 1-based, so this is the selected result.
		PoiItem item = mPoiItemList.get(mCurrPoiItem-1);
		if(item == null)
		{
			return;
		}
		NavAddress navaddress = new NavAddress();
    	// Uses the same truncation as showAddressDetail so the stored entry matches later lookups.
    	if(item.getTitle().length() > 10)
    	{
    		navaddress.setTitle(item.getTitle().substring(0, 10)+"...");
    	}
    	else
    	{
    		navaddress.setTitle(item.getTitle());
    	}
    	navaddress.setAddress(item.getSnippet());
    	navaddress.setLongitude(item.getLatLonPoint().getLongitude());
    	navaddress.setLatitude(item.getLatLonPoint().getLatitude());
		boolean isHasCollected = DBManager.getInstance().isHasCollect(navaddress);
		if(isHasCollected)
		{
			DBManager.getInstance().removeCollect(navaddress);
			iv_poiresult_cllecticon.setImageResource(R.drawable.cyx_ic_uncollect);
			tv_poiresult_cllectdescr.setText(R.string.collect_address);
			Toast.makeText(AMapNavSearchResultActivity.this,"已取消收藏",Toast.LENGTH_LONG).show();
		}
		else
		{
			boolean result = DBManager.getInstance().addCollect(navaddress);
			if(result)
			{
				iv_poiresult_cllecticon.setImageResource(R.drawable.cyx_ic_collect);
				tv_poiresult_cllectdescr.setText(R.string.collect_cancel);
				Toast.makeText(AMapNavSearchResultActivity.this,"收藏成功",Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(AMapNavSearchResultActivity.this,"收藏失败",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Resolves a resource id by name through reflection on the app's R class: it finds the nested
	 * class whose name after '$' equals className, then reads its static int field called name. It
	 * returns 0 when the class or field is missing or reflection fails, since each caught
	 * exception is only printed.
	 */
	private int getIdByName(Context context, String className, String name) 
	{        
	    String packageName = context.getPackageName();
	    Class r = null;        
	    int id = 0;        
	    try 
	    {            
	    	r = Class.forName(packageName + ".R");            
	    	Class[] classes = r.getClasses();            
	    	Class desireClass = null;            
	    	for (int i = 0; i < classes.length; ++i)
	    	{                
	    		// The binary name of a nested class ends in R$drawable, for example, so element 1
	    		// after splitting at '$' is the nested class's simple name.
	    		if (classes[i].getName().split("\\$")[1].equals(className))
	    		{                    
	    			desireClass = classes[i];                    
	    			break;                
	    		}            
	    	}            
	    	if (desireClass != null)                
	    		id = desireClass.getField(name).getInt(desireClass);         
	    } 
	    catch (ClassNotFoundException e)
	    {            
	    	e.printStackTrace();        
	    } 
	    catch (IllegalArgumentException e) 
	    {           
	    	e.printStackTrace();        
	    } 
	    catch (SecurityException e) 
	    {            
	    	e.printStackTrace();        
	    } 
	    catch (IllegalAccessException e)
	    {	    	
	    	e.printStackTrace();
	    } 
	    catch (NoSuchFieldException e) 
	    {            
	    	e.printStackTrace();        
	    }        
	    return id;    
	}
	
	/**
	 * Draws numIndex centred on an image looked up by name and returns the new bitmap, which is
	 * used as a result marker icon. The image and the text colour are both resolved through
	 * getIdByName.
	 */
	private Bitmap createBitmap(String pressImg,int numIndex,String textColor,int textSize)
	{
		BitmapDrawable src = (BitmapDrawable)getResources().getDrawable(this.getIdByName(this.getApplicationContext(),"drawable",pressImg));
		int w = src.getBitmap().getWidth();
		int h = src.getBitmap().getHeight();
		// A new ARGB_8888 bitmap of the image's size, so drawing on it leaves the drawable's own
		// bitmap untouched.
		Bitmap newb = Bitmap.createBitmap( w, h, Config.ARGB_8888 );
		Canvas cv = new Canvas( newb );
		Paint paint = new Paint(); 
		paint.setColor(getResources().getColor(this.getIdByName(this.getApplicationContext(),"color",textColor)));
		paint.setTextSize(textSize); 
		paint.setTextAlign(Align.CENTER);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top; 
		// Baseline that centres the text vertically. With h = 60, top = -40 and bottom = 10,
		// fontHeight is 50 and the baseline is 60 - 5 - 10 = 45, so the glyphs span 5 to 55.
		float textBaseY = h - (h - fontHeight) / 2 - fontMetrics.bottom;
		cv.drawBitmap( src.getBitmap(), 0, 0, null ); 
		// Align.CENTER places the text at the middle of the width, and it is then nudged by small
		// fixed offsets.
		cv.drawText(String.valueOf(numIndex), (newb.getWidth() / 2)+2, textBaseY-5, paint);
		cv.save( Canvas.ALL_SAVE_FLAG );  
		cv.restore();
		return newb;
	}
	
	/**
	 * Receives callbacks from the shared NavController. Only route success and route failure act;
	 * the other callbacks are empty.
	 */
	class MyAMapNaviListener implements AMapNaviListener
	{
		@Override
		public void onArriveDestination() 
		{
			
		}

		@Override
		public void onArrivedWayPoint(int arg0) 
		{
			
		}

		@Override
		public void onCalculateRouteFailure(int arg0)
		{
			Toast.makeText(AMapNavSearchResultActivity.this.getApplicationContext(), "路径规划出错，请检查网络或输入参数", Toast.LENGTH_SHORT).show();
		}

		/**
		 * Opens the navigation display. REORDER_TO_FRONT brings an existing instance of that
		 * activity forward instead of starting another.
		 */
		@Override
		public void onCalculateRouteSuccess(int[] arg0) 
		{
			Intent intent = new Intent(AMapNavSearchResultActivity.this,AMapNavDisplayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
		}

		@Override
		public void onEndEmulatorNavi() 
		{
			
		}

		@Override
		public void onGetNavigationText(int arg0, String arg1) 
		{
			
		}

		@Override
		public void onGpsOpenStatus(boolean arg0) 
		{
			
		}

		@Override
		public void onInitNaviFailure() 
		{
			
		}

		@Override
		public void onInitNaviSuccess() 
		{
			
		}

		@Override
		public void onLocationChange(AMapNaviLocation arg0) 
		{
			
		}

		@Override
		public void onNaviInfoUpdate(NaviInfo arg0) 
		{
			
		}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo arg0) 
		{
			
		}

		@Override
		public void onPlayRing(int arg0) 
		{
			
		}

		@Override
		public void onReCalculateRouteForTrafficJam()
		{
			
		}

		@Override
		public void onReCalculateRouteForYaw()
		{
			
		}

		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] arg0) 
		{
			
		}

		@Override
		public void onStartNavi(int arg0)
		{
			
		}

		@Override
		public void onTrafficStatusUpdate()
		{
			
		}

		@Override
		public void hideCross() 
		{
			
		}

		@Override
		public void hideLaneInfo() 
		{
			
		}

		@Override
		public void notifyParallelRoad(int arg0) 
		{
			
		}

		@Override
		public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) 
		{
			
		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) 
		{
			
		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) 
		{
			
		}

		@Override
		public void showCross(AMapNaviCross arg0) 
		{
			
		}

		@Override
		public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2)
		{
			
		}

		@Override
		public void updateAimlessModeCongestionInfo(
				AimLessModeCongestionInfo arg0)
		{
			
		}

		@Override
		public void updateAimlessModeStatistics(AimLessModeStat arg0)
		{
			
		}

		@Override
		public void updateCameraInfo(AMapNaviCameraInfo[] arg0) 
		{
			
		}
	}
}
