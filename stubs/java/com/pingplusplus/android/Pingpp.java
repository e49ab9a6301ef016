// Stand-in for the Ping++ billing service, which is not rebuilt: it makes no payment, and every
// charge it is handed stays unpaid.
package com.pingplusplus.android;

import android.app.Activity;
import android.util.Log;

public class Pingpp {
	public static final String R_FAIL = "fail";

	public static void createPayment(Activity activity, String charge) {
		Log.i("Pingpp", "pay_result=" + R_FAIL + ": charge not paid (billing stand-in): " + charge);
	}
}
