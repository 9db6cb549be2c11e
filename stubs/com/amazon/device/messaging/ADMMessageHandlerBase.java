/*
 * Stand-in for com.amazon.device.messaging.ADMMessageHandlerBase of Amazon Device Messaging: the base of the
 * app's ADM service. It calls onRegistered, onUnregistered or onRegistrationError for a registration
 * intent and hands each message intent to onMessage.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

	protected ADMMessageHandlerBase(String className) {
		super(className);
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String error);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (ADMConstants.INTENT_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(ADMConstants.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(ADMConstants.EXTRA_ERROR);
			String unregistered = intent.getStringExtra(ADMConstants.EXTRA_UNREGISTERED);
			if (registrationId != null) {
				onRegistered(registrationId);
			} else if (unregistered != null) {
				onUnregistered(unregistered);
			} else if (error != null) {
				onRegistrationError(error);
			}
		} else if (ADMConstants.INTENT_RECEIVE.equals(action)) {
			onMessage(intent);
		}
	}
}
