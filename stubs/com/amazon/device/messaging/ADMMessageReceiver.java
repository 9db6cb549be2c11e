/*
 * Stand-in for com.amazon.device.messaging.ADMMessageReceiver of Amazon Device Messaging: the manifest
 * receiver that passes ADM's registration and message broadcasts on to the ADMMessageHandlerBase service
 * it was made for.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

	private final Class<? extends ADMMessageHandlerBase> handlerClass;

	protected ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handlerClass) {
		this.handlerClass = handlerClass;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClass(context, handlerClass);
		context.startService(serviceIntent);
	}
}
