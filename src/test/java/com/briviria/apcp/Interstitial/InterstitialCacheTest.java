/*
 * Checks interstitial caching against the network state. With no active network, caching main_menu
 * reports one error and nothing after it. With the network restored, it reports ready and all its
 * images are on disk. Caching all locations then reports the unknown location with error code 103
 * and leaves it not ready.
 */
package com.briviria.apcp.Interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.RecordingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialCacheTest {

	@Test
	public void aKnownLocationIsCachedOnceItsImagesCanBeFetchedAndAnUnknownOneFails() {
		APCPromo.setInterstitialLocationList(new String[] { "main_menu", "nowhere" });
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInitDone");
		assertFalse(APCPromo.isInterstitialReady("main_menu"));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is saved first so it can be restored below.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		APCPromo.cacheInterstitial("main_menu");
		listener.next("onInterstitialCachedError main_menu");
		// Sleeping and then draining the main looper lets any late callback arrive before the
		// check that nothing more was recorded.
		RecordingListener.sleep(500);
		RecordingListener.idleMainLooper();
		assertEquals("[]", listener.calls.toString());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		APCPromo.cacheInterstitial("main_menu");
		listener.next("onInterstitialCachedReady main_menu");
		assertTrue(APCPromo.isInterstitialReady("main_menu"));
		// Ready must also mean every image file for the location exists on disk.
		assertTrue(InterstitialManager.getInstance().getInterstitialDataFromLocationKey("main_menu").checkIsAllImageExists());

		APCPromo.cacheAllInterstitials();
		listener.next("onInterstitialCachedError nowhere Error Code: 103");
		assertFalse(APCPromo.isInterstitialReady("nowhere"));
	}
}
