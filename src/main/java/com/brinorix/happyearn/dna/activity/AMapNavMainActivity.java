/*
 * Shows a map screen, built on the AMap SDK, that tracks the phone user and a car. The AMap
 * location client moves the person marker and its accuracy circle, and the accelerometer and
 * magnetometer turn that marker to the phone's heading. Every 10 s a timer fetches the car
 * position over HTTP on a worker thread, converts it to map coordinates and draws it on the UI
 * thread. A second 10 s timer recenters the camera on the person, and touching the map or pressing
 * the car button restarts it, so the view the user chose holds for a full 10 s. Both timers only
 * post messages to a main-looper Handler, so every map and view change runs on the UI thread.
 */
package com.brinorix.happyearn.dna.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.dna.util.DBManager;
import com.brinorix.happyearn.dna.util.NavController;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class AMapNavMainActivity extends Activity {
    /**
     * Writes through the log4j file setup made in onCreate; the sensor listener logs each heading
     * it applies to the person marker.
     */
    private Logger log = Logger.getLogger(AMapDriveMainActivity.class);
    private OnMyClickListener mOnClickListener;
    private TextView tv_amapdrive_search;
    private ImageView iv_amapdrive_traffic, iv_getCarLocation,
            iv_getPeopleLocation, iv_amapdrive_close, iv_zoomIn, iv_zoomOut;
    private MapView mMapView;
    private AMap mMap;
    /**
     * Replaced in onCreate by the launching Intent's extras, which are null if an extra is absent;
     * getCarLocationFromServer sends the first two as uid and token to the third.
     */
    private String userId = "", userToken = "", appCarLocationURL = "";
    private AMapLocationClient mMapLocationClient;
    private Marker mPeopleMarker = null;
    private Circle mPeopleCircle = null;
    /**
     * Latest successful fix from the location client, null until the first one arrives; every
     * recenter path checks it before moving the camera.
     */
    private LatLng peoplePosition = null;
    private Marker mCarMarker = null;
    /**
     * Car position after conversion to map coordinates, written only on the UI thread; null until
     * a server reply carries lat and lon.
     */
    private LatLng carPosition = null;
    /**
     * Lets the first fix center the camera once; later fixes only move the marker and circle, so
     * the user's panning is not undone on every update.
     */
    private boolean isFirstWorking = true;
    /**
     * City of the latest fix, handed to the search screen; it stays empty until a fix supplies
     * one.
     */
    private String currCity = "";
    /**
     * Zoom that every recenter animation reuses; the camera-change listener keeps it current so
     * recentering never changes the zoom the user picked.
     */
    private float currZoom = 0f;
    private SensorManager mSensorManager = null;
    private MySensorEventListener mMySensorEventListener = null;
    private Sensor mAccSensor = null, mMagSensor = null;
    /**
     * mTimer drives the person recenter and is rebuilt whenever the user interacts; mCarTimer
     * drives the car fetch and only stops when the screen closes.
     */
    private Timer mTimer = null, mCarTimer = null;
    /**
     * Bound to the main looper so the timer threads, which only post messages, never touch views
     * or the map directly.
     */
    private Handler mCarMessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // arg1 selects the job: this value starts a car fetch, the other value recenters on
            // the person.
            if (msg.arg1 == 20161008) {
                getCarLocation();
            } else if (msg.arg1 == 888888) {
                // Before the first fix there is nothing to center on, so the tick does nothing.
                if (peoplePosition == null) {
                    return;
                }
                // The person icon shows pressed and the car icon plain, matching the camera target
                // this branch is about to set.
                iv_getPeopleLocation
                        .setImageResource(R.drawable.ic_people_location_press);
                iv_getCarLocation
                        .setImageResource(R.drawable.ic_location);
                CameraPosition cp = new CameraPosition(peoplePosition, currZoom,
                        0f, 0f);
                mMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(cp), 220, null);
            }
        }

    };

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amapdrivemain_activity);
        // Logs go to a folder named after the package on external storage; mkdir creates only the
        // last directory of that path.
        String filePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + getPackageName()
                + File.separator + "log" + File.separator;
        // The file name carries the current day in yyyy-MM-dd form, so each calendar day writes a
        // new log file.
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String fileName = "log-" + time + ".log";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        final LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(filePath + fileName);
        logConfigurator.setRootLevel(Level.ALL);
        logConfigurator.setLevel("org.apache", Level.ALL);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        // 1024 * 1024 * 2 = 2,097,152 bytes per log file before the appender rolls over.
        logConfigurator.setMaxFileSize(1024 * 1024 * 2);
        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();
        // These three extras are the only inputs the car request needs; nothing else in this class
        // sets them.
        Intent getIntent = getIntent();
        userId = getIntent.getStringExtra("userId");
        userToken = getIntent.getStringExtra("userToken");
        appCarLocationURL = getIntent.getStringExtra("appCarLocationURL");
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
        mMapView = (MapView) findViewById(R.id.mv_mapshow);
        // The MapView must get onCreate with the saved state before getMap is used, and the
        // lifecycle methods below forward onResume, onPause, onDestroy and onSaveInstanceState the
        // same way.
        mMapView.onCreate(savedInstanceState);
        iv_getCarLocation.setVisibility(View.VISIBLE);
        isFirstWorking = true;
        /* 地图定位 */
        mMap = mMapView.getMap();
        // The location source has empty callbacks, so the built-in my-location layer is never fed;
        // the person is drawn with the marker and circle added below instead.
        mMap.setLocationSource(new MapLocationSource());
        mMap.setOnMapTouchListener(new MyMapTouchListener());
        mMap.setOnCameraChangeListener(new MyMapCameraChangeListener());
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        CameraUpdateFactory.zoomBy(15f);
        CameraUpdateFactory.zoomTo(15f);
        // Starts at zoom 15 and records it in currZoom so the first recenter keeps that level.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        currZoom = 15f;
        // 地图显示图标
        mCarMarker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .draggable(true).icon(
                        BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(),
                                        R.drawable.car))));
        // The car marker stays hidden until getCarLocationFromServer or the car button shows it
        // with a real position.
        mCarMarker.setToTop();
        mCarMarker.setVisible(false);
        mPeopleMarker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .draggable(true).icon(
                        BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                .decodeResource(getResources(),
                                        R.drawable.people))));
        mPeopleMarker.setToTop();
        // Circle drawn around the person, with the fix accuracy as its radius in meters; same blue
        // hue for the stroke and fill, with different alpha.
        mPeopleCircle = mMap.addCircle(new CircleOptions().strokeColor(
                Color.argb(80, 100, 149, 237)).fillColor(
                Color.argb(50, 100, 149, 237)).strokeWidth(1));
        // Requests a high-accuracy fix every 3000 ms; MyMapLocationListener receives the results.
        mMapLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(3000);
        mMapLocationClient.setLocationOption(option);
        mMapLocationClient.setLocationListener(new MyMapLocationListener());
        mMapLocationClient.startLocation();
        NavController.getInstance(getApplicationContext()).unInit();
        // Both sensors feed one listener, which needs a reading from each before it can compute a
        // heading; the two are unregistered in onDestroy.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mMySensorEventListener = new MySensorEventListener();
        mSensorManager.registerListener(mMySensorEventListener, mAccSensor, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(mMySensorEventListener, mMagSensor, SensorManager.SENSOR_DELAY_GAME);
        // First run is immediate, but the handler skips it until a fix exists, then recenters
        // every 10 s unless a touch or the car button restarts this timer.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 888888;
                mCarMessageHandler.sendMessage(msg);
            }
        }, 0, 10 * 1000);
        // Fetches the car position at once and then every 10 s; each tick starts its own worker
        // thread through getCarLocation.
        mCarTimer = new Timer();
        mCarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 20161008;
                mCarMessageHandler.sendMessage(msg);
            }
        }, 0, 10 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops new handler messages, and the location client is stopped
        // and released so no fixes arrive after the screen is gone.
        mMapView.onDestroy();
        mSensorManager.unregisterListener(mMySensorEventListener, mAccSensor);
        mSensorManager.unregisterListener(mMySensorEventListener, mMagSensor);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mCarTimer != null) {
            mCarTimer.cancel();
            mCarTimer = null;
        }
        if (mMapLocationClient != null) {
            mMapLocationClient.stopLocation();
            mMapLocationClient.onDestroy();
            mMapLocationClient = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks for confirmation through the same
        // dialog as the close button.
        showFinishDialog();
    }

    /**
     * Builds a confirmation dialog from a custom layout: cancel only dismisses it, while confirm
     * stops both timers, closes the DBManager instance and finishes the activity.
     */
    @SuppressLint("InflateParams")
    private void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(
                R.layout.dialog_amapdrive_finishex, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView amapdrive_finishcancel = (TextView) view
                .findViewById(R.id.amapdrive_finishcancelex);
        amapdrive_finishcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView amapdrive_finishconfirm = (TextView) view
                .findViewById(R.id.amapdrive_finishconfirmex);
        amapdrive_finishconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mCarTimer != null) {
                    mCarTimer.cancel();
                    mCarTimer = null;
                }
                // The database singleton is closed here, on confirmed exit, not in onDestroy.
                DBManager.getInstance().close();
                finish();
            }
        });
        dialog.show();
    }

    // 定位
    class MyMapLocationListener implements AMapLocationListener {
        /**
         * An error code of 0 marks a usable fix; any other fix is ignored, so the marker and
         * circle keep their last position.
         */
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null && location.getErrorCode() == 0) {
                currCity = location.getCity();
                peoplePosition = new LatLng(location.getLatitude(),
                        location.getLongitude());
                mPeopleMarker.setPosition(peoplePosition);
                mPeopleCircle.setCenter(new LatLng(location.getLatitude(),
                        location.getLongitude()));
                // getAccuracy is in meters, so a fix accurate to 30 m draws a 30 m circle.
                mPeopleCircle.setRadius(location.getAccuracy());
                // Only the very first good fix moves the camera; after that the recenter timer and
                // the buttons decide where it points.
                if (isFirstWorking) {
                    CameraPosition cp = new CameraPosition(peoplePosition,
                            currZoom, 0f, 0f);
                    mMap.animateCamera(
                            CameraUpdateFactory.newCameraPosition(cp), 220, null);
                    isFirstWorking = false;
                }
            }
        }
    }

    // 地图的定位监听
    class MapLocationSource implements LocationSource {
        /**
         * Both callbacks are empty, so the map never receives locations through this source.
         */
        @Override
        public void activate(LocationSource.OnLocationChangedListener listener) {

        }

        @Override
        public void deactivate() {

        }
    }

    // 地图的镜头变动监听
    class MyMapCameraChangeListener implements AMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Exact float comparison: only at exactly the max level does the zoom-in button show
            // its plain image, for example zoom 19 against max 19; any other level shows the
            // pressed image.
            if (cameraPosition.zoom == mMap.getMaxZoomLevel()) {
                iv_zoomIn.setImageResource(R.drawable.ic_zoomin);
            } else {
                iv_zoomIn.setImageResource(R.drawable.ic_zoomin_press);
            }
            if (cameraPosition.zoom == mMap.getMinZoomLevel()) {
                iv_zoomOut.setImageResource(R.drawable.ic_zoomout);
            } else {
                iv_zoomOut.setImageResource(R.drawable.ic_zoomout_press);
            }
            // Keeps currZoom in step with every camera move, including pinch and the zoom buttons,
            // so later recenters reuse it.
            currZoom = cameraPosition.zoom;
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {

        }
    }

    // 地图的触摸监听
    class MyMapTouchListener implements AMap.OnMapTouchListener {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            // Only drag moves update the two location icons, but any touch event reaches the timer
            // restart below.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                LatLng movedCenter = mMap.getCameraPosition().target;
                double curPoitionLat, curPoitionLon;
                if (peoplePosition != null) {
                    curPoitionLat = Math.abs(movedCenter.latitude
                            - peoplePosition.latitude);
                    curPoitionLon = Math.abs(movedCenter.longitude
                            - peoplePosition.longitude);
                    // Either axis off by at least 0.00001 degrees (about 1.1 m of latitude) switches
                    // the icon to its unselected image; it stays selected only when both are
                    // within that range.
                    if (curPoitionLat >= .00001 || curPoitionLon >= .00001) {
                        iv_getPeopleLocation
                                .setImageResource(R.drawable.ic_people_location);
                    } else {
                        iv_getPeopleLocation
                                .setImageResource(R.drawable.ic_people_location_press);
                    }
                }
                // Applies the same 0.00001-degree test to the car icon, and only once a car
                // position is known.
                if (carPosition != null) {
                    curPoitionLat = Math.abs(movedCenter.latitude
                            - carPosition.latitude);
                    curPoitionLon = Math.abs(movedCenter.longitude
                            - carPosition.longitude);
                    if (curPoitionLat >= .00001 || curPoitionLon >= .00001) {
                        iv_getCarLocation
                                .setImageResource(R.drawable.ic_location);
                    } else {
                        iv_getCarLocation
                                .setImageResource(R.drawable.ic_location_press);
                    }
                }
            }
            // Restarting with a 10 s initial delay pushes the next recenter 10 s past the latest
            // touch, so the view the user dragged to is not pulled back mid-gesture.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = 888888;
                    mCarMessageHandler.sendMessage(msg);
                }
            }, 10 * 1000, 10 * 1000);
        }
    }

    /**
     * One listener serves all seven buttons and dispatches on the view id.
     */
    class OnMyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_amapdrive_search:
                    Intent searchIntent = new Intent(AMapNavMainActivity.this,
                            AMapNavSearchActivity.class);
                    // Without a city from a fix, the search screen gets a fixed default city name.
                    if (TextUtils.isEmpty(currCity)) {
                        currCity = "深圳市";
                    }
                    searchIntent.putExtra("currCity", currCity);
                    startActivity(searchIntent);
                    break;
                case R.id.iv_amapdrive_traffic:
                    // Toggles the live traffic layer and matches the icon and toast to the new
                    // state.
                    if (mMap.isTrafficEnabled()) {
                        mMap.setTrafficEnabled(false);
                        iv_amapdrive_traffic
                                .setImageResource(R.drawable.ic_lukuang);
                        Toast.makeText(getApplicationContext(), "关闭实时路况",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mMap.setTrafficEnabled(true);
                        iv_amapdrive_traffic
                                .setImageResource(R.drawable.ic_lukuang_press);
                        Toast.makeText(getApplicationContext(), "开启实时路况",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.iv_getCarLocation:
                    // Until the first car fetch succeeds there is nothing to show, so the user
                    // gets a retry message and nothing else changes.
                    if (carPosition == null) {
                        Toast.makeText(getApplicationContext(), "获取车辆位置失败，请稍后重试！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    iv_getCarLocation
                            .setImageResource(R.drawable.ic_location_press);
                    iv_getPeopleLocation
                            .setImageResource(R.drawable.ic_people_location);
                    if (carPosition != null) {
                        mCarMarker.setVisible(true);
                        CameraPosition cp = new CameraPosition(carPosition,
                                currZoom, 0f, 0f);
                        mMap.animateCamera(
                                CameraUpdateFactory.newCameraPosition(cp), 220,
                                null);
                    }
                    // Restarting the recenter timer gives the car view a full 10 s before the
                    // camera returns to the person.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.arg1 = 888888;
                            mCarMessageHandler.sendMessage(msg);
                        }
                    }, 10 * 1000, 10 * 1000);
                    break;
                case R.id.iv_getPeopleLocation:
                    iv_getPeopleLocation
                            .setImageResource(R.drawable.ic_people_location_press);
                    iv_getCarLocation
                            .setImageResource(R.drawable.ic_location);
                    // The icons switch even with no fix yet; the camera moves only once
                    // peoplePosition is known.
                    if (peoplePosition != null) {
                        CameraPosition cp = new CameraPosition(peoplePosition,
                                currZoom, 0f, 0f);
                        mMap.animateCamera(
                                CameraUpdateFactory.newCameraPosition(cp), 220,
                                null);
                    }
                    break;
                case R.id.iv_zoomIn:
                    // Each press animates one zoom level in 220 ms; the camera-change listener
                    // then updates currZoom and the button images.
                    mMap.animateCamera(CameraUpdateFactory.zoomIn(), 220, null);
                    CameraUpdateFactory.zoomBy(3f);
                    break;
                case R.id.iv_zoomOut:
                    mMap.animateCamera(CameraUpdateFactory.zoomOut(), 220, null);
                    CameraUpdateFactory.zoomBy(3f);
                    break;
                case R.id.iv_amapdrive_close:
                    showFinishDialog();
                    break;
            }
        }
    }

    /**
     * The request runs off the main thread, where Android forbids network access; a new thread is
     * created on every call.
     */
    private void getCarLocation() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Toast needs a Looper on the calling thread, and getCarLocationFromServer
                    // shows toasts from this worker thread. The loop runs what is pending and
                    // then ends, so the thread ends too.
                    Looper.prepare();
                    getCarLocationFromServer();
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends uid and token by GET, reads the JSON reply and, on errCode "200", converts the
     * reported lat and lon and draws the car; other outcomes show a retry toast.
     */
    private void getCarLocationFromServer() {
        HashMap<String, String> objRequest = new HashMap<String, String>();
        objRequest.put("uid", userId);
        objRequest.put("token", userToken);
        // sendHttp returns null if the request fails with an IOException.
        final String response = sendHttp(appCarLocationURL, objRequest, "GET");
        try {
            JSONObject objResponse = new JSONObject(response);
            String errCode = objResponse.getString("errCode");
            // errCode is compared as text, so the reply must hold "200" as a string or a value
            // that prints as 200.
            if (errCode.equals("200")) {
                JSONObject data = null;
                // The position object is taken from msg when present, otherwise from data;
                // getString returns its JSON text in either case, and that text is parsed again.
                if (!objResponse.isNull("msg")) {
                    data = new JSONObject(objResponse.getString("msg"));
                } else if (!objResponse.isNull("data")) {
                    data = new JSONObject(objResponse.getString("data"));
                }
                // lat and lon are read as text and parsed, so a reply without both leaves
                // carPosition unchanged and shows no error.
                if (data != null && !data.isNull("lat") && !data.isNull("lon")) {
                    LatLng gpsPosition = new LatLng(Double.parseDouble(data.getString("lat")),
                            Double.parseDouble(data.getString("lon")));
                    // The server position is treated as GPS coordinates and converted to the map's
                    // coordinate system before it is stored and drawn, on the main thread.
                    CoordinateConverter converter = new CoordinateConverter(this);
                    // CoordType.GPS 待转换坐标类型
                    converter.from(CoordinateConverter.CoordType.GPS);
                    // 待转换坐标点 LatLng类型
                    converter.coord(gpsPosition);
                    // 执行转换操作
                    final LatLng destLatLng = converter.convert();
                    // carPosition and the marker are written on the UI thread, where the click and
                    // touch listeners read them.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            carPosition = destLatLng;
                            mCarMarker.setPosition(carPosition);
                            mCarMarker.setVisible(true);
                        }
                    });
                }
            } else {
                // A non-200 errCode shows the retry toast from this worker thread, which is why
                // getCarLocation prepares a Looper.
                Toast.makeText(getApplicationContext(), "获取车辆位置失败，请稍后重试！", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "获取车辆位置失败，请稍后重试！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // 发送数据
    @SuppressLint("DefaultLocale")
    private String sendHttp(String strUrl, HashMap<String, String> params,
                            String method) {
        // For GET, or a null method, the parameters go in the query string; for any other method
        // the request is sent as POST. Connect and read time out after 5 s, redirects are not
        // followed, and on an IOException the result stays null after a retry toast.
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String rs = null;
        try {
            StringBuffer sb = new StringBuffer();
            // Example: a base URL u with uid=7 and token=ab becomes u?uid=7&token=ab&, with the
            // pair order set by HashMap iteration.
            if (method == null || method.toUpperCase().equals("GET")) {
                strUrl = strUrl + "?" + urlencode(params);
            }
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (method != null && !method.toUpperCase().equals("GET")) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            } else {
                conn.setRequestMethod("GET");
            }
            conn.setUseCaches(false);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            // A body is written only when method is POST, ignoring case, and params is not empty;
            // a null method never gets here because GET returns false first.
            if (!params.isEmpty()
                    && method.toUpperCase().equals("POST")) {
                DataOutputStream out = new DataOutputStream(
                        conn.getOutputStream());
                out.writeBytes(urlencode(params));
            }
            // Lines are read as UTF-8 and joined without their line breaks, which does not matter
            // for JSON.
            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String strRead;
            while ((strRead = reader.readLine()) != null) {
                sb.append(strRead);
            }
            rs = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "获取车辆位置失败，请稍后重试！", Toast.LENGTH_SHORT)
                    .show();
        } finally {
            // Runs on every path, closing the reader and dropping the connection whether or not
            // the read succeeded.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    // 封装参数
    private static String urlencode(HashMap<String, String> data) {
        // Joins each pair as key=value&: values are URL-encoded as UTF-8, keys are appended as
        // they are, and the result always ends with & unless the map is empty, which gives "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> i : data.entrySet()) {
            String k = i.getKey();
            String v = i.getValue();
            try {
                // v + "" turns a null value into the text null; for example uid mapped to "a b"
                // gives uid=a+b&.
                sb.append(k).append("=")
                        .append(URLEncoder.encode(v + "", "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Turns accelerometer and magnetometer readings into a compass heading and rotates the person
     * marker to match.
     */
    private class MySensorEventListener implements SensorEventListener {

        /**
         * Start as zeros and are replaced by the latest reading of each sensor type.
         */
        private float[] accValues = new float[3];
        private float[] magValues = new float[3];
        /**
         * Holds the 3x3 rotation matrix, row by row, that getOrientation reads.
         */
        private float[] r = new float[9];// 用来存储转换矩阵
        private float[] values = new float[3];
        /**
         * Starts at 0, so the first heading more than 5 degrees from 0 is applied at once.
         */
        private int lastAngle = 0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The framework may reuse event.values between events, so each reading is copied
                // before it is kept.
                accValues = event.values.clone();
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magValues = event.values.clone();
            }
            // Needs both an accelerometer and a magnetometer reading; until one has arrived its
            // array is still the initial zeros and no heading is taken.
            if (!SensorManager.getRotationMatrix(r, null, accValues, magValues)) {
                return;
            }
            // values[0] is the azimuth in radians, -π to π. Negating it and adding 90 degrees
            // turns a north heading (0) into 90 and an east heading (π/2) into 0, so curAngle runs
            // from -90 to 270.
            SensorManager.getOrientation(r, values);
            int curAngle = Math.round(-(float) Math.toDegrees(values[0]) + 90f);
            // lastAngle is the angle last applied, so a slow turn rotates the marker once it adds
            // up to more than 5 degrees.
            if (Math.abs(curAngle - lastAngle) > 5) {
                // Example: with lastAngle 90, a heading of 95 is skipped (difference 5) and 96 is
                // applied and stored.
                mPeopleMarker.setRotateAngle(curAngle);
                log.info("onSensorChanged:" + curAngle);
                lastAngle = curAngle;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }
}
