/*
 * Sends install-referrer broadcasts to the app and checks which UTM values CustomReceiver stores
 * in shared preferences. It also checks that a recorded reward survives clearing the referrer
 * data.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomReceiverTest {

	@Test
	public void theReferrersUtmValuesAreStoredAndRewardsOutliveAClear() {
		Application app = RuntimeEnvironment.getApplication();
		// The referrer repeats utm_source, adds a gclid and gives utm_campaign no value. The test
		// expects the later source, ads, to win, no campaign, and exactly two stored entries.
		Intent installReferrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=google&utm_medium=cpc&gclid=abc&utm_campaign&utm_source=ads");
		app.sendBroadcast(installReferrer);
		// The broadcast is delivered through the paused main looper, so it must be idled before
		// reading.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("ads", CustomReceiver.GetReferrerData(CustomReceiver.PREFS_SOURCE_KEY, app));
		assertEquals("cpc", CustomReceiver.GetReferrerData(CustomReceiver.PREFS_MEDIUM_KEY, app));
		assertNull(CustomReceiver.GetReferrerData(CustomReceiver.PREFS_CAMPAIGN_KEY, app));
		assertEquals(2, app.getSharedPreferences("com.briviria.caveboy", 0).getAll().size());
		// The value is percent-encoded and must be decoded before splitting: %3D is = and %26 is
		// &, giving utm_term=shoes and utm_content=logo.
		app.sendBroadcast(installReferrer.putExtra("referrer", "utm_term%3Dshoes%26utm_content%3Dlogo"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("shoes", CustomReceiver.GetReferrerData(CustomReceiver.PREFS_TERM_KEY, app));
		assertEquals("logo", CustomReceiver.GetReferrerData(CustomReceiver.PREFS_CONTENT_KEY, app));

		// Rewards are expected to be kept apart from referrer values: ClearReferrerData removes
		// the source but not the install reward.
		assertFalse(CustomReceiver.IsReferrerRewarded("install", app));
		CustomReceiver.RewardedReferrer("install", app);
		CustomReceiver.ClearReferrerData(app);
		assertNull(CustomReceiver.GetReferrerData(CustomReceiver.PREFS_SOURCE_KEY, app));
		assertTrue(CustomReceiver.IsReferrerRewarded("install", app));
	}
}
