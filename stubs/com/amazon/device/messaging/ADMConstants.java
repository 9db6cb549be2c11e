/*
 * Stand-in for the intent actions and extras of Amazon Device Messaging (com.amazon.device.messaging) that
 * ADM, ADMMessageReceiver and ADMMessageHandlerBase share.
 */
package com.amazon.device.messaging;

public final class ADMConstants {

	public static final String INTENT_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	public static final String INTENT_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private ADMConstants() {
	}
}
