/*
 * Exposes a payment action to JavaScript. It reads the second and third arguments and passes the
 * third, with the web view's activity, to Pingpp.createPayment.
 */
package com.brinorix.happyearn;

import android.content.Context;
import android.os.Bundle;

import com.pingplusplus.android.Pingpp;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class PayHelper extends StandardFeature {

	@Override
	public void onStart(Context context, Bundle savedInstanceState, String[] pRuntimeArgs) {
		super.onStart(context, savedInstanceState, pRuntimeArgs);
	}
	
	/**
	 * Index 0 is not read, and this method sends nothing back through a JavaScript callback.
	 */
	public void payAction(IWebview pWebview, JSONArray arrayParam) {
		String ret0 = arrayParam.optString(1);
		String ret1 = arrayParam.optString(2);
		
		JSONArray array = new JSONArray();
		array.put(ret0);
		array.put(ret1);
		array.put("OK");
		Pingpp.createPayment(pWebview.getActivity(), ret1);
	}
}
