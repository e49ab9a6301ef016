package com.brinorix.happyearn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.common.DHInterface.StandardFeature;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the app as the 5+ host does, under Robolectric: reads the features from
 * assets/data/dcloud_properties.xml, creates them and calls their actions, printing each JS
 * callback and each screen the plug-ins open. The default test run leaves it out; the README says
 * how to run it. Values come from -Dhost.* properties.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	private static String arg(String name, String fallback) {
		return System.getProperty("host." + name, fallback);
	}

	@Test
	public void run() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IWebviewPrinter webview = new IWebviewPrinter(host);

		Map<String, StandardFeature> features = new LinkedHashMap<String, StandardFeature>();
		try (InputStream in = host.getAssets().open("data/dcloud_properties.xml")) {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("feature");
			for (int i = 0; i < list.getLength(); i++) {
				Element feature = (Element) list.item(i);
				StandardFeature plugin = (StandardFeature) Class.forName(feature.getAttribute("value")).getDeclaredConstructor().newInstance();
				plugin.onStart(RuntimeEnvironment.getApplication(), null, new String[0]);
				features.put(feature.getAttribute("name"), plugin);
				System.out.println("feature " + feature.getAttribute("name") + " = " + feature.getAttribute("value"));
			}
		}

		String key = arg("key", "demo-key");
		String dnaId = arg("dnaId", "10001");
		String userId = arg("userId", "u1");
		String token = arg("token", "t1");
		String carUrl = arg("carUrl", "http://127.0.0.1:18765/car");
		call(features.get("DNAHelper"), webview, "registerDNA", "cb-register", key, dnaId);
		// the reply comes from the SDK's thread; the next call would take over the callback id
		for (int i = 0; i < 150 && webview.callbacks < 1; i++) {
			Thread.sleep(100);
		}
		call(features.get("DNAHelper"), webview, "startDriving", "cb-drive", key, dnaId, "0", "0", "1", userId, token, carUrl);
		call(features.get("DNAHelper"), webview, "startDriving", "cb-vip", key, dnaId, "0", "0", "2", userId, token, carUrl);
		call(features.get("DNAHelper"), webview, "autoDriving", "cb-auto-on", key, dnaId, "1", "0", "1");
		call(features.get("DNAHelper"), webview, "autoDriving", "cb-auto-off", key, dnaId, "0", "0", "1");
		call(features.get("PayHelper"), webview, "payAction", "cb-pay", "order-1", arg("charge", "{\"id\":\"ch_demo\",\"amount\":100}"));

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pingpp")) {
			System.out.println("Pingpp: " + item.msg);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(host).getNextStartedActivity()) != null) {
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			System.out.println("screen " + screen.getClass().getName() + (screen.isFinishing() ? " (closed)" : " (open)"));
		}
	}

	private static void call(StandardFeature feature, IWebviewPrinter webview, String action, String... args) {
		System.out.println("call " + action);
		feature.execute(webview, action, args);
	}

	/** The host's webview: prints each JS call it is asked to run. */
	private static class IWebviewPrinter extends TestSupport.HostWebview {
		volatile int callbacks;

		IWebviewPrinter(Activity activity) {
			super(activity);
		}

		@Override
		public void evalJS(String script) {
			callbacks++;
			System.out.println("js " + script);
		}
	}
}
