/*
 * Receives the GCM client's callbacks on its worker thread. A new registration is handed to
 * ServerUtil, an incoming message to PushMessageHandler, and unregistration and errors are
 * ignored.
 */
package com.zenrono.android.coursestore;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.zenrono.loginlibrary.pushnotification.ServerUtil;

/**
 * The service the GCM client starts for this package (GCMBroadcastReceiver names it by
 * convention): a new registration id is sent to the backend as MyADMMessageHandler does, and a
 * message is read by PushMessageHandler.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // GCMBaseIntentService is given the sender id whose registrations and messages this
        // service handles.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // GCMRegistrar holds the new id by now, so ServerUtil sends it to the backend.
        new ServerUtil().registerForPushNotification(context);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Parsing is left wholly to PushMessageHandler; nothing is read from the intent here.
        PushMessageHandler.readMessage(context, intent);
    }
}
