/*
 * Checks that the network-error state blocks until connectivity returns and then hands back the
 * initialization state it was given. It runs on its own thread because it waits. The test treats a
 * registered broadcast receiver as the sign that it is waiting. It then marks the shadowed network
 * connected, sends CONNECTIVITY_ACTION and idles the main looper so the receiver runs. Re-running
 * that initialization state must then complete and report onInitDone again.
 */
package com.briviria.apcp.configuration;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briviria.apcp.RecordingListener;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkLossTest {

	@Test
	public void afterANetworkErrorInitWaitsForTheNetworkThenTriesAgain() throws Exception {
		RecordingListener listener = RecordingListener.initialize("apcp-example");
		listener.next("onInitDone");
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		setNetwork(connectivity, NetworkInfo.State.DISCONNECTED);

		final InitializeThread.InitializeStateInitialization init = new InitializeThread.InitializeStateInitialization();
		// A one-element array lets the lambda hand its result to the test thread; join makes the
		// write visible afterwards.
		final Object[] next = new Object[1];
		Thread waiting = new Thread(() -> next[0] = new InitializeThread.InitializeStateNetworkError(new IOException("network down"), init).execute());
		waiting.start();
		for (int i = 0; i < 100 && shadowOf(app).getRegisteredReceivers().isEmpty(); i++) {
			RecordingListener.sleep(50);
		}
		waiting.join(500);
		// Still alive after 500 ms means the state is waiting for the network rather than
		// returning at once.
		assertTrue(waiting.isAlive());

		setNetwork(connectivity, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivers the connectivity broadcast to the receiver that the waiting state registered.
		RecordingListener.idleMainLooper();
		waiting.join(10000);

		assertSame(init, next[0]);
		assertTrue(init.execute() instanceof InitializeThread.InitializeStateComplete);
		listener.next("onInitDone");
	}

	private static void setNetwork(ConnectivityManager connectivity, NetworkInfo.State state) {
		// Only CONNECTED maps to a connected detailed state; every other state becomes
		// DISCONNECTED, and the network is always reported as available Wi-Fi.
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}
}
