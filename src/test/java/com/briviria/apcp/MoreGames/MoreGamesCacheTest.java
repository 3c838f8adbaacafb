package com.briviria.apcp.MoreGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.RecordingListener;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesCacheTest {

	@Test
	public void cachingFetchesTheOtherGamesAndTheThemeImages() {
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInitDone");
		assertFalse(APCPromo.isMoreGameReady());

		APCPromo.cacheMoreGames();
		listener.next("onMoreGamesCachedReady");

		assertTrue(APCPromo.isMoreGameReady());
		MoreGameData data = MoreGamesManager.getInstance().getGameData();
		assertEquals("cave-run", data.gameList[0].gameId);
		assertEquals("sky-hop", data.gameList[1].gameId);
		assertEquals(2, data.gameList.length);
		assertTrue(new File(data.gameTheme.getHeaderLPath()).exists());
	}
}
