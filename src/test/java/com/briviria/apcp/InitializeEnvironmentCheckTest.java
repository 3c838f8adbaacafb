/*
 * Leaves only INTERNET in the app's requested permissions, then checks that init fails the
 * environment check asynchronously and leaves the SDK uninitialized.
 */
package com.briviria.apcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializeEnvironmentCheckTest {

	@Test
	public void aGameWithoutTheNetworkPermissionsFailsTheEnvironmentCheck() {
		Application app = RuntimeEnvironment.getApplication();
		// This drops ACCESS_NETWORK_STATE, one of the two permissions EnvironmentCheck requires.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
				new String[] { android.Manifest.permission.INTERNET };

		RecordingListener listener = RecordingListener.initialize("apcp-example");
		// Nothing is recorded during the initialize call itself; the failure arrives later.
		assertEquals("[]", listener.calls.toString());
		listener.next("onInitFailed Environment Check Fail");
		assertFalse(APCPromo.isInitialized());
	}
}
