/*
 * Checks that pointing the server URL at the loopback address makes init fail with
 * AD_BLOCKER_DETECTED and leaves the SDK uninitialized.
 */
package com.briviria.apcp;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializeAdBlockerTest {

	@Test
	public void aServerThatResolvesToLoopbackHaltsInit() {
		System.setProperty("apcp.server.url", "http://127.0.0.1:9/");
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInitFailed AD_BLOCKER_DETECTED");
		assertFalse(APCPromo.isInitialized());
	}
}
