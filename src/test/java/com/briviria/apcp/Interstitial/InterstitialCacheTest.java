package com.briviria.apcp.Interstitial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.RecordingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialCacheTest {

	@Test
	public void aKnownLocationIsCachedAndAnUnknownOneFails() {
		APCPromo.setInterstitialLocationList(new String[] { "main_menu", "nowhere" });
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInitDone");
		assertFalse(APCPromo.isInterstitialReady("main_menu"));

		APCPromo.cacheInterstitial("main_menu");
		listener.next("onInterstitialCachedReady main_menu");
		assertTrue(APCPromo.isInterstitialReady("main_menu"));
		assertTrue(InterstitialManager.getInstance().getInterstitialDataFromLocationKey("main_menu").checkIsAllImageExists());

		APCPromo.cacheAllInterstitials();
		listener.next("onInterstitialCachedError nowhere Error Code: 103");
		assertFalse(APCPromo.isInterstitialReady("nowhere"));
	}
}
