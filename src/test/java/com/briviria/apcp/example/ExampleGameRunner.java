package com.briviria.apcp.example;

import com.briviria.apcp.Interstitial.InterstitialActivity;
import com.briviria.apcp.MoreGames.MoreGamesActivity;
import com.briviria.apcp.R;
import com.briviria.apcp.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game under Robolectric as Android would, waits for the SDK, then taps the
 * game's two buttons and closes each screen that they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRunner {

	@Test
	public void run() {
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// next() matches by prefix and takes from the whole record, so the order in which these
		// three arrive does not matter.
		game.listener.next("onInitDone");
		game.listener.next("onMoreGamesCachedReady");
		// Only main_menu is awaited, since that is the location the button shows.
		game.listener.next("onInterstitialCachedReady " + ExampleGameActivity.LOCATION);

		game.moreGamesButton.performClick();
		// The button only asks Android for the screen, and startNext builds it from that intent.
		Screens.tapUntilFinished(Screens.startNext(MoreGamesActivity.class), R.id.CloseButton);
		game.listener.next("onMoreGamesClosed");

		game.interstitialButton.performClick();
		Screens.tapUntilFinished(Screens.startNext(InterstitialActivity.class), R.id.CloseButton);
		game.listener.next("onInterstitialClosed " + ExampleGameActivity.LOCATION);
	}
}
