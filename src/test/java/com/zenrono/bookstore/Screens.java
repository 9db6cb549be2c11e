package com.zenrono.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenrono.bookstore.login.LoginTask;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper of the start and home screens: runs the main looper while the app's background
 * tasks talk to the backend stand-in, and follows the activities the screens start.
 */
public final class Screens {

	/**
	 * Only static helpers, so there are no instances.
	 */
	private Screens() {
	}

	/** Runs the main looper until the condition holds (the app's tasks run on real threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// A 15 s deadline in wall-clock time. Each round moves the looper clock by 20 ms and then
		// sleeps 20 ms, so main-thread posts and background threads both move on. Timeout fails
		// the test with the given description.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// the clock moves on too, so that layout passes and delayed messages run
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The next activity any screen started, which must be of the given class. */
	public static Intent nextStarted(Class<? extends Activity> type) throws Exception {
		// The one-element array lets the anonymous Callable hand the intent out.
		// getNextStartedActivity removes it from the application's queue, so each call returns the
		// next start.
		final Intent[] next = new Intent[1];
		waitFor(type.getSimpleName() + " to be started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// The intent is already taken off the queue when this check fails, so a wrong screen is
		// reported and not seen again.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	public static void idle() {
		// Runs what is due on the main looper now, without waiting for background work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Nothing more was started. */
	public static void noneStarted() {
		// Queued posts run first, so a start they would make is caught here.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			fail("unexpected start of " + next.getComponent());
		}
	}

	/**
	 * Builds and shows the activity an intent names. The device has no Google Play services: the
	 * Facebook SDK's binding to the advertising-id service fails as it would there.
	 */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Declared before the activity is built, because the binding is attempted while the
		// activity starts.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// setup takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs the user in through the app's LoginTask, so the session cookie and user are stored. */
	public static void logIn(String userName, String password) throws Exception {
		// Stays null until a callback runs; true or false then records the outcome, and waitFor
		// loops on the null.
		final Boolean[] done = new Boolean[1];
		// The callbacks only set done; waitFor keeps the main looper running, so the task's
		// results can be delivered to them.
		new LoginTask(userName, password, "", RuntimeEnvironment.getApplication(), 0, "", "") {
			@Override
			public void authenticationCompleted() {
				done[0] = true;
			}

			@Override
			public void authenticationFailed() {
				done[0] = false;
			}
		}.execute();
		waitFor("the login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0] != null;
			}
		});
		assertNotNull(done[0]);
		if (!done[0]) {
			fail("login refused");
		}
	}

	public static void setOffline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(manager).setActiveNetworkInfo(null);
	}
}
