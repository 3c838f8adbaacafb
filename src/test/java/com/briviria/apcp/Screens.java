package com.briviria.apcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the screens that the SDK asks Android for, and closes them as a user would.
 */
public class Screens {

	/** Starts the activity of the next intent that the app asked Android to start. */
	public static <T extends Activity> ActivityController<T> startNext(Class<T> screen) {
		// This is null, and so fails on the next line, if the app started nothing.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("opened " + intent.getComponent().getShortClassName());
		// setup() runs create, start, post-create, resume and visible, as a launch would.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Taps the view, runs the looper until the screen finishes, then lets Android destroy it. */
	public static void tapUntilFinished(ActivityController<? extends Activity> controller, int viewId) {
		finishAfter(controller, controller.get().findViewById(viewId)::performClick);
	}

	/** Runs the user's action, runs the looper until the screen finishes, then lets Android destroy it. */
	public static void finishAfter(ActivityController<? extends Activity> controller, Runnable action) {
		action.run();
		// Idle at most 100 times, which is 10 s of looper time, for close animations to end and
		// finish() to be called.
		for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
			RecordingListener.idleMainLooper();
		}
		// Robolectric runs no lifecycle after finish(), so pause, stop and destroy are driven
		// here.
		controller.pause().stop().destroy();
	}
}
