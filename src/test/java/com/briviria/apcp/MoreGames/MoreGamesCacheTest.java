/*
 * Checks that a more-games caching pass made with no active network reports one error and leaves
 * nothing ready. A later pass with the network restored must cache the two-game list and write the
 * theme images to disk. Connectivity is toggled through Robolectric's ConnectivityManager shadow,
 * and the original network info is kept so it can be put back.
 */
package com.briviria.apcp.MoreGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.RecordingListener;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesCacheTest {

	@Test
	public void aPassWhoseImagesFailReportsOnceAndTheNextOneFetchesThem() {
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInitDone");
		assertFalse(APCPromo.isMoreGameReady());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network info, the SDK sees the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		APCPromo.cacheMoreGames();
		listener.next("onMoreGamesCachedError MoreGame_");
		// The wait and looper idle give time for a second error callback; because next removed the
		// first one, an empty record shows that only one was sent.
		RecordingListener.sleep(500);
		RecordingListener.idleMainLooper();
		assertEquals("[]", listener.calls.toString());
		assertFalse(APCPromo.isMoreGameReady());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		APCPromo.cacheMoreGames();
		listener.next("onMoreGamesCachedReady");

		assertTrue(APCPromo.isMoreGameReady());
		MoreGameData data = MoreGamesManager.getInstance().getGameData();
		assertEquals("cave-run", data.gameList[0].gameId);
		assertEquals("sky-hop", data.gameList[1].gameId);
		assertEquals(2, data.gameList.length);
		// The header image must exist on disk, showing that the second pass fetched the images the
		// first could not.
		assertTrue(new File(data.gameTheme.getHeaderLPath()).exists());
	}
}
