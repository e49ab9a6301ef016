/*
 * Background service that feeds the driving-behaviour library from location fixes and
 * linear-acceleration events, and announces the results through local broadcasts. onStartCommand
 * sets everything up once, guarded by running. The location and sensor listeners append to gpsList
 * and motionList, and the feeder Runnable hands both batches to DriveBh every second and then
 * empties them. Library events arrive in eventListener and are broadcast at lastLocation.
 * onDestroy undoes each step, but only when running is set.
 */
package com.dorvotro.drive_dna.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorvotro.drive_dna.libDriveBh.DriveBh;
import com.dorvotro.drive_dna.libDriveBh.DriveBhHandler;
import com.dorvotro.drive_dna.libDriveBh.GPSData;
import com.dorvotro.drive_dna.libDriveBh.LibDBLogPrint;
import com.dorvotro.drive_dna.libDriveBh.MotionData;
import com.dorvotro.drive_dna.libDriveBh.SensorData;
import com.dorvotro.drive_dna.utils.Coordinate;
import com.dorvotro.drive_dna.utils.LocationFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动追加点服务：跟随定位和线性加速度，行驶速度的点以 REAL_TIME_POINT、驾驶行为以 THE_EVENT_POINTS
 * 本地广播出去（经纬度为地图坐标的字符串）。由 AutonomousManagement 启动和停止。
 */
public class AutoJudgeDriveStateService extends Service {
	private static final int FEED_INTERVAL_MS = 1000;

	private String uid;
	private AMapLocationClient locationClient;
	private SensorManager sensorManager;
	private Sensor lineAccSensor;
	/**
	 * Main looper: the feeder runs on the main thread, and so do sensor events registered without
	 * a Handler, so those two never touch motionList at the same time.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MotionData> motionList = new ArrayList<MotionData>();
	private final List<GPSData> gpsList = new ArrayList<GPSData>();
	private AMapLocation lastLocation;
	private long startTime;
	private boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; uid then keeps its earlier value.
		if (intent != null) {
			uid = intent.getStringExtra("uid");
		}
		// Repeated start commands only refresh uid; the library, sensors and location updates are
		// set up once per running period.
		if (!running) {
			running = true;
			startTime = System.currentTimeMillis();
			LibDBLogPrint.printLogToFile("自动追加点开始 uid=" + uid);

			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			lineAccSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
			// Sixteen presence flags for the library. Only slots 1 and 10 are filled from this
			// device's sensors, and the rest stay zero.
			byte[] sensors = new byte[16];
			sensors[1] = (byte) (lineAccSensor != null ? DriveBh.SENSOR_EXIST : DriveBh.SENSOR_NONEXISTENCE);
			sensors[10] = (byte) (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null ? DriveBh.SENSOR_EXIST : DriveBh.SENSOR_NONEXISTENCE);
			DriveBhHandler.addNotifyDriveBhListener(eventListener);
			DriveBh.initDriveBhLib(sensors);
			if (lineAccSensor != null) {
				sensorManager.registerListener(sensorListener, lineAccSensor, SensorManager.SENSOR_DELAY_UI);
			}

			locationClient = new AMapLocationClient(this);
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setInterval(1000);
			locationClient.setLocationOption(option);
			locationClient.setLocationListener(locationListener);
			locationClient.startLocation();

			handler.postDelayed(feeder, FEED_INTERVAL_MS);
		}
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (running) {
			running = false;
			// Feeding stops first, so no batch reaches the library after uninitDriveBhLib.
			handler.removeCallbacks(feeder);
			locationClient.onDestroy();
			if (lineAccSensor != null) {
				sensorManager.unregisterListener(sensorListener, lineAccSensor);
			}
			DriveBhHandler.removeNotifyDriveBhListener(eventListener);
			DriveBh.uninitDriveBhLib();
			LibDBLogPrint.printLogToFile("自动追加点结束 uid=" + uid);
		}
	}

	private void broadcast(Intent intent, double lon, double lat) {
		intent.putExtra("lon", String.valueOf(lon));
		intent.putExtra("lat", String.valueOf(lat));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private final AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Speed here is in m/s. A fix at 1.5 m/s, or one with a non-zero error code, is
			// dropped and not broadcast, while a fix at 20 m/s passes.
			if (location == null || location.getErrorCode() != 0 || !LocationFilter.checkSpeed(location.getSpeed())) {
				return;
			}
			lastLocation = location;
			// Broadcast in the map's own coordinates, before conversion; the library receives
			// WGS-84 below.
			broadcast(new Intent("REAL_TIME_POINT"), location.getLongitude(), location.getLatitude());

			double[] wgs = Coordinate.chinatowg(location.getLongitude(), location.getLatitude());
			GPSData gps = new GPSData();
			gps.time = location.getTime() / 1000;
			gps.longitude = wgs[0];
			gps.latitude = wgs[1];
			gps.altitude = location.getAltitude();
			// Converts m/s to km/h, so 20 m/s becomes 72.
			gps.speed = location.getSpeed() * 3.6f;
			gps.direction = location.getBearing();
			gps.radius = location.getAccuracy();
			gpsList.add(gps);
		}
	};

	private final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			MotionData data = new MotionData();
			data.mx = event.values[0];
			data.my = event.values[1];
			data.mz = event.values[2];
			data.time = (int) (System.currentTimeMillis() - startTime);
			motionList.add(data);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * 每秒把积累的加速度和行驶中的点交给驾驶行为库
	 */
	private final Runnable feeder = new Runnable() {
		@Override
		public void run() {
			// Each list is copied to an array and cleared in the same run, so every sample is
			// handed over exactly once. An empty list skips the library call for that second.
			if (!motionList.isEmpty()) {
				DriveBh.accDataHandler(motionList.toArray(new MotionData[motionList.size()]));
				motionList.clear();
			}
			if (!gpsList.isEmpty()) {
				DriveBh.gpsDataHandler(gpsList.toArray(new GPSData[gpsList.size()]));
				gpsList.clear();
			}
			// Reposts itself; only removeCallbacks in onDestroy ends the cycle.
			handler.postDelayed(this, FEED_INTERVAL_MS);
		}
	};

	/**
	 * 驾驶行为库的事件码转为上报的事件类型，与 GainDriveData 相同
	 */
	private static long uploadType(int type) {
		// Library codes become upload types: for example, DriveBh.HARDBRAK becomes 29, and any
		// unlisted code becomes 0.
		switch (type) {
		case DriveBh.HARDACCL: return 6;
		case 4: return 8;
		case DriveBh.HARDTURN: return 7;
		case 8: return 21;
		case DriveBh.HARDBRAK: return 29;
		case 7: return 22;
		case DriveBh.SNAP: return 9999;
		default: return 0;
		}
	}

	private final DriveBhHandler.INotifyDriveBhListener eventListener = new DriveBhHandler.INotifyDriveBhListener() {
		@Override
		public void onDriveBhHappened(int eventType, GPSData gpsData, SensorData sensorData) {
			// Uses the last accepted fix rather than gpsData, so no event is broadcast before the
			// first fix has passed the filter.
			if (lastLocation != null) {
				Intent intent = new Intent("THE_EVENT_POINTS");
				intent.putExtra("type", uploadType(eventType));
				broadcast(intent, lastLocation.getLongitude(), lastLocation.getLatitude());
			}
		}
	};
}
