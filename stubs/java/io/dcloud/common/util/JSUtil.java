// Stand-in for the 5+ (DCloud) host program that loads the plug-ins: answers a JavaScript
// callback by running a call in the webview.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

public final class JSUtil {
	public static final int OK = 1;

	private JSUtil() {
	}

	public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
		webview.evalJS("window.plus&&plus.bridge.callbackFromNative(" + JSONObject.quote(callbackId)
				+ ",{status:" + status + ",message:" + JSONObject.quote(message) + ",keepCallback:" + keepCallback + "});");
	}
}
