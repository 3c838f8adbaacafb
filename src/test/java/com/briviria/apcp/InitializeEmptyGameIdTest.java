/*
 * Checks that an empty game id fails init at once, with no other callback recorded, and that a
 * later call with a valid id still completes.
 */
package com.briviria.apcp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializeEmptyGameIdTest {

	@Test
	public void anEmptyGameIdFailsAndALaterCallMayStillInitialize() {
		RecordingListener listener = RecordingListener.initialize("");
		assertEquals("[onInitFailed Invalid Game Id]", listener.calls.toString());

		RecordingListener later = RecordingListener.initialize("apcp-example");
		later.next("onInitDone");
	}
}
