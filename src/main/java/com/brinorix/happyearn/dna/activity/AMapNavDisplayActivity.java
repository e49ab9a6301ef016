/*
 * Shows turn-by-turn navigation in an AMapNaviView and drives it through the shared NavController.
 * It starts navigation when created and stops it when destroyed. It forwards each lifecycle call
 * to both the view and the controller. The traffic and camera options come from the stored
 * settings and are applied again on each resume. The back button in the navigation view asks for
 * confirmation before closing, and the settings button opens the settings screen with the current
 * flags.
 */
package com.brinorix.happyearn.dna.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.brinorix.happyearn.R;
import com.brinorix.happyearn.dna.util.DBManager;
import com.brinorix.happyearn.dna.util.NavController;

public class AMapNavDisplayActivity extends Activity {
	private AMapNaviView mNavView = null;
	private NavController mNavController;
	private boolean mTrafficFlag = true;
	private boolean mCameraFlag  = true;

	/** 创建调用的时候 调用 **/
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this line must stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amapnavidisplay_activity);

		processBundle(getIntent().getExtras());
		mTrafficFlag = DBManager.getInstance().getSetting().isTrafficFlag();
		// The stored settings overwrite the values that processBundle just took from the extras.
		mCameraFlag  = DBManager.getInstance().getSetting().isCameraFlag();

		// 获取 AMapNaviView 实例
		mNavView = (AMapNaviView) findViewById(R.id.anv_navidisplay_navigation);
		// The map view needs the saved state and every later lifecycle call forwarded to it, or it
		// will not render or clean up properly.
		mNavView.onCreate(savedInstanceState);

		// The controller is a shared instance built from the application context. startNavi here
		// is paired with stopNavi in onDestroy.
		mNavController = NavController.getInstance(getApplicationContext());
		mNavController.startNavi();

		AMapNaviViewOptions mAMapNaviViewOptions = new AMapNaviViewOptions();
		mAMapNaviViewOptions.setSettingMenuEnabled(true);
		mAMapNaviViewOptions.setReCalculateRouteForYaw(true);
		mAMapNaviViewOptions.setReCalculateRouteForTrafficJam(true);
		mAMapNaviViewOptions.setTrafficInfoUpdateEnabled(mTrafficFlag);
		mAMapNaviViewOptions.setCameraInfoUpdateEnabled(mCameraFlag);
		mAMapNaviViewOptions.setScreenAlwaysBright(true);
		// 滑动地图之后 多久重新锁定车位
		mAMapNaviViewOptions.setLockMapDelayed(86400000L);
		mNavView.setViewOptions(mAMapNaviViewOptions);
		mNavView.setAMapNaviViewListener(new NaviAMapNaviViewListener());
	}

	/** 恢复界面时 重新加载设置 **/
	protected void onResume() {
		super.onResume();
		mNavView.onResume();
		mNavController.onResume();

		// The flags are reread on every resume and handed to the view, so returning from the
		// settings screen applies the stored values.
		processBundle(getIntent().getExtras());
		mTrafficFlag = DBManager.getInstance().getSetting().isTrafficFlag();
		mCameraFlag  = DBManager.getInstance().getSetting().isCameraFlag();
		// The view's current options are changed and set back, so the other options chosen in
		// onCreate are kept.
		AMapNaviViewOptions mAMapNaviViewOptions = mNavView.getViewOptions();
		mAMapNaviViewOptions.setTrafficInfoUpdateEnabled(mTrafficFlag);
		mAMapNaviViewOptions.setCameraInfoUpdateEnabled(mCameraFlag);
		mNavView.setViewOptions(mAMapNaviViewOptions);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mNavView.onPause();
		mNavController.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNavView.onDestroy();
		mNavController.stopNavi();
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		mNavView.onSaveInstanceState(outstate);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The hardware back key closes the screen at once. The on-screen back button in the navigation
	 * view asks for confirmation first.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	class NaviAMapNaviViewListener implements AMapNaviViewListener {

		@Override
		public void onScanViewButtonClick() {
		}

		@Override
		public void onLockMap(boolean isLock) {
		}

		@Override
		public void onNaviCancel() {
		}

		@SuppressLint("InflateParams")
		@Override
		public boolean onNaviBackClick() {
			AlertDialog.Builder builder = new AlertDialog.Builder(AMapNavDisplayActivity.this);
			View view = getLayoutInflater().inflate(R.layout.dialog_amapdrive_finishex, null);
			builder.setView(view);

			final AlertDialog dialog = builder.create();
			TextView amapdrive_finishcancel = (TextView) view.findViewById(R.id.amapdrive_finishcancelex);
			amapdrive_finishcancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});

			TextView amapdrive_finishconfirm = (TextView) view.findViewById(R.id.amapdrive_finishconfirmex);
			amapdrive_finishconfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog.isShowing()){
						dialog.dismiss();
					}
					finish();
				}
			});
			dialog.show();
			return true;
		}

		@Override
		public void onNaviSetting() {
			Intent intent = new Intent(AMapNavDisplayActivity.this, AMapNavSettingActivity.class);
			intent.putExtras(getBundle());
			startActivity(intent);
		}

		@Override
		public void onNaviMapMode(int isLock) {
		}

		@Override
		public void onNaviTurnClick() {
		}

		@Override
		public void onNextRoadClick() {
		}

		@Override
		public void onNaviViewLoaded() {
		}
	}

	/** 加载 bundle 数据 **/
	private void processBundle(Bundle bundle) {
		if (null != bundle) {
			mTrafficFlag = bundle.getBoolean("trafficbroadcast");
			mCameraFlag  = bundle.getBoolean("camerabroadcast");
		}
	}

	/** 生成 bundle 数据 **/
	private Bundle getBundle() {
		Bundle bundle =  new Bundle();
		bundle.putBoolean("trafficbroadcast", mTrafficFlag);
		bundle.putBoolean("camerabroadcast",  mCameraFlag);
		return bundle;
	}
}
