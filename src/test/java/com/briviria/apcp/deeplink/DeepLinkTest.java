/*
 * Opens DeepLinkReceiver with view intents for apcpexample links and checks what the SDK stores
 * and launches. The stored data reads back as JSON holding the link's host and path. The receiver
 * is expected to start the game's launcher activity with clear-top and single-top flags and then
 * finish. Before each test the example game is registered as the app's launcher activity, so the
 * launch has an activity to resolve to.
 */
package com.briviria.apcp.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.example.ExampleGameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void installTheGamesLaunchActivity() {
		// Registers ExampleGameActivity under MAIN and LAUNCHER, so a lookup of this package's
		// launch activity resolves to it.
		ComponentName game = new ComponentName(app, ExampleGameActivity.class);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
	}

	@Test
	public void aLinkIsStoredAndBringsTheGameToTheFront() throws Exception {
		DeepLinkReceiver receiver = open("apcpexample://shop/items/sword");

		JSONObject data = new JSONObject(APCPromo.getDeepLinkData());
		assertEquals("shop", data.getString("host"));
		// The leading slash is dropped: the URI path /items/sword is stored as items/sword.
		assertEquals("items/sword", data.getString("path"));
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(ExampleGameActivity.class.getName(), launch.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// Masking with both flags checks that each is set while ignoring any other flags.
		assertEquals(flags, launch.getFlags() & flags);
		assertTrue(receiver.isFinishing());
		// After removal the data reads back as an empty string rather than null.
		APCPromo.removeDeepLinkData();
		assertEquals("", APCPromo.getDeepLinkData());
	}

	@Test
	public void aRootPathIsKeptAndQuotesAreEscaped() throws Exception {
		open("apcpexample://home/");
		assertEquals("/", new JSONObject(APCPromo.getDeepLinkData()).getString("path"));
		// %22 decodes to a double quote, so the stored JSON must escape it to parse back as
		// "sale".
		open("apcpexample://shop/%22sale%22");
		assertEquals("\"sale\"", new JSONObject(APCPromo.getDeepLinkData()).getString("path"));
	}

	private static DeepLinkReceiver open(String link) {
		// Only create() runs, so the receiver must store the link and finish within onCreate.
		return Robolectric.buildActivity(DeepLinkReceiver.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
	}
}
