/*
 * Drives the interstitial flow end to end: it sets portrait orientation, two locations and
 * auto-caching, then waits for both locations to cache. It shows one interstitial and expects a
 * second show to be refused while the first is open. It checks the open screen's frame size, taps
 * it to open the store link and log a click, and closes it. Then it shows the second location and
 * dismisses it with Back. Each step blocks on a listener callback or a server-recorded event, so
 * the asynchronous work behind it is finished first.
 */
package com.briviria.apcp.Interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.R;
import com.briviria.apcp.RecordingListener;
import com.briviria.apcp.Screens;
import com.briviria.apcp.ServerLog;
import com.briviria.apcp.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialScreenTest {

	@Test
	public void oneInterstitialAtATimeLaidOutForPortraitThenTappedOrClosed() throws Exception {
		APCPromo.setScreenOrientation(true, false);
		APCPromo.setInterstitialAnimationType(APCPromo.ViewAnimationFromTop);
		APCPromo.setInterstitialLocationList(new String[] { "main_menu", "level_end" });
		APCPromo.setAutoCacheInterstitial(true);
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInterstitialCachedReady main_menu");
		listener.next("onInterstitialCachedReady level_end");
		// The landscape frame path is expected to be unset in this portrait-only setup.
		assertNull(InterstitialManager.getInstance().getInterstitialDataFromLocationKey("main_menu").getFrameLPath());

		assertTrue(APCPromo.showInterstitial("main_menu"));
		assertFalse(APCPromo.showInterstitial("level_end"));
		ActivityController<InterstitialActivity> screen = Screens.startNext(InterstitialActivity.class);
		// The interstitial intent must not carry FLAG_ACTIVITY_CLEAR_TASK, which would clear the
		// game's activities from the task under it.
		assertEquals(0, screen.get().getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ServerLog.awaitEvents("type=interstitial action=view", 1);
		ImageView frame = screen.get().findViewById(R.id.FrameImg);
		assertEquals(600, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
		// The view width scales the 600-pixel bitmap by screen height over 900; on a
		// 1600-pixel-high screen that is (int) (1600 / 900f * 600) = 1066.
		assertEquals((int) (Device.getScreenHeight() / 900f * 600), frame.getLayoutParams().width);

		Screens.tapUntilFinished(screen, R.id.ContentImg);
		assertEquals("market://details?id=com.briviria.caverun",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// The click event must name the location that was actually shown.
		assertTrue(ServerLog.awaitEvents("type=interstitial action=click", 1).get(0).contains("\"locationKey\" : \"main_menu\""));
		listener.next("onInterstitialClosed main_menu");

		// The second location can be shown only once main_menu has closed.
		assertTrue(APCPromo.showInterstitial("level_end"));
		final ActivityController<InterstitialActivity> second = Screens.startNext(InterstitialActivity.class);
		// Back is pressed instead of a button, so the test covers the other way of closing.
		Screens.finishAfter(second, second.get()::onBackPressed);
		listener.next("onInterstitialClosed level_end");
	}
}
