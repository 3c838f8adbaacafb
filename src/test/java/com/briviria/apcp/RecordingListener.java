package com.briviria.apcp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Prints and records every callback that the SDK sends. Callbacks are posted to the main looper,
 * which Robolectric keeps paused, so waiting idles it.
 */
public class RecordingListener implements IAPCPromoListener {
	/**
	 * next() holds the list's own lock while iterating, which a synchronized list requires for
	 * iteration.
	 */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private void record(String call) {
		System.out.println("APCPromo callback: " + call);
		calls.add(call);
	}

	/** Starts a plain game activity and initializes the SDK with it. */
	public static RecordingListener initialize(String gameId) {
		RecordingListener listener = new RecordingListener();
		APCPromo.initialize(Robolectric.buildActivity(Activity.class).setup().get(), gameId, listener);
		return listener;
	}

	/**
	 * Waits for a callback that starts with the prefix, takes it off the record and returns it.
	 */
	public String next(String prefix) {
		// Gives up after 60 s of wall time. The looper is idled on every turn so that posted
		// callbacks get recorded.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			idleMainLooper();
			synchronized (calls) {
				for (String call : calls) {
					if (call.startsWith(prefix)) {
						// Removed so that a later next() with the same prefix waits for a new
						// call. The loop returns at once, so iteration never goes on over the
						// changed list.
						calls.remove(call);
						return call;
					}
				}
			}
			sleep(20);
		}
		// fail() throws. The return only satisfies the compiler.
		fail("no callback " + prefix + " in " + calls);
		return null;
	}

	/** Runs what is due on the main looper, letting 100 ms of the looper's clock pass for animations. */
	public static void idleMainLooper() {
		// Advancing the clock also runs delayed posts that fall due within those 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override public void onInitDone() { record("onInitDone"); }
	@Override public void onInitFailed(String errorMsg) { record("onInitFailed " + errorMsg); }
	@Override public void onMoreGamesCachedReady() { record("onMoreGamesCachedReady"); }
	@Override public void onMoreGamesCachedError(String errorMsg) { record("onMoreGamesCachedError " + errorMsg); }
	@Override public void onMoreGamesClosed() { record("onMoreGamesClosed"); }
	@Override public void onInterstitialCachedReady(String location) { record("onInterstitialCachedReady " + location); }
	@Override public void onInterstitialCachedError(String location, String errorMsg) { record("onInterstitialCachedError " + location + " " + errorMsg); }
	@Override public void onInterstitialClosed(String location) { record("onInterstitialClosed " + location); }
}
