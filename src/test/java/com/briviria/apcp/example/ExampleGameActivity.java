/*
 * A minimal host activity with two buttons, one showing more games and one showing the main_menu
 * interstitial. onCreate sets two interstitial locations and auto-caching of both kinds, then
 * calls initialize with the activity's own listener. The setters are called before initialize, in
 * the same order the other tests use.
 */
package com.briviria.apcp.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.RecordingListener;

/**
 * The example game: the host's part of the SDK and no more. It is the game's launch activity.
 */
public class ExampleGameActivity extends Activity {
	public static final String GAME_ID = "apcp-example";
	public static final String LOCATION = "main_menu";

	/**
	 * The listener is created with the activity rather than through RecordingListener.initialize,
	 * which would start a separate activity; it is public so tests can wait on its callbacks.
	 */
	public final RecordingListener listener = new RecordingListener();
	public Button moreGamesButton;
	public Button interstitialButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreGamesButton = new Button(this);
		moreGamesButton.setText("More games");
		moreGamesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is ignored, so a show refused before caching finishes gives no
				// feedback here.
				APCPromo.showMoreGames();
			}
		});
		interstitialButton = new Button(this);
		interstitialButton.setText("Interstitial");
		interstitialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				APCPromo.showInterstitial(LOCATION);
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(moreGamesButton);
		layout.addView(interstitialButton);
		setContentView(layout);

		APCPromo.setInterstitialLocationList(new String[] { LOCATION, "level_end" });
		APCPromo.setAutoCacheMoreGame(true);
		APCPromo.setAutoCacheInterstitial(true);
		APCPromo.initialize(this, GAME_ID, listener);
	}
}
