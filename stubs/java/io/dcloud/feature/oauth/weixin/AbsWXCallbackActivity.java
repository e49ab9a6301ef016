// Stand-in for the 5+ (DCloud) host program's WeChat sign-in, which is not rebuilt: the screen
// that WeChat calls back to closes as soon as it is created.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
