/*
 * Shared helpers for the starter-kit tests: signIn logs a user in and sets the group, idle runs
 * the main looper, and waitFor polls a condition while doing so. All of them run on the test
 * thread.
 */
package com.zenrono.android.starterkit.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Signs users in against the backend stand-in and runs the main looper while the screens' tasks answer. */
final class StarterKitTestSupport {

	static final int GROUP = 5001;

	private StarterKitTestSupport() {
	}

	/** Registers (isLogin 1) or logs in (0) the user, who becomes the session of the next requests. */
	static void signIn(Context context, String userName, String name, int isLogin) throws Exception {
		LoginTask task = new LoginTask(userName, "secret", "", context, isLogin, "", name);
		task.execute();
		// get blocks until the login task ends and must return true. idle(0) then runs what is
		// queued on the main looper before the group id is set.
		assertTrue(task.get());
		idle(0);
		LoginLibUtils.setGroupId(GROUP, context);
	}

	/** Runs the main looper, with its clock moved on by millis. */
	static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 15 s limit is on Robolectric's clock, which each idle(50) moves on by 50 ms, so the
		// limit lapses after about 300 polls. The 20 ms real sleep gives background threads time
		// to answer.
		long end = SystemClock.uptimeMillis() + 15000;
		while (true) {
			idle(50);
			if (condition.call()) {
				return;
			}
			if (SystemClock.uptimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
