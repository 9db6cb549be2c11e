/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver of Google's GCM client library (gcm.jar): the
 * manifest receiver that passes GCM's registration and message broadcasts on to the app's intent service
 * (<package>.GCMIntentService, a GCMBaseIntentService subclass).
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context, getGCMIntentServiceClassName(context));
		// Plain startService here; gcm.jar starts the service through a wake lock.
		context.startService(serviceIntent);
		setResult(android.app.Activity.RESULT_OK, null, null);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return GCMRegistrar.getDefaultIntentServiceClassName(context);
	}
}
