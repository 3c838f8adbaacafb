/*
 * Two checks. The first runs a full init with a custom id and language, checks the session token
 * and init content, and checks that a second init fails. The second checks which log levels pass
 * while debug mode is on and after it is turned off.
 */
package com.briviria.apcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.requestcontent.RequestContentCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

	@Test
	public void initGetsASessionAndASecondCallFails() {
		// Set before initialize; the init content built afterwards must carry both values.
		APCPromo.setCustomId("player-7");
		APCPromo.setCustomLang("fr");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RecordingListener listener = new RecordingListener();
		APCPromo.initialize(game, "apcp-example", listener, true);
		listener.next("onInitDone");

		assertTrue(APCPromo.isInitialized());
		assertNotNull(ClientProperties.getSessionToken());
		String initRequest = RequestContentCreator.getInitContent("1");
		assertTrue(initRequest.contains("\"customId\": \"player-7\""));
		assertTrue(initRequest.contains("\"customLang\": \"fr\""));

		RecordingListener second = new RecordingListener();
		// A second call on an already initialized SDK fails during the call, with nothing else
		// recorded.
		APCPromo.initialize(game, "apcp-example", second);
		assertEquals("[onInitFailed INITIALIZED_ALREADY_CALLED]", second.calls.toString());
	}

	@Test
	public void debugModeLetsDebugThroughAndItsEndStopsIt() {
		APCPromo.setDebugMode(true);
		// Clearing here drops earlier log entries, but not the entry written when debug mode is
		// switched off below.
		ShadowLog.clear();
		DeviceLog.debug("shown");
		APCPromo.setDebugMode(false);
		DeviceLog.debug("hidden");
		DeviceLog.info("info");
		DeviceLog.warning("warning");
		DeviceLog.error("error");

		StringBuilder written = new StringBuilder();
		// Only entries tagged APCPromo are read, so other tags can't affect the comparison.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APCPromo")) {
			written.append(item.type).append(item.msg).append(' ');
		}
		String expected = Log.DEBUG + "shown " + Log.INFO + "info " + Log.WARN + "warning " + Log.ERROR + "error ";
		// The regex strips entries of the form "debug Mode: word" with their level number in
		// front, such as "3debug Mode: false ". What remains shows debug output passing only while
		// debug mode was on.
		assertEquals(expected, written.toString().replaceAll("\\d+debug Mode: \\w+ ", ""));
		assertFalse(APCPromo.getDebugMode());
	}
}
