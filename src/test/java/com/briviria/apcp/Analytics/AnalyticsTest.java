/*
 * Checks that four analytics events sent after init reach the server log in call order. It then
 * checks that posting one event operation returns null against the test server. Finally it checks
 * that the same post returns a retry operation once the server URL points at an unreachable port.
 */
package com.briviria.apcp.Analytics;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briviria.apcp.RecordingListener;
import com.briviria.apcp.ServerLog;
import com.briviria.apcp.properties.SdkProperties;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void eventsArePostedInOrderAndAFailedPostIsRetried() throws Exception {
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInitDone");

		AnalyticsManager.sendMoreGameViewEvent("apcp-example");
		AnalyticsManager.sendMoreGameClickEvent("apcp-example", "cave-run");
		AnalyticsManager.sendInterstitialViewEvent("apcp-example", "ins-main-menu", "main_menu");
		AnalyticsManager.sendInterstitialClickEvent("apcp-example", "ins-main-menu", "main_menu");
		// Waits for four logged events that match the game id and checks them in arrival order.
		List<String> events = ServerLog.awaitEvents("game=apcp-example", 4);
		assertTrue(events.get(0).contains("type=moregame action=view"));
		assertTrue(events.get(1).contains("type=moregame action=click"));
		assertTrue(events.get(2).contains("type=interstitial action=view"));
		assertTrue(events.get(3).contains("type=interstitial action=click"));

		String body = "{\"ts\": 1}";
		// Null here means no follow-up operation comes after a successful post.
		assertNull(new AnalyticsThread().new AnalyticsObjectOperation(body).execute());
		String server = System.getProperty("apcp.server.url");
		// Replaces the port before the trailing slash with 1, so a URL ending ":8080/" ends ":1/".
		// That port is expected to refuse the connection.
		System.setProperty("apcp.server.url", server.replaceFirst(":\\d+/$", ":1/"));
		SdkProperties.setTestServer(false);
		Object next = new AnalyticsThread().new AnalyticsObjectOperation(body).execute();
		assertTrue(next instanceof AnalyticsThread.AnalyticsRetryOperation);
	}
}
