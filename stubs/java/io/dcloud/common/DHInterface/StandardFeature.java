// Stand-in for the 5+ (DCloud) host program that loads the plug-ins: the base of a feature.
// execute calls the feature's public method named by the action with the webview and the
// arguments as a JSONArray, as the host does.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;

public class StandardFeature {
	public void onStart(Context context, Bundle savedInstanceState, String[] runtimeArgs) {
	}

	public String execute(IWebview webview, String action, String[] args) {
		JSONArray array = new JSONArray();
		for (String arg : args) {
			array.put(arg);
		}
		try {
			Method method = getClass().getMethod(action, IWebview.class, JSONArray.class);
			Object result = method.invoke(this, webview, array);
			return result == null ? null : result.toString();
		} catch (NoSuchMethodException | IllegalAccessException e) {
			throw new IllegalArgumentException("no action " + action + " in " + getClass().getName(), e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		}
	}
}
