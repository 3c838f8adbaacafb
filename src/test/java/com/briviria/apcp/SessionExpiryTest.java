/*
 * Swaps the session token for one the server never issued. The next more-games request is then
 * expected to fail with code 102, which PromoServer returns for an unknown token. Init must rerun
 * on its own and report done with a new token, and a further request must succeed.
 */
package com.briviria.apcp;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.briviria.apcp.properties.ClientProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

	@Test
	public void anExpiredSessionRerunsInitAndLaterRequestsUseTheNewOne() {
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInitDone");
		ClientProperties.setSessionToken("expired-session");

		APCPromo.cacheMoreGames();
		listener.next("onMoreGamesCachedError Error Code: 102");
		listener.next("onInitDone");
		assertTrue(APCPromo.isInitialized());
		assertNotEquals("expired-session", ClientProperties.getSessionToken());

		APCPromo.cacheMoreGames();
		listener.next("onMoreGamesCachedReady");
	}
}
