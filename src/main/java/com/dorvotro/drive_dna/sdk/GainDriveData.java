/*
 * Records one driving trip on Android between startGainData and stopGainData. A singleton takes
 * AMap fixes once a second and linear-acceleration samples from the SensorManager, and hands both
 * in batches to the DriveBh library on a Handler at the library's interval. Fixes that pass the
 * jump and speed filters become the current point. A collection thread turns that point into a
 * JSON position report every 30 seconds, and DriveBh event callbacks queue event reports. A sender
 * thread posts the queued reports and stores failed position and event posts through Replacement.
 * gainDriveDataInit must run first, since it supplies the Activity, app key and user id;
 * stopGainData builds the trip totals and posts the final reports.
 */
package com.dorvotro.drive_dna.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dorvotro.drive_dna.bean.GpsInfo;
import com.dorvotro.drive_dna.libDriveBh.DriveBh;
import com.dorvotro.drive_dna.libDriveBh.DriveBhHandler;
import com.dorvotro.drive_dna.libDriveBh.DriveBhlibParameter;
import com.dorvotro.drive_dna.libDriveBh.GPSData;
import com.dorvotro.drive_dna.libDriveBh.LibDBLogPrint;
import com.dorvotro.drive_dna.libDriveBh.MotionData;
import com.dorvotro.drive_dna.libDriveBh.Replacement;
import com.dorvotro.drive_dna.libDriveBh.ReplacementData;
import com.dorvotro.drive_dna.libDriveBh.SensorData;
import com.dorvotro.drive_dna.utils.CEXCompress;
import com.dorvotro.drive_dna.utils.Coordinate;
import com.dorvotro.drive_dna.utils.HttpUtil;
import com.dorvotro.drive_dna.utils.HttpUtil.HttpHandle;
import com.dorvotro.drive_dna.utils.HttpUtil.HttpResult;
import com.dorvotro.drive_dna.utils.LocationFilter;
import com.dorvotro.drive_dna.utils.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GainDriveData {

	/**
	 * Created eagerly. Nothing here sets it back to null, so getInstance always returns this one
	 * object.
	 */
	private static GainDriveData instance = new GainDriveData();
	private Activity mActivity;
	private String appKey;
	private String user_id;

	private String strokeID;
	/**
	 * Gates the collection loop, the DriveBh posting loop and part of the sender loop. Clearing it
	 * ends each loop the next time that loop wakes and checks it.
	 */
	private static boolean mGainStart = false;
	/**
	 * Position reports queued by CollectionLocData. Only SendLocDataToServer removes entries, one
	 * per pass.
	 */
	private List<JSONObject> mJsonSendLocList;
	private List<JSONObject> mJsonCompstLocList;
	/**
	 * Event reports queued by GainDriveBhListener and drained by the sender thread.
	 */
	private List<JSONObject> mJsonSendEventList;

	/**
	 * Report time of the last state-1 position report, used to compute vtime and to spot a report
	 * that carries no new fix.
	 */
	private String mLastTime;
	private AMapLocationClient mAMapLocClit;
	private long startTimeGain;
	/**
	 * Counts the warm-up fixes. The first three good fixes only reach the location listener and
	 * are never filtered or recorded.
	 */
	private int ignoreLocCount;
	/**
	 * Latest accepted fix. The collection thread reads it every 30 seconds.
	 */
	private AMapLocation sentLocation;
	/**
	 * Last fix that got past the jump test, whether or not the filters accepted it. It is the base
	 * for the next jump test and the position attached to DriveBh events.
	 */
	private AMapLocation preLocation;

	/**
	 * Stays true until a fix passes LocationFilter.checkSpeed, so the stage-two checks always have
	 * an accepted fix to compare against.
	 */
	private boolean isFirstLoc;
	private boolean isAvalableLoc;
	/**
	 * Rejected fixes in a row since the last accepted one. Three consistent ones together can
	 * restore acceptance.
	 */
	private ArrayList<AMapLocation> unAvalableLocList;
	/**
	 * Last accepted fix. The stage-two and speed-difference checks compare each new fix with it.
	 */
	private AMapLocation preAvailMapLocation;

	private OnGainLoctionListener mOnGainLoctionListener;
	private OnGainDriveEventListener mOnGainDriveEventListener;
	private OnGainDriveFinishListener mOnGainDriveFinishListener;
	private CEXCompress mCEXCompress;
	/**
	 * Fix used by the latest 30-second report. stopGainData and SendStrokeRunnable use it as the
	 * trip's end point.
	 */
	private AMapLocation lastSentLocation;

	private static final String TAG = "GainDriveData";
	private SendLocationData mSendLocData;
	private GainSensorListener mGainSensorListener;
	private GainDriveBhListener mGainDriveBhListener;
	private Sensor mLineAccSensor;
	private SensorManager mSensorManager;
	/**
	 * Acceleration samples gathered since the last DriveBh hand-off, which trims and then empties
	 * it.
	 */
	private List<MotionData> mLineAcceList;
	/**
	 * Every fix that passes stage one, accepted or not, in the form DriveBh expects. It is emptied
	 * at each hand-off.
	 */
	private List<GPSData> mGPSDataList;
	private List<GpsInfo> gpsInfoList;
	private MotionData[] mLineAcce;
	private GPSData[] mGPSData;
	/**
	 * Per-sensor rate levels taken from DriveBh. adjustRote steps entries up or down in place.
	 */
	private byte[] mSensorsRateArray;
	private Handler mMainHandler;
	private SendDataIntoDriveBhLib mSendDataIntoDriveBhLib;
	/**
	 * Key for the next message saved in Replacement. It increases by one for each failed position
	 * or event post.
	 */
	int replacementNumber = 0;
	private Thread mCollectionLocData;
	private Thread mSendLocDataToServer;
	private double maxSpeed = 0;

	private SendStrokeData mSendStrokeData;
	private Replacement replacement;
	private GPSData gpsData;

	private int mAccCount = 0;
	private int mDecCount = 0;
	private int mTurnCount = 0;
	private int mTiredCount = 0;
	private int mBrakeCount = 0;
	private int mOverspeedCount = 0;
	/**
	 * DriveBh.getDistance() times 1000, refreshed at each hand-off. This is the trip distance that
	 * reports and the summary use.
	 */
	private long endDistance = 0;
	/**
	 * Value of endDistance at the last report that carried mileage, so each report sends only the
	 * difference.
	 */
	private long lastEndDistance = 0;

	private float preAMapLocBearing = 0;
	/**
	 * Sum of the mileage sent in position reports. The final report sends endDistance minus this,
	 * so the server's total matches endDistance.
	 */
	private long mRealDistance = 0;

	private GainDriveData() {
	}

	/**
	 * Returns the one shared instance.
	 */
	public static GainDriveData getInstance() {

		if(null == instance){
			instance = new GainDriveData();
		}
		
		return instance;
	}

	/**
	 * Resets the session: stops and destroys any location client, unregisters the sensor listener,
	 * shuts down DriveBh and drops the thread references. It leaves the registered callbacks in
	 * place. It must run before startGainData, which needs mActivity.
	 */
	public void gainDriveDataInit(Activity mActivity, String appKey, String user_id) {

		this.mActivity = mActivity;
		this.appKey = appKey;
		this.user_id = user_id;

		mGainStart = false;

		if (mAMapLocClit != null) {
			if (mAMapLocClit.isStarted()) {
				mAMapLocClit.stopLocation();
				mAMapLocClit.onDestroy();
				// Only a started client resets the counter here; handleAMapLocation resets it
				// again at the next start anyway.
				ignoreLocCount = 0;
			}
			mAMapLocClit = null;
		}

		if (mSensorManager != null && mGainSensorListener != null && mLineAccSensor != null) {
			mSensorManager.unregisterListener(mGainSensorListener, mLineAccSensor);
		}

		DriveBh.uninitDriveBhLib();
		if (mGainDriveBhListener != null) {
			DriveBhHandler.removeNotifyDriveBhListener(mGainDriveBhListener);
		}

		// A Java Thread cannot be started twice. Dropping the references makes onLocationChanged
		// build new threads for the next trip.
		mCollectionLocData = null;
		mSendLocDataToServer = null;

		endDistance = 0;
		lastEndDistance = 0;

	}

	/**
	 * Does nothing while a trip is running. Lists, the compressor and the Handler are created
	 * before the location client starts, because its callback writes to them. handleSensor must
	 * come before handleDriveBh, because getSensorArray reads mSensorManager.
	 */
	public void startGainData() {

		if (!mGainStart) {
			
			mGainStart = true;

			Intent start = new Intent(mActivity, ReplacementService.class);
			mActivity.startService(start);

			LibDBLogPrint.printLogToFile("开始获取驾驶数据   mGainStart=" + mGainStart);

			startTimeGain = System.currentTimeMillis();
			strokeID = getMyUUID();

			mSendStrokeData = new SendStrokeData();

			// The collection thread, the event callback and the sender thread share these lists.
			mJsonSendLocList = Collections.synchronizedList(new ArrayList<JSONObject>());
			mJsonSendEventList = Collections.synchronizedList(new ArrayList<JSONObject>());
			mJsonCompstLocList = Collections.synchronizedList(new ArrayList<JSONObject>());
			gpsInfoList = Collections.synchronizedList(new ArrayList<GpsInfo>());
			mCEXCompress = new CEXCompress();

			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// Looper thread. SendDataIntoDriveBhLib runs on that thread.
			mMainHandler = new Handler();

			handleAMapLocation();
			handleSensor();
			handleDriveBh();
		}
	}

	/**
	 * Requires an earlier startGainData, because mSendStrokeData is created there. The flag is
	 * cleared first so that the background loops wind down while the summary is built.
	 */
	public void stopGainData() {
		
		mGainStart = false;
		
		Intent stop = new Intent(mActivity, ReplacementService.class);
		mActivity.stopService(stop);

		if (mAMapLocClit != null) {
			mAMapLocClit.stopLocation();
			mAMapLocClit.onDestroy();
			ignoreLocCount = 0;
		}

		mSendStrokeData.user_id = user_id;
		mSendStrokeData.stroke = strokeID;
		mSendStrokeData.source = 1;

		mSendStrokeData.begin = TimeUtil.parseToUTC(TimeUtil
				.dateLongFormatString(startTimeGain, TimeUtil.format1));
		mSendStrokeData.end = TimeUtil.parseToUTC(TimeUtil
				.dateLongFormatString(System.currentTimeMillis(),
						TimeUtil.format1));
		if (lastSentLocation != null) {
			double[] gg_cd = Coordinate.chinatowg(
					lastSentLocation.getLongitude(),
					lastSentLocation.getLatitude());
			mSendStrokeData.endlon = gg_cd[0];
			mSendStrokeData.endlat = gg_cd[1];
		}

		mSendStrokeData.miles = endDistance;
		mSendStrokeData.times = (System.currentTimeMillis() - startTimeGain) / 1000;
		// Average speed from distance and seconds. For example, 3000 over 300 s gives 36. The sum
		// is done in double, so a stop within the first second gives infinity or NaN instead of an
		// exception.
		double aveSpeed = mSendStrokeData.miles * 3.6 / mSendStrokeData.times;
		// An average above the highest fix speed is replaced by that maximum minus one; for
		// example, average 50 with max 48 gives 47.
		mSendStrokeData.vspeed = aveSpeed > maxSpeed ? maxSpeed - 1 : aveSpeed;
		mSendStrokeData.max = maxSpeed;

		mSendStrokeData.acc = mAccCount;
		mSendStrokeData.dec = mDecCount;
		mSendStrokeData.turn = mTurnCount;
		mSendStrokeData.tired = mTiredCount;
		mSendStrokeData.brake = mBrakeCount;
		mSendStrokeData.overspeed = mOverspeedCount;

		// Counters are copied into the summary first, then zeroed for the next trip.
		maxSpeed = 0;

		mAccCount = 0;
		mDecCount = 0;
		mTurnCount = 0;
		mTiredCount = 0;
		mBrakeCount = 0;
		mOverspeedCount = 0;

		mSendStrokeData.end_flag = 1;

		// Each post runs on its own thread so the caller never waits on the network. The final
		// position report reads lastSentLocation and gpsInfoList.
		new Thread(new SendStrokeRunnable()).start();
		new Thread(new SendStrokeActionRunnable()).start();

		// DriveBh is shut down after the final-report threads have started. SendStrokeRunnable
		// works from the endDistance value already stored.
		DriveBh.uninitDriveBhLib();
		if (mGainDriveBhListener != null) {
			DriveBhHandler.removeNotifyDriveBhListener(mGainDriveBhListener);
		}
		if (mSensorManager != null && mGainSensorListener != null && mLineAccSensor != null) {
			mSensorManager.unregisterListener(mGainSensorListener, mLineAccSensor);
		}
	}

	/**
	 * Builds the location client for a new trip. Before starting it, this deletes every message
	 * Replacement still holds from failed posts.
	 */
	private void handleAMapLocation() {
		mAMapLocClit = new AMapLocationClient(mActivity);
		replacement = new Replacement(mActivity);
		List<ReplacementData> list = replacement.findAll();
		if (list.isEmpty()) {
			LibDBLogPrint.printLogToFile(" 补发数据为空");
		} else {
			for (ReplacementData da : list) {
				String msgJson = da.getData();
				replacement.delete(msgJson);
			}
		}
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Asks for one high-accuracy fix per second.
		option.setInterval(1000);
		mAMapLocClit.setLocationOption(option);

		GainLocationListener gainLocationListener = new GainLocationListener();
		mAMapLocClit.setLocationListener(gainLocationListener);

		// Resets all filter state, so each trip again goes through the three-fix warm-up and the
		// first-fix speed check.
		ignoreLocCount = 0;
		sentLocation = null;
		// Nothing of an earlier stroke's fixes is reported again in this one.
		lastSentLocation = null;
		mLastTime = null;
		isFirstLoc = true;
		isAvalableLoc = false;
		unAvalableLocList = new ArrayList<AMapLocation>();

		preLocation = null;
		preAvailMapLocation = null;

		// Fresh list per trip; it is not synchronized.
		mGPSDataList = new ArrayList<GPSData>();

		mAMapLocClit.startLocation();
	}

	/**
	 * Starts at SENSOR_DELAY_UI. adjustRote may re-register the listener at another rate later.
	 */
	private void handleSensor() {
		mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		mLineAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

		mLineAcce = null;
		mLineAcceList = Collections.synchronizedList(new ArrayList<MotionData>());

		mGainSensorListener = new GainSensorListener();

		// Linear acceleration is the only sensor registered here, although getSensorArray reports
		// every sensor present.
		mSensorManager.registerListener(mGainSensorListener, mLineAccSensor, SensorManager.SENSOR_DELAY_UI);
	}

	private boolean ifNeedAdjustSensor = true;
	private int mDelayMillis = 1000;

	/**
	 * The listener is registered before the library is initialised. If init or the parameter fetch
	 * fails, no hand-off thread starts, so DriveBh gets no data and endDistance keeps its last
	 * value.
	 */
	private void handleDriveBh() {

		mGainDriveBhListener = new GainDriveBhListener();
		DriveBhHandler.addNotifyDriveBhListener(mGainDriveBhListener);

		if (DriveBh.initDriveBhLib(getSensorArray()) != DriveBh.RESULT_SUCCEED) {
			Log.e(TAG, "DriveBh.initDriveBhLib initialize is failed!");
		} else {
			DriveBhlibParameter parameter = new DriveBhlibParameter();
			if (DriveBh.getDriveBhParameter(parameter) == DriveBh.RESULT_SUCCEED) {
				mSensorsRateArray = parameter.sensorRateArray;
				mDelayMillis = parameter.intervalForHandler;
				// Clamps the hand-off interval to the range of 1 ms to one hour. For example, 0
				// becomes 1000 and 5,000,000 becomes 3,600,000.
				if (mDelayMillis <= 0) {
					mDelayMillis = 1000;
				} else if (mDelayMillis > 3600000) {
					mDelayMillis = 3600000;
				}
				mSendDataIntoDriveBhLib = new SendDataIntoDriveBhLib();
				new Thread(new handleDriveBhRunnable()).start();
			}
		}
	}

	/**
	 * Returns null when the device lists no sensors. Otherwise each recognised sensor type sets
	 * its own fixed slot to DriveBh.SENSOR_EXIST, and the other slots stay 0.
	 */
	private byte[] getSensorArray() {

		byte[] sensorEnableArray = null;
		List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		if (sensorList != null && sensorList.size() != 0) {
			// One enable flag per sensor slot expected by the DriveBh library
			sensorEnableArray = new byte[16];
			for (int i = 0; i < sensorList.size(); i++) {
				Sensor sensor = sensorList.get(i);
				switch (sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					Log.d(TAG, "加速度感应器");
					sensorEnableArray[10] = DriveBh.SENSOR_EXIST;
					Log.e(TAG, "getSensorArray 加速度感应器");
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					Log.d(TAG, "磁力感应器");
					sensorEnableArray[5] = DriveBh.SENSOR_EXIST;
					Log.e(TAG, "getSensorArray 磁力感应器");
					break;
				case Sensor.TYPE_GYROSCOPE:
					Log.d(TAG, "陀螺仪感应器");
					sensorEnableArray[0] = DriveBh.SENSOR_EXIST;
					Log.e(TAG, "getSensorArray 陀螺仪感应器");
					break;
				case Sensor.TYPE_LIGHT:
					Log.d(TAG, "光线感应器");
					sensorEnableArray[4] = DriveBh.SENSOR_EXIST;
					Log.e(TAG, "getSensorArray 光线感应器");
					break;
				case Sensor.TYPE_PRESSURE:
					Log.d(TAG, "压力感应器");
					sensorEnableArray[6] = DriveBh.SENSOR_EXIST;
					Log.e(TAG, "getSensorArray 压力感应器");
					break;
				case Sensor.TYPE_PROXIMITY:
					Log.d(TAG, "接近感应器");
					sensorEnableArray[9] = DriveBh.SENSOR_EXIST;
					Log.e(TAG, "getSensorArray 接近感应器");
					break;
				case Sensor.TYPE_GRAVITY:
					Log.d(TAG, "重力感应器");
					sensorEnableArray[2] = DriveBh.SENSOR_EXIST;
					Log.e(TAG, "getSensorArray 重力感应器");
					break;
				case Sensor.TYPE_LINEAR_ACCELERATION:
					Log.d(TAG, "线性加速度感应器");
					sensorEnableArray[1] = DriveBh.SENSOR_EXIST;
					Log.e(TAG, "getSensorArray 线性加速度感应器");
					break;
				case Sensor.TYPE_ROTATION_VECTOR:
					Log.d(TAG, "旋转矢量感应器");
					sensorEnableArray[8] = DriveBh.SENSOR_EXIST;
					Log.e(TAG, "getSensorArray 旋转矢量感应器");
					break;
				}
			}
		}

		return sensorEnableArray;
	}

	/**
	 * Runs for each AMap fix. It drops errors, passes the warm-up fixes only to the listener,
	 * drops fixes inside the previous fix's accuracy circle, and then sorts the rest into accepted
	 * and rejected.
	 */
	class GainLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation location) {
			if (null != location) {
				// Fixes with a non-zero error code are dropped entirely; even preLocation keeps
				// its value.
				if (location.getErrorCode() != 0) {
					return;
				}
				// Warm-up fixes reach the listener with the current distance but are never
				// buffered or sent.
				if (ignoreLocCount < 3) {
					ignoreLocCount++;
					if(mOnGainLoctionListener != null){
						mOnGainLoctionListener.getLocationData(location, endDistance);
					}
				} else {
					// Jump test against preLocation. With 20 m accuracy, a 15 m move is dropped,
					// and the base does not move. A later fix 25 m from that same base passes, so
					// slow drift is caught once it exceeds the radius.
					if(null != preLocation){
						float distance = AMapUtils.calculateLineDistance(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(preLocation.getLatitude(), preLocation.getLongitude()));
						if(distance < location.getAccuracy()){
							return;
						}
					}

					LibDBLogPrint.printLogToFile("onLocationChanged  可获取数据  高德GPS数据---------------------------");

					// A fix failing stage one is not recorded, but it still becomes preLocation
					// below.
					if (LocationFilter.checkStageOne(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getBearing())) {

						// Every coordinate stored or sent goes through Coordinate.chinatowg. The
						// location listener is the exception and receives raw AMap values.
						double[] gg_cd = Coordinate.chinatowg(location.getLongitude(), location.getLatitude());

						String UTCtimeStr = TimeUtil
								.parseToUTC(TimeUtil.dateLongFormatString(location.getTime(), TimeUtil.format1));

						// The first fix must pass checkSpeed. Until one does, fixes are only
						// buffered as rejected, and their list size is not checked on this path.
						if (isFirstLoc) {
							float speed = location.getSpeed();
							if (LocationFilter.checkSpeed(speed)) {
								isFirstLoc = false;
								isAvalableLoc = true;
								
								if(mSendStrokeData != null){
									mSendStrokeData.startlon = gg_cd[0];
									mSendStrokeData.startlat = gg_cd[1];
								}

							} else {
								isFirstLoc = true;
								isAvalableLoc = false;
								unAvalableLocList.add(location);
							}
						} else if (location.getSpeed() > LocationFilter.MIN_DRIVING_SPEED
								&& LocationFilter.checkStageTwo(preAvailMapLocation.getSpeed(), location.getSpeed(),
										TimeUtil.dateLongFormatString(preAvailMapLocation.getTime(), TimeUtil.format1),
										TimeUtil.dateLongFormatString(location.getTime(), TimeUtil.format1))) {
							// Moving fix whose change from the last accepted fix passes stage two.
							isAvalableLoc = true;
							unAvalableLocList.clear();
						} else if (location.getSpeed() >= 0 && location.getSpeed() <= LocationFilter.MIN_DRIVING_SPEED
								&& LocationFilter.checkStageTwo(preAvailMapLocation.getSpeed(), location.getSpeed(),
										TimeUtil.dateLongFormatString(preAvailMapLocation.getTime(), TimeUtil.format1),
										TimeUtil.dateLongFormatString(location.getTime(), TimeUtil.format1))
								&& LocationFilter.checkSpeedDValue(preAvailMapLocation.getSpeed(), location.getSpeed(),
										TimeUtil.dateLongFormatString(preAvailMapLocation.getTime(), TimeUtil.format1),
										TimeUtil.dateLongFormatString(location.getTime(), TimeUtil.format1),
										preAvailMapLocation.getLatitude(), preAvailMapLocation.getLongitude(),
										location.getLatitude(), location.getLongitude())) {
							// Slow or stationary fix. It needs both stage two and the
							// speed-difference check against the last accepted fix.
							isAvalableLoc = true;
							unAvalableLocList.clear();
						} else {
							// Rejected fix. The list grows until three consecutive rejections are
							// held.
							isAvalableLoc = false;
							unAvalableLocList.add(location);

							// Three rejections in a row: if 0→1 and 1→2 both pass stage two, the
							// newest is accepted and becomes the new base. Otherwise the list is
							// cleared and counting starts again.
							if (unAvalableLocList.size() == 3) {

								if (LocationFilter.checkStageTwo(unAvalableLocList.get(0).getSpeed(),
										unAvalableLocList.get(1).getSpeed(),
										TimeUtil.dateLongFormatString(unAvalableLocList.get(0).getTime(),
												TimeUtil.format1),
										TimeUtil.dateLongFormatString(unAvalableLocList.get(1).getTime(),
												TimeUtil.format1))) {
									if (LocationFilter.checkStageTwo(unAvalableLocList.get(1).getSpeed(),
											unAvalableLocList.get(2).getSpeed(),
											TimeUtil.dateLongFormatString(unAvalableLocList.get(1).getTime(),
													TimeUtil.format1),
											TimeUtil.dateLongFormatString(unAvalableLocList.get(2).getTime(),
													TimeUtil.format1))) {
										isAvalableLoc = true;
										location = unAvalableLocList.get(2);
									} else {
										unAvalableLocList.clear();
									}
								} else {
									unAvalableLocList.clear();
								}
							}
						}

						// Every fix that passes stage one goes to DriveBh, including rejected
						// ones, with time in UTC seconds.
						long UTCtime = TimeUtil.stringTolong(UTCtimeStr) / 1000;
						gpsData = new GPSData();
						gpsData.time = UTCtime;
						gpsData.direction = location.getBearing();
						// Metres per second to km/h; for example, 10 m/s becomes 36.
						gpsData.speed = (location.getSpeed()) * 36.0f / 10.0f;
						gpsData.radius = location.getAccuracy();

						gpsData.longitude = gg_cd[0];
						gpsData.latitude = gg_cd[1];
						gpsData.altitude = location.getAltitude();

						mGPSDataList.add(gpsData);
						gpsData = null;

						// Only accepted fixes reach the reports, through gpsInfoList and
						// sentLocation.
						if (isAvalableLoc) {
							GpsInfo gpsInfo = new GpsInfo();

							gpsInfo.setLatitude(gg_cd[1]);
							gpsInfo.setLongitude(gg_cd[0]);

							String localTime = TimeUtil.dateLongFormatString(location.getTime(), TimeUtil.format1);
							gpsInfo.setTime(localTime);

							gpsInfo.setSpeed((int) (location.getSpeed() * 36.0f / 10.0f));
							gpsInfo.setDirection((int) location.getBearing());
							gpsInfo.setHigh((int) location.getAltitude());

							// Attaches the newest acceleration sample, if one arrived since the
							// last hand-off; otherwise x, y and z stay unset.
							if (mLineAcceList != null && !mLineAcceList.isEmpty()) {
								gpsInfo.setX(mLineAcceList.get(mLineAcceList.size() - 1).mx);
								gpsInfo.setY(mLineAcceList.get(mLineAcceList.size() - 1).my);
								gpsInfo.setZ(mLineAcceList.get(mLineAcceList.size() - 1).mz);
							}

							gpsInfoList.add(gpsInfo);

							// maxSpeed tracks the fastest accepted fix in km/h for the trip
							// summary.
							sentLocation = location;
							double currSeed = sentLocation.getSpeed() * 36.0f / 10.0f;
							maxSpeed = maxSpeed < currSeed ? currSeed : maxSpeed;

							if(mOnGainLoctionListener != null){
								mOnGainLoctionListener.getLocationData(location, endDistance);
							}

							unAvalableLocList.clear();

							// Both threads start on the first accepted fix of a trip. Their
							// references are kept so that later fixes see them alive and do not
							// start them again.
							if (mCollectionLocData == null) {
								mCollectionLocData = new Thread(new CollectionLocData());
							}
							if (!mCollectionLocData.isAlive()) {
								mCollectionLocData.start();
								LibDBLogPrint.printLogToFile("开始收集数据  线程");
							}
							if (mSendLocDataToServer == null) {
								mSendLocDataToServer = new Thread(new SendLocDataToServer());
							}
							if (!mSendLocDataToServer.isAlive()) {
								mSendLocDataToServer.start();
								LibDBLogPrint.printLogToFile("开始发送数据  线程");
							}

							//filter
							preAvailMapLocation = location;
							// This fix becomes the base for the next stage-two comparison.
							preAMapLocBearing = preAvailMapLocation.getBearing();
						}
					}

					// Updated for every fix past the jump test, so the next jump test and any
					// DriveBh event use it.
					preLocation = location;
				}
			}
		}

	}

	/**
	 * Every 30 seconds while a trip runs, turns sentLocation into one position report and queues
	 * it for the sender thread.
	 */
	class CollectionLocData implements Runnable {

		@Override
		public void run() {

			// Before the first accepted fix, each pass only sleeps.
			while (mGainStart) {

				if (sentLocation != null) {

					long strokes_vtime = 0;

					mSendLocData = new SendLocationData();

					mSendLocData.user_id = user_id;
					mSendLocData.type = 0;
					mSendLocData.times = TimeUtil.parseToUTC(
							TimeUtil.dateLongFormatString(sentLocation.getTime(), TimeUtil.format1));

					double[] gg_cd = Coordinate.chinatowg(sentLocation.getLongitude(), sentLocation.getLatitude());

					mSendLocData.lon = formatData(gg_cd[0], 7);
					mSendLocData.lat = formatData(gg_cd[1], 7);

					mSendLocData.direction = (long) sentLocation.getBearing();
					mSendLocData.height = (long) sentLocation.getAltitude();
					mSendLocData.speed = (sentLocation.getSpeed()) * 3.6f;

					// state is 1 when the fix time differs from the last report and 0 when no new
					// fix arrived. In that case vtime stays 0. For example, a last time of
					// 10:00:00 and a new time of 10:00:30 give vtime 30 and state 1.
					if (TextUtils.isEmpty(mLastTime)) {
						mLastTime = mSendLocData.times;
						mSendLocData.state = 1;
					} else {
						if (mLastTime.equals(mSendLocData.times)) {
							mSendLocData.state = 0;
						} else {
							strokes_vtime = (TimeUtil.stringTolong(mSendLocData.times)
									- TimeUtil.stringTolong(mLastTime)) / 1000;
							mLastTime = mSendLocData.times;
							mSendLocData.state = 1;
						}
					}

					mSendLocData.stroke = strokeID;
					mSendLocData.vtime = strokes_vtime;

					// Mileage goes only on a state-1 report when the distance has moved. For
					// example, 5200 after 4000 sends 1200 and adds it to mRealDistance.
					if (mSendLocData.state == 1 && lastEndDistance != endDistance) {
						mSendLocData.mileage = endDistance - lastEndDistance;
						lastEndDistance = endDistance;
						LibDBLogPrint.printLogToFile("驾驶距离间隔  mSendLocData.mileage=" + mSendLocData.mileage);

						mRealDistance += mSendLocData.mileage;
						LibDBLogPrint.printLogToFile("发送至后台驾驶距离的总和------实时计算  mRealDistance=" + mRealDistance);
					} else {
						mSendLocData.mileage = 0;
					}

					// Packs every point accepted since the previous report and empties the buffer,
					// holding the list so that no point is added between the two.
					if (gpsInfoList != null && gpsInfoList.size() > 0) {
						synchronized (gpsInfoList) {
							mSendLocData.zipData = mCEXCompress.zip(gpsInfoList, 1);
							gpsInfoList.clear();
						}
					}

					mSendLocData.end_flag = 0;

					lastSentLocation = sentLocation;
				}

				LibDBLogPrint.printLogToFile("LHR -------------------------------------------- 收集数据");
				if (sentLocation != null && mSendLocData != null) {
					JSONObject sendMsgJson = new JSONObject();
					JSONObject head = new JSONObject();
					JSONObject body = new JSONObject();
					try {
						head.put("version", 1);
						head.put("mill", System.currentTimeMillis());
						head.put("order", "SDK_POS_REQ");
						head.put("zip", false);
						head.put("encrypt", false);
						head.put("key", appKey);

						body.put("user_id", mSendLocData.user_id);
						body.put("type", mSendLocData.type);
						body.put("times", mSendLocData.times);
						body.put("lon", mSendLocData.lon);
						body.put("lat", mSendLocData.lat);
						body.put("direction", mSendLocData.direction);
						body.put("height", mSendLocData.height);
						body.put("speed", mSendLocData.speed);
						body.put("state", mSendLocData.state);
						body.put("stroke", mSendLocData.stroke);
						body.put("vtime", mSendLocData.vtime);
						body.put("mileage", mSendLocData.mileage);
						// The byte array's text form, such as "[1, -2, 3]", loses its spaces and
						// becomes "[1,-2,3]". A report with no new points has no array, which
						// prints as "null" and is sent as an empty string.
						String zipStr = Arrays.toString(mSendLocData.zipData);
						if(!TextUtils.isEmpty(zipStr) && !zipStr.equals("null")){
							LibDBLogPrint.printLogToFile("压缩数据处理前  zipStr=" + zipStr);
							String[] zipsss = zipStr.split(" ");
							zipStr = "";
							for(int i=0; i<zipsss.length; i++){
								zipStr += zipsss[i];
							}
							LibDBLogPrint.printLogToFile("压缩数据处理后  zipStr=" + zipStr);
						}else{
							zipStr = "";
							LibDBLogPrint.printLogToFile("无压缩数据需要处理");
						}
						body.put("zipData", zipStr);
						body.put("end_flag", mSendLocData.end_flag);
						
						mSendLocData.type = 0;
						mSendLocData.direction = 0;
						mSendLocData.height = 0;
						mSendLocData.speed = 0;
						
						mSendLocData.mileage = 0;

						sendMsgJson.put("head", head);
						sendMsgJson.put("body", body);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Queued even if a JSONException left the message partly filled.
					mJsonSendLocList.add(sendMsgJson);

				}
				// The flag is checked only after this sleep, so the thread can outlive
				// stopGainData by up to 30 seconds.
				try {
					Thread.sleep(1000 * 30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts queued messages one at a time. While any queue holds messages, the loop keeps running
	 * after the trip stops, so reports queued before the stop still go out.
	 */
	class SendLocDataToServer implements Runnable {

		@Override
		public void run() {
			// Each pass sends at most one message from each queue and then sleeps 2 s. A backlog
			// of ten position reports therefore takes about 20 s.
			while (mGainStart || !mJsonSendLocList.isEmpty() || !mJsonSendEventList.isEmpty()
					|| !mJsonCompstLocList.isEmpty()) {

				int sizeLoc = mJsonSendLocList.size();
				if (sizeLoc > 0) {
					JSONObject sendMsgJson = mJsonSendLocList.get(0);

					String msgJson = sendMsgJson.toString();
					Log.e(TAG, "LHR: " + msgJson);

					LibDBLogPrint.printLogToFile("LHR 发送实时位置点 msgJson=" + msgJson);

					HttpResult httpResult = new HttpResult();
					// httpResult is read right after this call, so the code relies on sendByPost
					// filling it before returning.
					HttpUtil.sendByPost(HttpHandle.UPLOAD, msgJson, httpResult, mActivity);

					Log.e(TAG, "LHR: " + httpResult.result);
					LibDBLogPrint.printLogToFile("LHR 实时位置点反馈  httpResult.code=" + httpResult.code + " httpResult.result=" + httpResult.result);

					// Removed whatever the result. A failed post is kept only as a copy saved in
					// Replacement under the next key.
					mJsonSendLocList.remove(0);
					if (httpResult.code != HttpUtil.CODE_OK) {
						replacement.add("" + replacementNumber, msgJson);
						LibDBLogPrint.printLogToFile("LHR 存入实时位置点");
						replacementNumber++;
					}

				}

				int sizeEvent = mJsonSendEventList.size();
				if (sizeEvent > 0) {
					JSONObject sendEventMsgJson = mJsonSendEventList.get(0);

					String msgEventJson = sendEventMsgJson.toString();
					Log.e(TAG, "LHR: " + msgEventJson);
					LibDBLogPrint.printLogToFile("LHR 发送驾驶行为事件位置点 msgEventJson=" + msgEventJson);
					HttpResult httpEventResult = new HttpResult();
					HttpUtil.sendByPost(HttpHandle.UPLOAD, msgEventJson, httpEventResult, mActivity);

					Log.e(TAG, "LHR: " + httpEventResult.result);
					LibDBLogPrint.printLogToFile("LHR 驾驶行为事件位置点反馈  httpEventResult.code=" + httpEventResult.code
							+ " httpEventResult.result=" + httpEventResult.result);

					mJsonSendEventList.remove(0);
					// Failed event posts are saved the same way as position posts, sharing the
					// same key counter.
					if (httpEventResult.code != HttpUtil.CODE_OK) {

						replacement.add("" + replacementNumber, msgEventJson);
						LibDBLogPrint.printLogToFile("LHR 存入事件点");
						replacementNumber++;
					}

				}

				int sizeCmpst = mJsonCompstLocList.size();
				if (sizeCmpst > 0) {

					JSONObject sendCmpstMsgJson = mJsonCompstLocList.get(0);

					String msgCmpstJson = sendCmpstMsgJson.toString();
					Log.e(TAG, "LHR: " + msgCmpstJson);
					LibDBLogPrint.printLogToFile("LHR 发送补偿点位置数据 msgCmpstJson=" + msgCmpstJson);
					HttpResult httpCmpstResult = new HttpResult();
					HttpUtil.sendByPost(HttpHandle.UPLOAD, msgCmpstJson, httpCmpstResult, mActivity);

					Log.e(TAG, "LHR: " + httpCmpstResult.result);
					LibDBLogPrint.printLogToFile("LHR 补偿点位置数据反馈  httpCmpstResult.code=" + httpCmpstResult.code
							+ " httpCmpstResult.result=" + httpCmpstResult.result);

					// Failed posts from this queue are removed without being saved.
					mJsonCompstLocList.remove(0);
				}

				// The 2-second pause applies even when all queues are empty.
				try {
					Thread.sleep(1000 * 2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the fields of one position report. CollectionLocData creates a new one on each pass
	 * that has a fix.
	 */
	class SendLocationData {

		public String user_id;
		public long type;
		public String times;
		public double lon;
		public double lat;
		public long direction;
		public long height;
		public float speed;
		public long state;
		public String stroke;
		public long vtime;
		public long mileage;
		public byte[] zipData;
		public long end_flag;

		public double gaodeLon;
		public double gaodeLat;

		public SendLocationData() {
			this.type = 0;
			this.direction = 0;
			this.height = 0;
			this.speed = 0;
			this.vtime = 0;
			this.mileage = 0;
			this.end_flag = 0;
		}

	}

	/**
	 * Trip summary. Start coordinates are set on the first accepted fix and the rest by
	 * stopGainData. SendStrokeRunnable reads miles and times for the finish callback.
	 */
	class SendStrokeData {

		public String user_id;
		public String stroke;
		public long source;
		public String begin;
		public String end;
		public double startlon;
		public double startlat;
		public double endlon;
		public double endlat;
		public long miles;
		public long times;
		public double vspeed;
		public double max;
		public long acc;
		public long dec;
		public long turn;
		public long tired;
		public long brake;
		public long overspeed;
		public long end_flag;

		public SendStrokeData() {

		}
	}

	/**
	 * Sends the final position report with end_flag 1, calls the finish listener, and then clears
	 * the summary and distance.
	 */
	private class SendStrokeRunnable implements Runnable {

		@Override
		public void run() {

			// With a last reported fix, the final report carries its position; the branch below
			// sends zeros instead.
			if (lastSentLocation != null) {

				double[] gg_cd = Coordinate.chinatowg(lastSentLocation.getLongitude(), lastSentLocation.getLatitude());

				JSONObject sendLastPosJson = new JSONObject();
				JSONObject jHead = new JSONObject();
				JSONObject jBody = new JSONObject();
				try {
					jHead.put("version", 1);
					jHead.put("mill", System.currentTimeMillis());
					jHead.put("order", "SDK_POS_REQ");
					jHead.put("zip", false);
					jHead.put("encrypt", false);
					jHead.put("key", appKey);

					jBody.put("user_id", user_id);
					jBody.put("type", 0);
					jBody.put("times", TimeUtil.parseToUTC(
							TimeUtil.dateLongFormatString(System.currentTimeMillis(), TimeUtil.format1)));
					jBody.put("lon", gg_cd[0]);
					jBody.put("lat", gg_cd[1]);
					jBody.put("direction", lastSentLocation.getBearing());
					jBody.put("height", lastSentLocation.getAltitude());
					jBody.put("speed", lastSentLocation.getSpeed() * 36.0f / 10.0f);
					jBody.put("state", 1);
					jBody.put("stroke", strokeID);
					jBody.put("vtime", 0);

					// Sends the distance not yet reported, never negative. For example,
					// endDistance 10500 and mRealDistance 9800 give 700.
					long endMileage = 0;

					if (mRealDistance > endDistance) {
						endMileage = 0;
					} else if (mRealDistance < endDistance) {
						endMileage = endDistance - mRealDistance;
					} else {
						endMileage = 0;
					}
					LibDBLogPrint
							.printLogToFile("最后一次距离间隔   mRealDistance=" + mRealDistance + "  endMileage=" + endMileage);

					// Cleared so the next trip starts its running sum at zero.
					mRealDistance = 0;

					// Points accepted since the last 30-second report go out with the final one,
					// packed as the reports pack them.
					String zipStr = "";
					synchronized (gpsInfoList) {
						if (gpsInfoList.size() > 0) {
							zipStr = Arrays.toString(mCEXCompress.zip(gpsInfoList, 1)).replace(" ", "");
							gpsInfoList.clear();
						}
					}

					jBody.put("mileage", endMileage);
					jBody.put("zipData", zipStr);
					jBody.put("end_flag", 1);

					sendLastPosJson.put("head", jHead);
					sendLastPosJson.put("body", jBody);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String msgLastPosJson = sendLastPosJson.toString();
				Log.e(TAG, "LHR 结束数据: " + msgLastPosJson);
				LibDBLogPrint.printLogToFile("LHR 结束数据: " + msgLastPosJson);

				HttpResult httpResult = new HttpResult();
				HttpUtil.sendByPost(HttpHandle.UPLOAD, msgLastPosJson, httpResult, mActivity);

				Log.e(TAG, "LHR 结束数据反馈: " + httpResult.result);
				LibDBLogPrint.printLogToFile("LHR 结束数据反馈: " + httpResult.result);

			} else {

				JSONObject sendLastPosJson = new JSONObject();
				JSONObject jHead = new JSONObject();
				JSONObject jBody = new JSONObject();
				try {
					jHead.put("version", 1);
					jHead.put("mill", System.currentTimeMillis());
					jHead.put("order", "SDK_POS_REQ");
					jHead.put("zip", false);
					jHead.put("encrypt", false);
					jHead.put("key", appKey);

					jBody.put("user_id", user_id);
					jBody.put("type", 0);
					jBody.put("times", TimeUtil.parseToUTC(
							TimeUtil.dateLongFormatString(System.currentTimeMillis(), TimeUtil.format1)));
					// No fix was ever reported, so the position fields and zipData are zero or
					// empty.
					jBody.put("lon", 0);
					jBody.put("lat", 0);
					jBody.put("direction", 0);
					jBody.put("height", 0);
					jBody.put("speed", 0);
					jBody.put("state", 1);
					jBody.put("stroke", strokeID);
					jBody.put("vtime", 0);

					long endMileage = 0;

					if (mRealDistance > endDistance) {
						endMileage = 0;
					} else if (mRealDistance < endDistance) {
						endMileage = endDistance - mRealDistance;
					} else {
						endMileage = 0;
					}
					LibDBLogPrint
							.printLogToFile("最后一次距离间隔   mRealDistance=" + mRealDistance + "  endMileage=" + endMileage);

					mRealDistance = 0;

					jBody.put("mileage", endMileage);
					jBody.put("zipData", "");
					jBody.put("end_flag", 1);

					sendLastPosJson.put("head", jHead);
					sendLastPosJson.put("body", jBody);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String msgLastPosJson = sendLastPosJson.toString();
				Log.e(TAG, "LHR 结束数据: " + msgLastPosJson);
				LibDBLogPrint.printLogToFile("LHR 结束数据: " + msgLastPosJson);

				HttpResult httpResult = new HttpResult();
				HttpUtil.sendByPost(HttpHandle.UPLOAD, msgLastPosJson, httpResult, mActivity);

				Log.e(TAG, "LHR 结束数据反馈: " + httpResult.result);
				LibDBLogPrint.printLogToFile("LHR 结束数据反馈: " + httpResult.result);

			}

			// Called on this background thread: resultCode 0 with the summary's distance and
			// seconds, or -1 with zeros when no summary exists.
			if (mOnGainDriveFinishListener != null) {

				if (mSendStrokeData == null) {
					mOnGainDriveFinishListener.gainFinish(-1, 0, 0);
				} else {
					mOnGainDriveFinishListener.gainFinish(0, mSendStrokeData.miles, mSendStrokeData.times);
				}
			}

			// Cleared only after the callback has read the totals.
			mSendStrokeData = null;
			endDistance = 0;
		}
	}

	/**
	 * Posts one SDK_ACT_REQ record naming the trip's stroke id. The reply is only logged and
	 * nothing is saved on failure.
	 */
	private class SendStrokeActionRunnable implements Runnable {

		@Override
		public void run() {

			JSONObject sendMsgJson = new JSONObject();
			JSONObject head = new JSONObject();
			JSONObject body = new JSONObject();
			try {
				head.put("version", 1);
				head.put("mill", System.currentTimeMillis());
				head.put("order", "SDK_ACT_REQ");
				head.put("zip", false);
				head.put("encrypt", false);
				head.put("key", appKey);

				body.put("user_id", user_id);
				body.put("times", TimeUtil.parseToUTC(
						TimeUtil.dateLongFormatString(System.currentTimeMillis(), TimeUtil.format1)));
				body.put("action", "00001");
				body.put("object", strokeID);

				JSONObject info = new JSONObject();
				info.put("type", 0);
				body.put("info", info);

				sendMsgJson.put("head", head);
				sendMsgJson.put("body", body);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			String msgJson = sendMsgJson.toString();

			Log.e(TAG, "LHR: " + msgJson);
			LibDBLogPrint.printLogToFile("LHR 行为上报： " + msgJson);

			HttpResult httpResult = new HttpResult();
			HttpUtil.sendByPost(HttpHandle.UPLOAD, msgJson, httpResult, mActivity);

			Log.e(TAG, "LHR: " + httpResult.result);
			LibDBLogPrint.printLogToFile(
					"LHR 行为上报信息反馈： httpResult.code=" + httpResult.code + " httpResult.result=" + httpResult.result);

		}

	}

	/**
	 * While a trip runs, posts the hand-off to mMainHandler every mDelayMillis. The hand-off
	 * itself runs on the Handler's thread.
	 */
	private class handleDriveBhRunnable implements Runnable {

		@Override
		public void run() {
			while (mGainStart) {
				// The same Runnable object is posted each time.
				mMainHandler.post(mSendDataIntoDriveBhLib);
				try {
					Thread.sleep(mDelayMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns the buffered samples and fixes into arrays, empties the lists, feeds DriveBh, may
	 * retune the sensor rate, and refreshes endDistance.
	 */
	private class SendDataIntoDriveBhLib implements Runnable {

		@Override
		public void run() {

			if (mLineAcceList != null) {
				// Keeps the oldest 499 samples and drops the rest from the list itself.
				if (mLineAcceList.size() > 500) {
					mLineAcceList.subList(500 - 1, mLineAcceList.size()).clear();
				}
			}

			if (mLineAcceList != null) {
				if (mLineAcceList.size() > 0) {
					// Snapshots become arrays because the DriveBh handlers take arrays.
					mLineAcce = mLineAcceList.toArray(new MotionData[mLineAcceList.size()]);
				}
			}

			if (mGPSDataList != null) {
				if (mGPSDataList.size() > 0) {
					mGPSData = mGPSDataList.toArray(new GPSData[mGPSDataList.size()]);
				}
			}

			// Samples and fixes are cleared after the snapshot, so each reaches DriveBh at most
			// once.
			mLineAcceList.clear();
			mGPSDataList.clear();

			if (mLineAcce != null) {
				if (mLineAcce.length > 0) {
					DriveBh.accDataHandler(mLineAcce);
				}
			}
			if (mGPSData != null) {
				if (mGPSData.length > 0) {
					DriveBh.gpsDataHandler(mGPSData);
				}
			}

			// Slot 1 is the slot getSensorArray marks for linear acceleration. When a pass makes
			// no change, the flag stays false for the life of the instance, because nothing resets
			// it.
			if (mLineAcce != null && ifNeedAdjustSensor) {
				boolean hasAdjust = false;
				hasAdjust |= adjustRote(mLineAcce.length, 1,
						mLineAccSensor);
				ifNeedAdjustSensor &= hasAdjust;
			}

			LibDBLogPrint.printLogToFile("LHR -------------------------------------------- 底层库数据传输");
			// Distance is refreshed only here. The collection thread and stopGainData read the
			// latest value.
			endDistance = (long) (DriveBh.getDistance() * 1000);
			mLineAcce = null;
			mGPSData = null;

		}

	}

	/**
	 * Turns each DriveBh event into an event report at preLocation's position and time, and counts
	 * it for the trip summary.
	 */
	class GainDriveBhListener implements DriveBhHandler.INotifyDriveBhListener {

		@Override
		public void onDriveBhHappened(int type, GPSData gpsData, SensorData sensorData) {

			long changeType = 0;

			// Maps each library type to the report's type code. SNAP gets a code but no counter;
			// unknown types send 0.
			switch (type) {
			case DriveBh.HARDACCL:
				changeType = 6;
				mAccCount++;
				break;
			case 4:
				changeType = 8;
				mDecCount++;
				break;
			case DriveBh.HARDTURN:
				changeType = 7;
				mTurnCount++;
				break;

			case 8:
				changeType = 21;
				mTiredCount++;
				break;

			case DriveBh.HARDBRAK:
				changeType = 29;
				mBrakeCount++;
				break;

			case 7:
				changeType = 22;
				mOverspeedCount++;
				break;

			case DriveBh.SNAP:
				changeType = 9999;
				break;
			default:
				changeType = 0;
			}
			LibDBLogPrint.printLogToFile("onDriveBhHappened type=" + changeType);
			
			// The counter has already been bumped when an event arrives before any fix passes the
			// jump test. No callback or report follows in that case.
			if(preLocation != null){
				if (mOnGainDriveEventListener != null) {
					mOnGainDriveEventListener.getEventType((int) changeType, preLocation.getLongitude(),
						preLocation.getLatitude());
				}
			}else{
				return;
			}

			LibDBLogPrint.printLogToFile("LHR -------------------------------------------- 收集驾驶行为数据");
			JSONObject sendEventMsgJson = new JSONObject();
			JSONObject head = new JSONObject();
			JSONObject body = new JSONObject();
			try {
				head.put("version", 1);
				head.put("mill", System.currentTimeMillis());
				head.put("order", "SDK_POS_REQ");
				head.put("zip", false);
				head.put("encrypt", false);
				head.put("key", appKey);

				// The report uses preLocation's time and position, not the GPSData passed in.
				body.put("user_id", user_id);
				body.put("type", changeType);
				String eventTimes = TimeUtil
						.parseToUTC(TimeUtil.dateLongFormatString(preLocation.getTime(), TimeUtil.format1));
				body.put("times", eventTimes);

				double[] gg_cd = Coordinate.chinatowg(preLocation.getLongitude(), preLocation.getLatitude());

				body.put("lon", formatData(gg_cd[0], 7));
				body.put("lat", formatData(gg_cd[1], 7));
				body.put("direction", preLocation.getBearing());
				body.put("height", preLocation.getAltitude());
				body.put("speed", preLocation.getSpeed() * 3.6f);
				body.put("state", 1);
				body.put("stroke", strokeID);
				body.put("vtime", 0);
				body.put("mileage", 0);
				body.put("zipData", "");
				body.put("end_flag", 0);

				sendEventMsgJson.put("head", head);
				sendEventMsgJson.put("body", body);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The message is queued for the sender thread.
			mJsonSendEventList.add(sendEventMsgJson);

		}
	}

	/**
	 * Buffers linear-acceleration samples for the next DriveBh hand-off.
	 */
	class GainSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			switch (event.sensor.getType()) {
			case Sensor.TYPE_LINEAR_ACCELERATION:
				MotionData dataLA = new MotionData();
				dataLA.mx = event.values[0];
				dataLA.my = event.values[1];
				dataLA.mz = event.values[2];
				// Milliseconds since the trip started, cast to int. The value wraps after about
				// 24.8 days.
				dataLA.time = (int) (System.currentTimeMillis() - startTimeGain);

				// A sample is kept only if all three axes lie strictly between -50 and 50.
				if (mLineAcceList != null && dataLA != null) {
					if (isLineAccDataAvailable(dataLA.mx) && isLineAccDataAvailable(dataLA.my)
							&& isLineAccDataAvailable(dataLA.mz)) {
						mLineAcceList.add(dataLA);
					}
				}
				break;
			}
		}

		private boolean isLineAccDataAvailable(float data) {
			return (data > -50) && (data < 50);
		}

	}

	/**
	 * Steps the sensor's rate level one place when the sample count from one hand-off is outside
	 * the band for its level, then re-registers the listener. It returns true only when the level
	 * changed. The code needs the levels to run in order from SENSOR_SLOW to SENSOR_FASTEST. For
	 * example, at SENSOR_NORMAL with 50 samples, the level moves down one.
	 */
	private boolean adjustRote(int length, int position, Sensor sensor) {
		boolean adjust = false;
		if (sensor != null) {
			// length is one hand-off's sample count, at most 500 after trimming, so the result
			// depends on mDelayMillis.
			int rateCompareToDefine = getRateCompareToDefine(length, mSensorsRateArray[position]);
			if (DriveBh.FASTER_THEN_DEFINE == rateCompareToDefine) {
				if (mSensorsRateArray[position] != DriveBh.SENSOR_SLOW) {
					mSensorsRateArray[position]--;
					resetRegisterListener(sensor, mSensorsRateArray[position]);
					adjust = true;
				}
			} else if (DriveBh.SLOWER_THEN_DEFINE == rateCompareToDefine) {
				if (mSensorsRateArray[position] != DriveBh.SENSOR_FASTEST) {
					mSensorsRateArray[position]++;
					resetRegisterListener(sensor, mSensorsRateArray[position]);
					adjust = true;
				}
			}
		}
		return adjust;
	}

	// 1: more samples than expected for the level, 2: fewer, 0: within range
	private int getRateCompareToDefine(int arrayLength, int level) {
		// Bands: SLOW can only be too fast, above 22. NORMAL is 20 to 44, FASTER is 40 to 66, and
		// FASTEST can only be too slow, below 54. For example, NORMAL with 30 samples stays. An
		// unknown level always counts as equivalent.
		int rateCompareAndDefine = DriveBh.EQUIVALENT_TO_DEFINE;
		switch (level) {
		case DriveBh.SENSOR_SLOW:
			if (arrayLength > 22) {
				rateCompareAndDefine = DriveBh.FASTER_THEN_DEFINE;
			}
			break;
		case DriveBh.SENSOR_NORMAL:
			if (arrayLength > 44) {
				rateCompareAndDefine = DriveBh.FASTER_THEN_DEFINE;
			} else if (arrayLength < 20) {
				rateCompareAndDefine = DriveBh.SLOWER_THEN_DEFINE;
			}
			break;
		case DriveBh.SENSOR_FASTER:
			if (arrayLength > 66) {
				rateCompareAndDefine = DriveBh.FASTER_THEN_DEFINE;
			} else if (arrayLength < 40) {
				rateCompareAndDefine = DriveBh.SLOWER_THEN_DEFINE;
			}
			break;
		case DriveBh.SENSOR_FASTEST:
			if (arrayLength < 54) {
				rateCompareAndDefine = DriveBh.SLOWER_THEN_DEFINE;
			}
			break;
		default:
			break;
		}
		return rateCompareAndDefine;
	}

	/**
	 * Unregisters before registering again, so the listener never receives the sensor at two
	 * rates.
	 */
	private boolean resetRegisterListener(Sensor sensorName, int level) {
		mSensorManager.unregisterListener(mGainSensorListener, sensorName);
		return mSensorManager.registerListener(mGainSensorListener, sensorName, getRateByLevel(level));
	}

	/**
	 * Converts a level to a SensorManager delay. Any other level, including SENSOR_FASTEST, gives
	 * SENSOR_DELAY_FASTEST.
	 */
	private int getRateByLevel(int level) {
		int rate = SensorManager.SENSOR_DELAY_FASTEST;
		switch (level) {
		case DriveBh.SENSOR_SLOW:
			rate = SensorManager.SENSOR_DELAY_NORMAL;
			break;
		case DriveBh.SENSOR_NORMAL:
			rate = SensorManager.SENSOR_DELAY_UI;
			break;
		case DriveBh.SENSOR_FASTER:
			rate = SensorManager.SENSOR_DELAY_GAME;
			break;
		}
		return rate;
	}

	/**
	 * Rounds to length decimals by building a pattern such as "#0.0000000" for 7. For example,
	 * 116.12345678 becomes 116.1234568. A length of 0 rounds to a whole number.
	 */
	private double formatData(double data, int length) {
		String format = "#0";
		for (int i = 0; i < length; i++) {
			if (i == 0) {
				format += ".0";
			} else {
				format += "0";
			}
		}

		DecimalFormat df1 = new DecimalFormat(format);

		// The formatted text is parsed back with Double.valueOf, so the default locale's decimal
		// separator must be a plain point.
		return Double.valueOf(df1.format(data));
	}

	/**
	 * A new random id for each trip. It tags every report, the summary and the action record.
	 */
	private String getMyUUID() {

		return UUID.randomUUID().toString(); // 随机的UUID转为字符串
	}

	public void setOnGainLoctionListener(OnGainLoctionListener listener) {
		this.mOnGainLoctionListener = listener;
	}

	/**
	 * Called from the location callback, including for the three warm-up fixes, with the raw AMap
	 * fix and the current endDistance.
	 */
	public interface OnGainLoctionListener {
		public void getLocationData(AMapLocation location, long distance);
	}

	public void setOnGainDriveEventListener(OnGainDriveEventListener listener) {
		this.mOnGainDriveEventListener = listener;
	}

	/**
	 * Receives the mapped event code with preLocation's unconverted AMap longitude and latitude.
	 */
	public interface OnGainDriveEventListener {
		public void getEventType(int type, double lon, double lat);
	}

	public void setOnGainDriveFinishListener(OnGainDriveFinishListener listener) {
		this.mOnGainDriveFinishListener = listener;
	}

	/**
	 * Called once per stop from SendStrokeRunnable's background thread.
	 */
	public interface OnGainDriveFinishListener {
		public void gainFinish(int resultCode, long miles, long times);
	}

}
