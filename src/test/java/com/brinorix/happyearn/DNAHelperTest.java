package com.brinorix.happyearn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DNAHelperTest extends TestSupport {

	@Test
	public void registerDNAAnswersTheServersKeyRefusal() throws Exception {
		startServer();
		HostWebview webview = hostWebview();
		new DNAHelper().execute(webview, "registerDNA", new String[] { "cb1", "somekey", "user1" });
		waitFor(() -> !webview.js.isEmpty());
		assertTrue(webview.js.toString(), webview.js.get(0).contains("\\\"code\\\":2"));
	}
}
