/*
 * Shows two on/off switches for navigation broadcasts, one for traffic and one for cameras, and
 * saves each change straight away through DBManager. The starting state comes from the stored
 * NavSetting. Tapping an image flips its flag, swaps its open/close picture and writes both flags
 * back. Leaving the screen, by the back image or the back key, reorders AMapNavDisplayActivity to
 * the front with the current flags as extras.
 */
package com.brinorix.happyearn.dna.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinorix.happyearn.R;
import com.brinorix.happyearn.dna.info.NavSetting;
import com.brinorix.happyearn.dna.util.DBManager;

/*
 * 导航设置页面
 * 
 */
public class AMapNavSettingActivity extends Activity {

		private ImageView img_back;
		private TextView title;
		private ImageView roadreport;
	   private ImageView eleeye;
		/**
		 * Each flag mirrors the picture on its switch: true shows the open drawable, false the
		 * close drawable.
		 */
		private boolean mTrafficFlag = true;
		private boolean mCameraFlag = true;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			this.setContentView(R.layout.cyx_navi_settings);
			// The stored setting is read after processBundle, so it replaces any flags that came
			// in the extras.
			processBundle(getIntent().getExtras());
			mTrafficFlag = DBManager.getInstance().getSetting().isTrafficFlag() ;
			mCameraFlag = DBManager.getInstance().getSetting().isCameraFlag() ;
			
			title = (TextView) findViewById(R.id.TextTitle);
			title.setText("导航设置");
			img_back = (ImageView) findViewById(R.id.btn_back);
			img_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AMapNavSettingActivity.this,
							AMapNavDisplayActivity.class);
					intent.putExtras(getBundle());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
					startActivity(intent);
					finish();
				}
			});
			roadreport = (ImageView) findViewById(R.id.road_report);
			if(mTrafficFlag){
				roadreport.setImageResource(R.drawable.open);
			}else {
				roadreport.setImageResource(R.drawable.close);
			}
			roadreport.setOnClickListener(new listener());
		    eleeye = (ImageView) findViewById(R.id.ele_eye_report);
			if(mCameraFlag){
				eleeye.setImageResource(R.drawable.open);
			}else {
				eleeye.setImageResource(R.drawable.close);
			}
			eleeye.setOnClickListener(new listener());
		}

		private void processBundle(Bundle bundle) {
			// A missing key reads as false, because getBoolean defaults to false.
			if (bundle != null) {
				mTrafficFlag = bundle.getBoolean("trafficbroadcast");
				mCameraFlag = bundle.getBoolean("camerabroadcast");
			}
		}

		/**
		 * Packs the current flags under the same keys that processBundle reads.
		 */
		private Bundle getBundle() {
			Bundle bundle = new Bundle();
			bundle.putBoolean("trafficbroadcast", mTrafficFlag);
			bundle.putBoolean("camerabroadcast", mCameraFlag);
			return bundle;
		}

		/**
		 * Serves both switches and tells them apart by view id. After either flip, both flags are
		 * saved together, so the stored NavSetting always holds the current pair.
		 */
		class listener implements OnClickListener {

			@Override
			public void onClick(View v) {
			
				if (v.getId() == R.id.road_report) {
					
					if (mTrafficFlag == true) {
						roadreport.setImageResource(R.drawable.close);
						mTrafficFlag = false;
					} else {
						roadreport.setImageResource(R.drawable.open);
						mTrafficFlag = true;
					}
					
					DBManager.getInstance().updataSetting(new NavSetting(mTrafficFlag, mCameraFlag)) ;

				} else if (v.getId() == R.id.ele_eye_report) {

					if (mCameraFlag == true) {
						eleeye.setImageResource(R.drawable.close);
						mCameraFlag = false;
					} else {
						eleeye.setImageResource(R.drawable.open);
						mCameraFlag = true;
					}
					
					DBManager.getInstance().updataSetting(new NavSetting(mTrafficFlag, mCameraFlag)) ;
				}
				
			}

		}

		@Override
		public void onBackPressed() {
			// The display screen is started with the current flags after the default back handling
			// has run.
			super.onBackPressed();
			Intent intent = new Intent(this, AMapNavDisplayActivity.class);
		    intent.putExtras(getBundle());
		    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
			startActivity(intent);

			finish();
		}
	}
