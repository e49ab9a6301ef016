// Stand-in for AMap's navigation SDK (routing engine and servers, not served): the navigation
// view, with a settings and a back button that call its AMapNaviViewListener; it renders no
// guidance map.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
	private AMapNaviViewOptions options = new AMapNaviViewOptions();
	private AMapNaviViewListener listener;
	private final Button settingButton;

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		settingButton = new Button(context);
		settingButton.setText("设置");
		settingButton.setVisibility(View.GONE);
		settingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onNaviSetting();
				}
			}
		});
		addView(settingButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		Button backButton = new Button(context);
		backButton.setText("返回");
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onNaviBackClick();
				}
			}
		});
		addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
	}

	/**
	 * Only the setting-menu flag acts here; AMap's view applies the others too.
	 */
	public void setViewOptions(AMapNaviViewOptions options) {
		this.options = options;
		settingButton.setVisibility(options.isSettingMenuEnabled() ? View.VISIBLE : View.GONE);
	}

	public AMapNaviViewOptions getViewOptions() {
		return options;
	}

	public void setAMapNaviViewListener(AMapNaviViewListener listener) {
		this.listener = listener;
	}

	/**
	 * These lifecycle calls do nothing in this stub, unlike AMap's navigation view, which passes
	 * them to its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
