/*
 * Stand-in for com.amazon.device.messaging.ADM of Amazon Device Messaging (the ADM jar that Amazon devices
 * provide), which no registry serves. In place of Amazon's service, startRegister() assigns and keeps a
 * registration id and broadcasts it to the app's ADMMessageReceiver, which hands it to the app's
 * ADMMessageHandlerBase subclass (onRegistered); deliverMessage() does the same for a message (onMessage).
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class ADM {

	private static final String PREFERENCES = "com.amazon.device.messaging";
	private static final String PROPERTY_REG_ID = "registrationId";

	private final Context context;

	public ADM(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The id this app is registered under, or null before registration. */
	public String getRegistrationId() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, null);
	}

	/** Registers the app; the new id reaches ADMMessageHandlerBase.onRegistered. */
	public void startRegister() {
		// Each call makes a new random id and overwrites the stored one, whereas with Amazon's
		// library the id is issued by Amazon's servers.
		String registrationId = "amzn1.adm-registration.v3." + UUID.randomUUID().toString().replace("-", "");
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, registrationId).commit();
		Intent intent = new Intent(ADMConstants.INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(ADMConstants.EXTRA_REGISTRATION_ID, registrationId);
		context.sendBroadcast(intent);
	}

	/**
	 * Stands in for a message that Amazon's servers deliver: the extras reach the app's
	 * ADMMessageHandlerBase subclass through its ADMMessageReceiver, as onMessage's intent.
	 */
	public static void deliverMessage(Context context, Bundle extras) {
		Intent intent = new Intent(ADMConstants.INTENT_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}
}
