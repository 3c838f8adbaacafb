/*
 * Opens the more-games screen after its list has cached, then checks the grid, the header image in
 * both orientations, what each tap opens and the click events logged. Finally it closes the
 * screen. With auto-caching on, a show before caching finishes is expected to fail. A fresh cache
 * pass is expected after closing, hence the second onMoreGamesCachedReady at the end. Link
 * handling is simulated by registering activities for URL schemes with Robolectric's package
 * manager shadow.
 */
package com.briviria.apcp.MoreGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.R;
import com.briviria.apcp.RecordingListener;
import com.briviria.apcp.Screens;
import com.briviria.apcp.ServerLog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesScreenTest {

	@Test
	public void theScreenShowsTheGamesOpensTheirLinksAndSlidesOut() throws Exception {
		APCPromo.setAutoCacheMoreGame(true);
		APCPromo.setMoreGameAnimationType(APCPromo.ViewAnimationFromLeft);
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInitDone");
		assertFalse(APCPromo.showMoreGames());
		listener.next("onMoreGamesCachedReady");

		assertTrue(APCPromo.showMoreGames());
		ActivityController<MoreGamesActivity> screen = Screens.startNext(MoreGamesActivity.class);
		ServerLog.awaitEvents("type=moregame action=view", 1);
		GridView grid = screen.get().findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		View caveRun = grid.getAdapter().getView(0, null, grid);
		// This polls up to 100 looper steps of 100 ms each until the first item's loading view is
		// gone, which means its icon has been shown.
		for (int i = 0; i < 100 && caveRun.findViewById(R.id.game_loading).getVisibility() != View.GONE; i++) {
			RecordingListener.idleMainLooper();
		}
		assertEquals(View.GONE, caveRun.findViewById(R.id.game_loading).getVisibility());
		// The header bitmap is 720 wide in portrait and 1280 in landscape, so the configuration
		// change must load a different header image.
		assertEquals(720, headerWidth(screen));
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange();
		assertEquals(1280, headerWidth(screen));

		// Nothing handles a game's deep link yet: the store link opens, and sky-hop has only its
		// alternative link, which sends no click event.
		Application app = RuntimeEnvironment.getApplication();
		// With checkActivities on, startActivity fails for an intent that no registered activity
		// resolves, so only schemes registered through handle can open.
		shadowOf(app).checkActivities(true);
		handle("market");
		handle("https");
		grid.performItemClick(caveRun, 0, 0);
		assertEquals("market://details?id=com.briviria.caverun", shadowOf(app).getNextStartedActivity().getDataString());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals("https://www.example.com/sky-hop", shadowOf(app).getNextStartedActivity().getDataString());
		// Once caverun links have a handler, the same tap opens the deep link instead of the store
		// link.
		handle("caverun");
		grid.performItemClick(caveRun, 0, 0);
		assertEquals("caverun://play", shadowOf(app).getNextStartedActivity().getDataString());
		// Both recorded clicks are cave-run's, first for the store link and then for the deep
		// link.
		List<String> clicks = ServerLog.awaitEvents("type=moregame action=click", 2);
		assertEquals(2, clicks.size());
		assertTrue(clicks.get(0).contains("\"targetGameId\" : \"cave-run\""));
		assertTrue(clicks.get(1).contains("\"targetGameId\" : \"cave-run\""));

		Screens.tapUntilFinished(screen, R.id.CloseButton);
		listener.next("onMoreGamesClosed");
		listener.next("onMoreGamesCachedReady");
	}

	/**
	 * Pixel width of the header bitmap currently shown, which changes with orientation.
	 */
	private static int headerWidth(ActivityController<MoreGamesActivity> screen) {
		ImageView header = screen.get().findViewById(R.id.briviria_logo);
		return ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth();
	}

	/** Installs an app that opens links of the scheme. */
	private static void handle(String scheme) {
		// The package name includes the scheme, so each call registers a separate component.
		ComponentName handler = new ComponentName("org.example." + scheme, "LinkActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// startActivity resolves implicit intents only to filters in the default category, so the
		// handler needs it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);
	}
}
