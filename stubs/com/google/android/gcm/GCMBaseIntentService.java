/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService of Google's GCM client library (gcm.jar): the
 * base of the app's GCMIntentService. It stores the registration id that GCM sends and calls onRegistered,
 * onUnregistered or onError, and hands each message intent to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : "DynamicSenderIds"));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			// Every message reaches onMessage; gcm.jar routes deleted_messages notices to
			// onDeletedMessages instead.
			onMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(GCMConstants.EXTRA_ERROR);
		String unregistered = intent.getStringExtra(GCMConstants.EXTRA_UNREGISTERED);
		if (registrationId != null) {
			GCMRegistrar.setRegisteredOnServer(context, false);
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			String oldRegistrationId = GCMRegistrar.clearRegistrationId(context);
			onUnregistered(context, oldRegistrationId);
		} else if (error != null) {
			// gcm.jar would retry SERVICE_NOT_AVAILABLE with backoff rather than call onError at
			// once.
			onError(context, error);
		}
	}
}
