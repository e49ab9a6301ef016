// Stand-in for the 5+ (DCloud) host program that loads the plug-ins: the webview that runs the
// JavaScript front end and calls a feature.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
	Activity getActivity();

	Context getContext();

	void evalJS(String js);
}
