/*
 * Speaks navigation prompts through the platform TextToSpeech engine, acting as an
 * AMapNaviListener. init creates the engine, onGetNavigationText reuses it for every prompt,
 * stopSpeaking silences it and destroy releases it; every other listener callback does nothing. A
 * single instance serves the whole process, so callers share one engine, and destroy must not be
 * called while another screen still needs speech.
 */
package com.brinorix.happyearn.dna.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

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
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.Locale;

/**
 * 导航语音：用系统 TextToSpeech 以中文播报导航文字。作为导航监听只处理 onGetNavigationText。
 */
public class TTSController implements AMapNaviListener {
	private static TTSController mInstance = null;
	private Context mContext;
	private TextToSpeech mTts = null;

	private TTSController(Context context) {
		// Keeps the application context, so the singleton does not hold on to the activity that
		// first asked for it. Contexts passed to later getInstance calls are ignored.
		mContext = context.getApplicationContext();
	}

	public static synchronized TTSController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TTSController(context);
		}
		return mInstance;
	}

	public void init() {
		// Calling init again while the engine exists does nothing, so repeated calls still create
		// only one engine.
		if (mTts == null) {
			mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					// onInit arrives later and asynchronously. The null check covers a destroy
					// that ran before it, and the language is set only once the engine reports
					// success.
					if (status == TextToSpeech.SUCCESS && mTts != null) {
						mTts.setLanguage(Locale.CHINA);
					}
				}
			});
		}
	}

	public void stopSpeaking() {
		if (mTts != null) {
			mTts.stop();
		}
	}

	/**
	 * 关闭语音引擎；再次使用前须重新 init
	 */
	public void destroy() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
			mTts = null;
		}
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		if (mTts != null && text != null) {
			// QUEUE_ADD plays prompts one after another instead of cutting off the one in
			// progress. The utterance id is navi followed by the prompt type. Before init, or
			// after destroy, prompts are silently dropped.
			mTts.speak(text, TextToSpeech.QUEUE_ADD, null, "navi" + type);
		}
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
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onCalculateRouteSuccess(int[] routeIds) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayId) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo info) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo info) {
	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
	}

	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] infos) {
	}

	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {
	}

	@Override
	public void showCross(AMapNaviCross cross) {
	}

	@Override
	public void hideCross() {
	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] background, byte[] recommend) {
	}

	@Override
	public void hideLaneInfo() {
	}

	@Override
	public void onPlayRing(int type) {
	}

	@Override
	public void notifyParallelRoad(int type) {
	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat stat) {
	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
	}
}
