/*
 * Stand-in for com.google.android.gcm.GCMConstants of Google's GCM client library (gcm.jar): the intent
 * actions, extras and permission names that the library's registrar, receiver and service share.
 */
package com.google.android.gcm;

/**
 * gcm.jar also defines outgoing actions and error codes, which this stub omits.
 */
public final class GCMConstants {

	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";

	private GCMConstants() {
	}
}
