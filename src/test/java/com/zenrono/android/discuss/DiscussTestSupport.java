/*
 * Holds the shared helpers for the discussion tests. They log a user in through the real login
 * task and drive the main looper, where background tasks post their results. A test that waits on
 * a screen relies on waitFor idling the looper between checks, because otherwise no reply would
 * ever be delivered.
 */
package com.zenrono.android.discuss;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/** Logs a user in against the backend stand-in and waits for the screens' background tasks. */
final class DiscussTestSupport {

	private DiscussTestSupport() {
	}

	/** Registers (and so logs in) a user and makes groupId the course shown. */
	static void login(Context context, String userName, String name, int groupId) throws Exception {
		// get() blocks until the background login ends, and the assertion fails the test if the
		// login reports failure. idle() then runs whatever the task posted to the main thread, and
		// only after that is the group set.
		LoginTask task = new LoginTask(userName, "secret", "", context, 1, "", name);
		task.execute();
		assertTrue(task.get());
		idle();
		LoginLibUtils.setGroupId(groupId, context);
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the tasks' replies arrive on it). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows 10 seconds in total. The condition is always checked at least once, even if the
		// deadline has already passed, and an exception thrown by the condition goes straight to
		// the caller.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
