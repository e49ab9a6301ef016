/*
 * Shows a driving trip live on a map and records it. onCreate reads the trip extras, sets up daily
 * file logging, the map overlays, a location client, orientation sensors and a repeating recenter
 * timer. The first successful location fix calls startDriving, which registers callbacks on the
 * AutonomousManagement singleton or on GainDriveData depending on autoDriveFlag. Those callbacks
 * append track points to the polyline, move the position marker and drop event markers. The finish
 * callback and the timer talk to the UI only by posting messages to mDNAMessageHandler. Closing
 * goes through a confirm dialog that stops recording, cancels the timer and finishes.
 */
package com.brinorix.happyearn.dna.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.dna.util.DBManager;
import com.brinorix.happyearn.dna.util.NavController;
import com.dorvotro.drive_dna.sdk.AutonomousManagement;
import com.dorvotro.drive_dna.sdk.GainDriveData;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AMapDriveMainActivity extends Activity {
	/**
	 * log4j logger; its output goes to the daily file configured in onCreate through
	 * LogConfigurator.
	 */
	private Logger log = Logger.getLogger(AMapDriveMainActivity.class);

	private MapView mMapView = null;

	private OnMyClickListener mOnClickListener = null;
	private TextView tv_amapdrive_search = null;
	private ImageView iv_amapdrive_traffic = null;
	private ImageView iv_getCarLocation = null;
	private ImageView iv_getPeopleLocation = null;
	private ImageView iv_zoomIn = null;
	private ImageView iv_zoomOut = null;
	private ImageView iv_amapdrive_close = null;

	/**
	 * dnaKey and dnaId come from the intent and are passed to gainDriveDataInit only when
	 * autoDriveFlag is false.
	 */
	private String dnaKey = "";
	private String dnaId = "";
	private boolean autoDriveFlag = false;
	/**
	 * Only read from the intent and written to the log in this class.
	 */
	private boolean savePowerFlag = false;
	/**
	 * Non-null only in non-autonomous mode, from onCreate until the confirm dialog or onDestroy
	 * clears it.
	 */
	private GainDriveData mGainData = null;
	/**
	 * Set to true right after startGainData; it guards stopGainData and the recenter message. In
	 * autonomous mode nothing here sets it, so it stays false.
	 */
	private boolean mDNAWorking = false;
	/**
	 * totalTime and totalMileage are filled by the finish callback before it posts its message;
	 * the handler reads them to choose the toast.
	 */
	private long totalTime = 0;
	private long totalMileage = 0;

	private AMap mMap = null;
	private AMapLocationClient mMapLocationClient = null;//地图定位组件

	private Marker mPeopleMarker = null;//当前位置
	private Circle mPeopleCircle = null;
	private LatLng peoplePosition = null;//当前位置
	/**
	 * Makes the first successful fix recenter the camera and call startDriving exactly once.
	 */
	private boolean isFirstWorking = true;//标记是否第一次定位
	private String currCity = "";//当前所在城市
	/**
	 * Kept in step with the camera by MyMapCameraChangeListener, so every recenter keeps the zoom
	 * the user last chose.
	 */
	private float currZoom = 0;//当前地图缩放级别

	private Polyline mDNALine = null;
	/**
	 * Grows by one point per location callback for the whole trip; each time the whole list is set
	 * on the polyline again.
	 */
	private ArrayList<LatLng> mDNAPointList = new ArrayList<LatLng>();//轨迹点集
	private ArrayList<MarkerOptions> mDNAEventMarkList = new ArrayList<MarkerOptions>();//事件点集
	private BitmapDescriptor mjijiasuEventBitmap = null;
	private BitmapDescriptor mjishacheEventBitmap = null;
	private BitmapDescriptor mjizhuanwanEventBitmap = null;
	private BitmapDescriptor mchaosuEventBitmap = null;
	private BitmapDescriptor mpilaojiashiEventBitmap = null;

	private SensorManager mSensorManager = null; //SensorManager对象引用  
	private MySensorEventListener mMySensorEventListener = null;  
	private Sensor mAccSensor = null; //加速度传感器  
	private Sensor mMagSensor = null; //磁场传感器

	private Timer mTimer = null;
	@SuppressLint("HandlerLeak")
	private Handler mDNAMessageHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			if(msg.arg1 == 20160921){
				// The trip is too short when mileage is under 500 and time is under 60, or when
				// either value is zero or negative. Examples: mileage 300 with time 40 gives the
				// first toast; 800 with 40 gives the second; 800 with 0 gives the first.
				if((totalMileage < 500 && totalTime < 60) || totalMileage <= 0 || totalTime <= 0){
					Toast.makeText(getApplicationContext(), "行程小于500米，小于60秒，无法评分！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "行程已结束，请稍候在行车中查询！", Toast.LENGTH_SHORT).show();
				}
				// The activity closes whichever toast was shown.
				finish();
			}else if(msg.arg1 == 20160928){
				// Recenters only when a position is known and GainDriveData recording is active.
				// It sets the same icons as a tap on the people-location button.
				if(peoplePosition != null && mDNAWorking){
					iv_getPeopleLocation.setImageResource(R.drawable.ic_people_location_press);
					iv_getCarLocation.setImageResource(R.drawable.ic_location);
					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(peoplePosition, currZoom, 0, 0)), 220, null);
				}
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amapdrivemain_activity);

		//初始化日志文件
		String filePath = new StringBuilder()
				.append(Environment.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator)
				.append(getPackageName())
				.append(File.separator)
				.append("log")
				.append(File.separator)
				.toString();
		// Log files go under external storage in <package>/log/, one file per day, for example
		// log-2000-01-31.log from the yyyy-MM-dd pattern.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String fileName = "log-" + dateFormat.format(new Date()) + ".log";
		File logDir = new File(filePath);
		if (!logDir.exists()) {
			// mkdir creates only the final directory of the path.
			logDir.mkdir();
		}
		final LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(filePath + fileName);
		logConfigurator.setRootLevel(Level.ALL);
		logConfigurator.setLevel("org.apache", Level.ALL);
		logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
		// Caps a log file at 1024*1024*2 = 2,097,152 bytes.
		logConfigurator.setMaxFileSize(1024 * 1024 * 2);
		// Flushes each entry to the file as it is written.
		logConfigurator.setImmediateFlush(true);
		logConfigurator.configure();
		
		//输入参数
		Intent getIntent = this.getIntent();
		// getStringExtra returns null for a missing extra. The log line below prints "***" in
		// place of a non-empty key and an empty string otherwise.
		dnaKey = getIntent.getStringExtra("dnaKey");
		dnaId = getIntent.getStringExtra("dnaId");
		autoDriveFlag = getIntent.getBooleanExtra("autoDriveFlag", false);
		savePowerFlag = getIntent.getBooleanExtra("savePowerFlag", false);
		log.info("============================================================");
		//密钥不写入日志
		log.info("init dnaKey=" + (TextUtils.isEmpty(dnaKey) ? "" : "***") + ",dnaId=" + dnaId + ",autoDriveFlag=" + autoDriveFlag + ",savePowerFlag=" + savePowerFlag);

		mOnClickListener = new OnMyClickListener();

		tv_amapdrive_search = (TextView) findViewById(R.id.tv_amapdrive_search);
		tv_amapdrive_search.setOnClickListener(mOnClickListener);

		iv_amapdrive_traffic = (ImageView) findViewById(R.id.iv_amapdrive_traffic);
		iv_amapdrive_traffic.setOnClickListener(mOnClickListener);

		iv_getCarLocation = (ImageView) findViewById(R.id.iv_getCarLocation);
		iv_getCarLocation.setOnClickListener(mOnClickListener);
		
		iv_getPeopleLocation = (ImageView) findViewById(R.id.iv_getPeopleLocation);
		iv_getPeopleLocation.setOnClickListener(mOnClickListener);
		
		iv_amapdrive_close = (ImageView) findViewById(R.id.iv_amapdrive_close);
		iv_amapdrive_close.setOnClickListener(mOnClickListener);
		
		iv_zoomIn = (ImageView) findViewById(R.id.iv_zoomIn);
		iv_zoomIn.setOnClickListener(mOnClickListener);
		
		iv_zoomOut = (ImageView) findViewById(R.id.iv_zoomOut);
		iv_zoomOut.setOnClickListener(mOnClickListener);

		//地图定位控制
		mMapView = (MapView) findViewById(R.id.mv_mapshow);
		// MapView needs its own onCreate with the saved state before getMap is used; the other
		// lifecycle overrides forward the same way.
		mMapView.onCreate(savedInstanceState);

		//初始化状态点位图
		iv_getCarLocation.setVisibility(View.GONE);
		// Drawable ids are looked up by name through getIdByName, which returns 0 when the lookup
		// fails.
		mjijiasuEventBitmap = BitmapDescriptorFactory.fromResource(getIdByName(getApplicationContext(), "drawable", "jijiasu"));
		mjishacheEventBitmap = BitmapDescriptorFactory.fromResource(getIdByName(getApplicationContext(), "drawable", "jishache"));
		mjizhuanwanEventBitmap = BitmapDescriptorFactory.fromResource(getIdByName(getApplicationContext(), "drawable", "jizhuanwan"));
		mchaosuEventBitmap = BitmapDescriptorFactory.fromResource(getIdByName(getApplicationContext(), "drawable", "chaosu"));
		mpilaojiashiEventBitmap = BitmapDescriptorFactory.fromResource(getIdByName(getApplicationContext(), "drawable", "pilaojiashi"));

		//导航行程或自主行程
		isFirstWorking = true;
		mDNAWorking = false;
		// In autonomous mode mGainData stays null, so the GainDriveData part of startDriving is
		// skipped.
		if(!autoDriveFlag){
			mGainData = GainDriveData.getInstance();
			mGainData.gainDriveDataInit(this, dnaKey, dnaId);
		}

		//初始化地图，定位
		mMap = mMapView.getMap();
		// The location source does nothing and the blue dot is off. The position is drawn only by
		// mPeopleMarker and mPeopleCircle, which the location callbacks move.
		mMap.setLocationSource(new MyMapLocationSource());
		mMap.setOnMapTouchListener(new MyMapTouchListener());
		mMap.setOnCameraChangeListener(new MyMapCameraChangeListener());
		mMap.setMyLocationEnabled(false);// 设置为false表示不显示定位小蓝点
		mMap.getUiSettings().setCompassEnabled(true);//显示指南针
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		CameraUpdateFactory.zoomBy(15);
		CameraUpdateFactory.zoomTo(15);
		// The start zoom is 15, and currZoom is set to match because no camera-change event has
		// come in yet.
		mMap.moveCamera(CameraUpdateFactory.zoomTo(15));//默认缩放级别为15
		currZoom = 15;
		// Anchored at the image centre, so the sensor rotation turns the icon about the user's
		// position.
		mPeopleMarker = mMap.addMarker(new MarkerOptions().
				anchor(0.5f, 0.5f).//以图片中心为基准点
				draggable(true).//可设置当前marker是否可以拖动
				icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.people))));
		mPeopleMarker.setToTop();
		// The circle gets no centre or radius here; the location callbacks set both.
		mPeopleCircle = mMap.addCircle(new CircleOptions().
				strokeColor(Color.argb(80, 100, 149, 237)).
				fillColor(Color.argb(50, 100, 149, 237)).
				strokeWidth(1));
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.width(12);
		polylineOptions.color(Color.rgb(199, 30, 255));
		// The polyline starts empty; the callbacks fill it by setting the whole point list.
		mDNALine = mMap.addPolyline(polylineOptions);
		mDNAEventMarkList = new ArrayList<MarkerOptions>();
		mMap.addMarkers(mDNAEventMarkList, true);//添加点图
		// Gives high-accuracy fixes every 3000 ms to MyMapLocationListener, which moves the marker
		// and starts the trip on the first successful fix.
		mMapLocationClient = new AMapLocationClient(this);//初始化定位  
		AMapLocationClientOption option = new AMapLocationClientOption();//初始化定位参数    
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Hight_Accuracy为高精度模式，Device_Sensors为仅使用设备传感器  
		option.setInterval(3000);//设置定位频率
		mMapLocationClient.setLocationOption(option);//设置定位参数  
		mMapLocationClient.setLocationListener(new MyMapLocationListener());//设置定位监听    
		mMapLocationClient.startLocation(); //启动定位 
		NavController.getInstance(getApplicationContext()).unInit();//释放导航控制器

		//方向传感器
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);  
		mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);   
		mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); 
		mMySensorEventListener = new MySensorEventListener();  
		// One listener serves both sensors and tells them apart by sensor type.
		mSensorManager.registerListener(mMySensorEventListener, mAccSensor, SensorManager.SENSOR_DELAY_GAME);  
		mSensorManager.registerListener(mMySensorEventListener, mMagSensor, SensorManager.SENSOR_DELAY_GAME); 

		mTimer = new Timer();
		// Runs on the Timer thread, so it only posts a message and never touches the map.
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 20160928;
				mDNAMessageHandler.sendMessage(msg);
			}
		};
		// The first run has no delay, and later runs come every 10000 ms. MyMapTouchListener
		// replaces this timer on every touch.
		mTimer.schedule(mTimerTask, 0, 10000);
	}
	
	/**
	 * 方法必须重写 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	/**
	 * 方法必须重写 
	 */
	@Override
	protected void onPause() {
		super.onPause(); 
		mMapView.onPause();
	}
	
	/**
	 * 方法必须重写 
	 */
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写 
	 */
	@Override
	protected void onDestroy() {
		// Tears down in this order: the map, recording (only if it was started), both sensor
		// registrations, the timer, then the location client.
		super.onDestroy();
		if(mMapView != null){
			mMapView.onDestroy();
		}
		if(mGainData != null && mDNAWorking){
			mGainData.stopGainData();
		}
		mGainData = null;
		mDNAWorking = false;
		//注销传感器监听
		mSensorManager.unregisterListener(mMySensorEventListener, mAccSensor);
		mSensorManager.unregisterListener(mMySensorEventListener, mMagSensor);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mMapLocationClient != null) {
			mMapLocationClient.stopLocation();
			mMapLocationClient.onDestroy();
			mMapLocationClient = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly; it asks for confirmation through the same dialog as the
		// close button.
		showFinishDialog();
	}

	/**
	 * 询问是否结束行程
	 */
	@SuppressLint("InflateParams")
	private void showFinishDialog() {
		// Cancel only dismisses. Confirm closes the database, stops the timer, stops recording if
		// it was started and finishes.
		Builder builder = new Builder(this);
		LayoutInflater inflater = getLayoutInflater(); 
		View layout = inflater.inflate(R.layout.dialog_amapdrive_finish, null); 
		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		TextView amapdrive_finishcancel = (TextView) layout.findViewById(R.id.amapdrive_finishcancel);
		amapdrive_finishcancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		TextView amapdrive_finishconfirm = (TextView) layout.findViewById(R.id.amapdrive_finishconfirm);
		amapdrive_finishconfirm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				// Closes the DBManager singleton before the activity finishes.
				DBManager.getInstance().close();
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				log.info("stopGainData before");
				if(mGainData != null){
					if(mDNAWorking){
						mGainData.stopGainData();
					}
					mGainData = null;
				}
				mDNAWorking = false;
				log.info("stopGainData after");
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 通过反射获取资源ID
	 */
	private int getIdByName(Context context, String className, String name) {
		// Loads <package>.R, finds its nested class for the given resource type, and reads the
		// named static int field. Any reflection failure is printed and gives 0.
		String packageName = context.getPackageName();
		Class<?> r = null;
		int id = 0;
		try {
			r = Class.forName(packageName + ".R");
			Class<?>[] classes = r.getClasses();
			Class<?> desireClass = null;
			for (int i = 0; i < classes.length; ++i){
				// A nested class name looks like "<package>.R$drawable", so splitting on "$" gives
				// "drawable" at index 1.
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	//自主研发 DNA 行程开始
	private void startDriving(){
		// Autonomous mode only registers the two listeners here; nothing in this class starts that
		// manager.
		if(autoDriveFlag){
			//获取实时位置数据消息接口
			AutonomousManagement.getInstance().setOnGainLoctionListener(new AutonomousManagement.OnGainLoctionListener() {
				@Override
				public void getLocationData(double longitude, double latitude) {
					log.info("getLocationData callback: longitude=" + longitude + ",latitude=" + latitude);

					// Each fix is appended and the whole list is set on the line again, so the
					// track always covers every point since the start.
					mDNAPointList.add(new LatLng(latitude, longitude));
					mDNALine.setPoints(mDNAPointList);

					peoplePosition = new LatLng(latitude, longitude);
					mPeopleMarker.setPosition(peoplePosition);
					mPeopleCircle.setCenter(new LatLng(latitude, longitude));
					// This path gets no accuracy value, so the circle uses a fixed radius of 5.
					mPeopleCircle.setRadius(5);
				}
			});
			//获取实时事件数据接口
			AutonomousManagement.getInstance().setOnGainDriveEventListener(new AutonomousManagement.OnGainDriveEventListener() {
				@Override
				public void getEventType(int type, double longitude, double latitude) {
					log.info("getEventType callback: type=" + type + ",longitude=" + longitude + ",latitude=" + latitude);

					BitmapDescriptor nowPonitdesBitmap = null;
					// Types 6, 7, 8, 21 and 22 each pick one preloaded bitmap. Any other type
					// leaves it null and adds no marker.
					switch (type) {
					case 6:
						nowPonitdesBitmap = mjijiasuEventBitmap;
						break;

					case 7:
						nowPonitdesBitmap = mjizhuanwanEventBitmap;
						break;

					case 8:
						nowPonitdesBitmap = mjishacheEventBitmap;
						break;

					case 21:
						nowPonitdesBitmap = mpilaojiashiEventBitmap;
						break;

					case 22:
						nowPonitdesBitmap = mchaosuEventBitmap;
						break;

					default:
						break;
					}
					if(nowPonitdesBitmap != null){
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.
						anchor(0.5f, 1.0f).
						position(new LatLng(latitude, longitude)).
						icon(nowPonitdesBitmap).
						draggable(true).
						period(50);
						// The list keeps every event marker of the trip; only the new one is added
						// to the map, so earlier markers are not drawn again.
						mDNAEventMarkList.add(markerOptions);
						mMap.addMarker(markerOptions);//添加点图
						// Keeps the position marker drawn above the event marker that was just
						// added.
						mPeopleMarker.setToTop();//当前位置 
					}
				}
			});
		}
		
		// Only the non-autonomous path reaches here, because only that path creates mGainData.
		if(mGainData != null){
			//启动行云管家 DNA 生成
			log.info("start driving before");
			mGainData.startGainData();
			// Set after startGainData, so teardown calls stopGainData only for a trip that was
			// started.
			mDNAWorking = true;
			log.info("start driving after");

			//获取实时位置数据消息接口
			mGainData.setOnGainLoctionListener(new GainDriveData.OnGainLoctionListener() {
				@Override
				public void getLocationData(AMapLocation location, long curDistance) {
					log.info("getLocationData callback: location=" + location.toStr() + ",curDistance=" + curDistance);

					mDNAPointList.add(new LatLng(location.getLatitude(), location.getLongitude()));
					mDNALine.setPoints(mDNAPointList);

					peoplePosition = new LatLng(location.getLatitude(), location.getLongitude());
					mPeopleMarker.setPosition(peoplePosition);
					mPeopleCircle.setCenter(new LatLng(location.getLatitude(), location.getLongitude()));
					// In this path the circle radius follows the accuracy reported with each fix.
					mPeopleCircle.setRadius(location.getAccuracy());
				}
			});
			//获取实时事件数据接口
			mGainData.setOnGainDriveEventListener(new GainDriveData.OnGainDriveEventListener() {
				@Override
				public void getEventType(int type, double longitude, double latitude) {
					log.info("getEventType callback: type=" + type + ",longitude=" + longitude + ",latitude=" + latitude);

					BitmapDescriptor nowPonitdesBitmap = null;
					// Uses the same type-to-bitmap mapping as the autonomous listener, so both
					// modes draw the same markers.
					switch (type) {
					case 6:
						nowPonitdesBitmap = mjijiasuEventBitmap;
						break;

					case 7:
						nowPonitdesBitmap = mjizhuanwanEventBitmap;
						break;

					case 8:
						nowPonitdesBitmap = mjishacheEventBitmap;
						break;

					case 21:
						nowPonitdesBitmap = mpilaojiashiEventBitmap;
						break;

					case 22:
						nowPonitdesBitmap = mchaosuEventBitmap;
						break;

					default:
						break;
					}
					if(nowPonitdesBitmap != null){
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.
						anchor(0.5f, 1.0f).
						position(new LatLng(latitude, longitude)).
						icon(nowPonitdesBitmap).
						draggable(true).
						period(50);
						mDNAEventMarkList.add(markerOptions);
						mMap.addMarker(markerOptions);//添加点图
						mPeopleMarker.setToTop();//当前位置 
					}
				}
			});
			//获取行程结束后整体数据消息接口
			mGainData.setOnGainDriveFinishListener(new GainDriveData.OnGainDriveFinishListener() {
				@Override
				public void gainFinish(int code, long mileage, long duration) {
					log.info("gainFinish callback: code=" + code+ ",mileage=" + mileage + ",duration=" + duration);

					// Stored before the message is sent, so the handler sees this trip's values
					// when it picks the toast.
					totalMileage = mileage;
					totalTime = duration;
					//行程结束，交由主线程提示并关闭页面
					Message msg = new Message();
					msg.arg1 = 20160921;
					mDNAMessageHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 传感器监听器
	 */	
	private class MySensorEventListener implements SensorEventListener {    
		/**
		 * Holds the latest accelerometer and magnetometer readings, a 3x3 rotation matrix as 9
		 * floats, the orientation result and the last angle applied to the marker.
		 */
		private float[] accValues = new float[3];  
		private float[] magValues = new float[3]; 
		private float r[] = new float[9];  
		private float values[] = new float[3];  
		private int lastAngle = 0;  
		@Override  
		public void onAccuracyChanged(Sensor sensor, int accuracy) {   //当精度值改变时调用该函数
		} 

		@Override  
		public void onSensorChanged(SensorEvent event) {				//当数据变化时调用该函数  
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){   	//加速度传感器的取值范围 X:左负右正，Y:下负上正，Z:后负前正  
				// The readings are copied because the system may reuse a SensorEvent for later
				// events.
				accValues = event.values.clone();  						//复制数据 
			}else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){  
				magValues = event.values.clone();
			}  
			// No heading until both sensors have given a reading that yields a rotation matrix.
			if(!SensorManager.getRotationMatrix(r, null, accValues, magValues)){
				return;
			}
			// values[0] receives the azimuth in radians, from -π to π.
			SensorManager.getOrientation(r, values);						// 得到数据  

			//将传出的弧度量转为角度量  
			int curAngle = Math.round(-(float)Math.toDegrees(values[0])+90); 
			// Changes of 5 degrees or less are ignored to stop jitter. The comparison is against
			// the last applied angle, so a slow turn rotates once it adds up: 10, 14, 17 rotates
			// at 17.
			if(Math.abs(curAngle-lastAngle) > 5){ 	//角度改变超过5度 就认为他转动了角度，避免光抖动数值的变化也让其转动  
				mPeopleMarker.setRotateAngle(curAngle);
				log.info("onSensorChanged:" + curAngle);
				lastAngle = curAngle;  
			}
		}    
	}

	/**
	 * 地图自定义定位源类 
	 */
	class MyMapLocationSource implements LocationSource{
		@Override
		public void activate(OnLocationChangedListener listener) {
		}
		@Override
		public void deactivate() {
		}
	}

	/**
	 * 定位完成后监听当前位置 
	 */
	class MyMapLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if(location != null){
				// Only error code 0 updates state; fixes with any other code are ignored.
				if (location.getErrorCode() == 0) { //获取定位成功   
					currCity = location.getCity();
					peoplePosition = new LatLng(location.getLatitude(), location.getLongitude());
					mPeopleMarker.setPosition(peoplePosition);
					mPeopleCircle.setCenter(new LatLng(location.getLatitude(), location.getLongitude()));
					mPeopleCircle.setRadius(location.getAccuracy());
					if(isFirstWorking){
						mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(peoplePosition, currZoom, 0, 0)), 220, null);
						// The flag is cleared before startDriving, so later fixes never register
						// the recording listeners again.
						isFirstWorking = false;
						startDriving();
					}
				}
			}
		}
	}

	/**
	 * 监听屏幕触摸事件 
	 */
	class MyMapTouchListener implements AMap.OnMapTouchListener{
		@Override
		public void onTouch(MotionEvent event) {
			// While the map is dragged, the people-location icon shows pressed only when the
			// camera centre is within 0.00001 degrees of the user in both latitude and longitude.
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				LatLng movedCenter = mMap.getCameraPosition().target;
				if(peoplePosition != null){
					double curPoitionLat = Math.abs(movedCenter.latitude - peoplePosition.latitude);
					double curPoitionLon = Math.abs(movedCenter.longitude - peoplePosition.longitude);
					if(curPoitionLat < 0.00001 && curPoitionLon < 0.00001){
						iv_getPeopleLocation.setImageResource(R.drawable.ic_people_location_press);
					}else{
						iv_getPeopleLocation.setImageResource(R.drawable.ic_people_location);
					}
				}
			}
			// Every touch cancels the running timer and starts a new one with a 10000 ms first
			// delay, so auto-recentering waits 10 seconds after the last touch. Only one timer is
			// alive at a time.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			mTimer = new Timer();
			TimerTask mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.arg1 = 20160928;
					mDNAMessageHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(mTimerTask, 10000, 10000);
		}
	}

	/**
	 * 地图视图变化时监听当前缩放级别
	 */
	class MyMapCameraChangeListener implements AMap.OnCameraChangeListener{
		@Override
		public void onCameraChange(CameraPosition position) {
			//判断放大缩小按钮是否到顶 
			if(position.zoom == mMap.getMaxZoomLevel()){
				iv_zoomIn.setImageResource(R.drawable.ic_zoomin);
			}else{
				iv_zoomIn.setImageResource(R.drawable.ic_zoomin_press);
			}
			if(position.zoom == mMap.getMinZoomLevel()){
				iv_zoomOut.setImageResource(R.drawable.ic_zoomout);
			}else{
				iv_zoomOut.setImageResource(R.drawable.ic_zoomout_press);
			}
			currZoom = position.zoom;//记录当前缩放级别
		}
		@Override
		public void onCameraChangeFinish(CameraPosition position) {
		}
	}

	/**
	 * 监听全部点击事件 
	 */
	class OnMyClickListener implements View.OnClickListener{ 
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_amapdrive_search:
				Intent intent = new Intent(AMapDriveMainActivity.this, AMapNavSearchActivity.class);
				// Falls back to a fixed city when no fix has set currCity, so the search screen
				// always gets a city.
				if(TextUtils.isEmpty(currCity)){
					currCity = "深圳市";
				}
				intent.putExtra("currCity", currCity);
				startActivity(intent);
				break;

			case R.id.iv_amapdrive_traffic:
				// Toggles the traffic layer from its current state and swaps the icon to match.
				if(mMap.isTrafficEnabled()){
					mMap.setTrafficEnabled(false);
					iv_amapdrive_traffic.setImageResource(R.drawable.ic_lukuang);
					Toast.makeText(getApplicationContext(), "关闭实时路况", Toast.LENGTH_SHORT).show();
				}else{
					mMap.setTrafficEnabled(true);
					iv_amapdrive_traffic.setImageResource(R.drawable.ic_lukuang_press);
					Toast.makeText(getApplicationContext(), "开启实时路况", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.iv_getCarLocation:
				// This button is hidden in onCreate; the branch only swaps the two location icons.
				iv_getCarLocation.setImageResource(R.drawable.ic_location_press);
				iv_getPeopleLocation.setImageResource(R.drawable.ic_people_location);
				break;

			case R.id.iv_getPeopleLocation:
				iv_getPeopleLocation.setImageResource(R.drawable.ic_people_location_press);
				iv_getCarLocation.setImageResource(R.drawable.ic_location);
				// Without a fix the icon still changes, but the camera stays where it is.
				if(peoplePosition != null){
					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(peoplePosition, currZoom, 0, 0)), 220, null);
				}
				break;

			case R.id.iv_zoomIn:
				// Animates one zoom step in over 220 ms; MyMapCameraChangeListener then updates
				// the icons and currZoom.
				mMap.animateCamera(CameraUpdateFactory.zoomIn(), 220, null);
				CameraUpdateFactory.zoomBy(3);
				break;

			case R.id.iv_zoomOut:
				mMap.animateCamera(CameraUpdateFactory.zoomOut(), 220, null);
				CameraUpdateFactory.zoomBy(3);
				break;
				
			case R.id.iv_amapdrive_close:
				// The close button uses the same confirm dialog as Back.
				showFinishDialog();
				break;

			default:
				break;
			}
		}
	}
}
