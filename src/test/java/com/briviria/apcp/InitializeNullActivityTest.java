/*
 * Checks that init with a null activity fails during the call with Invalid Activity, and that no
 * other callback is recorded.
 */
package com.briviria.apcp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializeNullActivityTest {

	@Test
	public void aNullActivityFails() {
		RecordingListener listener = new RecordingListener();
		APCPromo.initialize(null, "apcp-example", listener);
		assertEquals("[onInitFailed Invalid Activity]", listener.calls.toString());
	}
}
