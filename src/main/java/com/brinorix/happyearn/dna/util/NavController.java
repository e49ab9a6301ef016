/*
 * Wraps one shared AMap navigator and its voice-prompt controller behind a single instance. init
 * creates both and registers the voice controller as a navigator listener; unInit destroys them,
 * and init can run again afterwards. Apart from removeAMapNaviListener, the navigation methods use
 * the navigator without null checks, so init must come first. Screens register one extra listener
 * at a time through addAMapNaviListener. When registered as a listener itself, the class shows a
 * toast on route failure and opens the navigation display screen on success.
 */
package com.brinorix.happyearn.dna.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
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
import com.autonavi.tbt.TrafficFacilityInfo;
import com.brinorix.happyearn.dna.activity.AMapNavDisplayActivity;

import java.util.List;

public class NavController implements AMapNaviListener{
    private static NavController mController = null;
    private Context mContext = null;

    private boolean mIsHasInit = false;
    private AMapNavi mAMapNavi = null;
    private TTSController mTTSController = null;

    private AMapNaviListener mCurrentNaviListener = null;

    private NavController(Context context) {
        mContext = context;
    }

    /**
     * The Context from the first call is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static NavController getInstance(Context context) {
        if (mController == null) {
            mController = new NavController(context);
        }
        return mController;
    }

    public void init() {
        // The flag makes repeated init calls do nothing until unInit resets it.
        if(mIsHasInit == false) {
            mTTSController = TTSController.getInstance(mContext);
            mTTSController.init();

            mAMapNavi = AMapNavi.getInstance(mContext);
            mAMapNavi.addAMapNaviListener(mTTSController);

            mIsHasInit = true;

            mCurrentNaviListener = null;
        }
    }

    /**
     * Nulls the navigator and voice controller, so any navigation call other than
     * removeAMapNaviListener made before the next init throws.
     */
    public void unInit() {
        if(mIsHasInit == true) {
            mAMapNavi.destroy();
            mAMapNavi = null;

            mTTSController.destroy();
            mTTSController = null;

            mIsHasInit = false;

            mCurrentNaviListener = null;
        }
    }

    /**
     * Only the latest listener is tracked: adding a second leaves the first registered with the
     * navigator, while clearAMapNaviListener removes only the second.
     */
    public void addAMapNaviListener(AMapNaviListener listener) {
        mCurrentNaviListener = listener;
        mAMapNavi.addAMapNaviListener(mCurrentNaviListener);
    }

    /**
     * The tracked reference is cleared even when a different listener is passed. After unInit()
     * there is no navigator, and no listener left to remove.
     */
    public void removeAMapNaviListener(AMapNaviListener listener) {
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(listener);
        }
        mCurrentNaviListener = null;
    }

    /**
     * Removes whatever addAMapNaviListener stored last; calling it after unInit throws because the
     * navigator is null.
     */
    public void clearAMapNaviListener() {
        mAMapNavi.removeAMapNaviListener(mCurrentNaviListener);
        mCurrentNaviListener = null;
    }

    public void startNavi() {
        // 参数表示导航模式
        mAMapNavi.startNavi(1);
    }

    public void stopNavi() {
        mAMapNavi.stopNavi();
    }

    /**
     * The planned route is reported later through the onCalculateRouteSuccess or
     * onCalculateRouteFailure callbacks of registered listeners.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> mStartPoints,
                                       List<NaviLatLng> mEndPoints,
                                       List<NaviLatLng> mWayPointsList) {
        // 设置目的地和计算路线的方式
        return mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints,
                mWayPointsList, 0);
    }

    /**
     * Counterpart of onPause for the host screen's lifecycle, resuming the guidance paused there.
     */
    public void onResume() {
        mAMapNavi.resumeNavi();
    }

    public void onPause() {
        // 停止语音播报
        mTTSController.stopSpeaking();

        // 暂停导航
        mAMapNavi.pauseNavi();
    }

    /**
     * 发生偏航。
     */
    @Override
    public void onReCalculateRouteForYaw() {

    }

    /**
     * 拥堵的时候会回调这个函数。
     */
    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    /**
     * 路线计算失败通知。
     */
    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        // errorInfo is not read, so every failure shows the same short message.
        Toast.makeText(mContext, "路径规划出错，请检查网络或输入参数!", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 当GPS位置有更新的时候回调此函数。
     *
     * @param location
     *            位置信息
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    /**
     * This and the following callbacks with empty bodies, down to onPlayRing except
     * onCalculateRouteSuccess, do nothing here; other listeners, such as the voice controller, get
     * the same events from the navigator.
     */
    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int wayID) {

    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int type) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    /**
     * The three OnUpdateTrafficFacility overloads take a TBT object, an array and a single item;
     * all of them are ignored.
     */
    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infoArray) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] arg0) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo arg0) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat arg0) {

    }

    /**
     * 巡航模式状态回调
     */
    @Override
    public void updateAimlessModeCongestionInfo(
            AimLessModeCongestionInfo arg0) {

    }

    /**
     * 模拟导航结束后回调函数
     */
    @Override
    public void onEndEmulatorNavi() {

    }


    /**
     * 路线计算成功后回调函数
     */
    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        // Route ids are ignored; REORDER_TO_FRONT brings an existing display activity forward
        // instead of stacking a second one.
        Intent intent = new Intent(mContext, AMapNavDisplayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    /**
     * 更新当前路段，路口名称信息回调函数
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo info) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] arg0) {

    }

    /**
     * 显示路口放大图
     */
    @Override
    public void showCross(AMapNaviCross cross) {
    }

    /**
     * 隐藏路口放大图中的放大看板
     */
    @Override
    public void hideCross() {
    }

    /**
     * Lane info arrives with two byte arrays, and nothing here reads them.
     */
    @Override
    public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {

    }

    /**
     * 隐藏路口放大图中的车道线
     */
    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void onPlayRing(int arg0) {

    }
}
