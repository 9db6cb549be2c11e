/*
 * Base for a splash screen that identifies the user. doUseridentification only launches the
 * get-started screen; the subclass decides what happens next through the two abstract callbacks.
 */
package com.zenrono.loginlibrary.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.zenrono.bookstore.registration.GSStoreGetStartedActivity;

/**
 * Base of a splash screen that identifies the user: a user who is not signed in is sent to the
 * sign-up screens; a subclass goes on in authenticationCompleted or authenticationFailed.
 */
public abstract class CommonSplashActivity extends Activity {

	/** A receiver the subclass registers while it waits; unregistered in onDestroy. */
	protected BroadcastReceiver broadcastReceiver;

	/**
	 * Starts the screen without finishing this one, so the splash stays on the back stack.
	 */
	protected void doUseridentification() {
		startActivity(new Intent(this, GSStoreGetStartedActivity.class));
	}

	/**
	 * The subclass's continuation once the user is identified.
	 */
	protected abstract void authenticationCompleted();

	protected abstract void authenticationFailed();
}
