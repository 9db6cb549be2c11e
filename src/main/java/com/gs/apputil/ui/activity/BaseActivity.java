/*
 * Registers each onboarding screen with the default EventBus in onCreate and unregisters it in
 * onDestroy, so events stop reaching a screen once it is destroyed.
 */
package com.gs.apputil.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * Base of the onboarding screens: registers the screen for the EventBus events it handles
 * (its public onEvent methods) while it exists.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			EventBus.getDefault().register(this);
		} catch (RuntimeException e) {
			// EventBus refuses a class without onEvent methods: such a screen handles no events.
		}
	}

	@Override
	protected void onDestroy() {
		// The check covers screens whose registration failed in onCreate, because those screens
		// were never registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}
