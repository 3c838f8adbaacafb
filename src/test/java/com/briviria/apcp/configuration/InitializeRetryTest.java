/*
 * Runs the init state machine by hand for a game id the server rejects. The first six executions
 * of one InitializeStateInitialization each return a retry state, with no callback sent and the
 * SDK still uninitialized. The seventh returns an error state, whose execution returns null and
 * reports onInitFailed with code 101.
 */
package com.briviria.apcp.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.RecordingListener;
import com.briviria.apcp.device.AdvertisingId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializeRetryTest {

	@Test
	public void anErrorReplyForAnUnknownGameIsRetriedThenReportedAsAFailure() {
		RecordingListener listener = RecordingListener.initialize("no-such-game");
		// This polls up to 100 times at 50 ms, about 5 seconds, for the advertising-id lookup
		// started by initialize to finish.
		for (int i = 0; i < 100 && !AdvertisingId.isAdvertisingIdDone(); i++) {
			RecordingListener.sleep(50);
		}

		InitializeThread.InitializeStateInitialization init = new InitializeThread.InitializeStateInitialization();
		for (int retry = 0; retry < 6; retry++) {
			assertTrue(init.execute() instanceof InitializeThread.InitializeStateRetry);
		}
		assertFalse(APCPromo.isInitialized());
		RecordingListener.idleMainLooper();
		// The retries must not have reported anything to the listener yet.
		assertEquals("[]", listener.calls.toString());

		Object last = init.execute();
		assertTrue(last instanceof InitializeThread.InitializeStateError);
		assertNull(((InitializeThread.InitializeStateError) last).execute());
		listener.next("onInitFailed Error Code: 101");
	}
}
