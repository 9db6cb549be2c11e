package com.zenrono.android.coursestore;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.zenrono.loginlibrary.pushnotification.ServerUtil;

/**
 * Service that receives Amazon Device Messaging callbacks; MyADMReceiver below forwards ADM
 * broadcasts to it.
 */
public class MyADMMessageHandler extends ADMMessageHandlerBase {

    public MyADMMessageHandler() {
        super(MyADMMessageHandler.class.getName());
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        /*
         * Called when successfully registered to receive messages from
         * Amazon Device Messaging.
         */
        ServerUtil serverUtil = new ServerUtil();
        // The new registration id is not passed on; ServerUtil receives only this context.
        serverUtil.registerForPushNotification(this);
    }

    @Override
    protected void onUnregistered(String oldRegistrationId) {
        /*
         * Called when unregistered to receive messages from Amazon Device
         * Messaging.
         */
    }


    @Override
    protected void onRegistrationError(final String error) {
        /*
         * Called when registration could not be completed due to an error.
         */
    }

    @Override
    protected void onMessage(Intent intent) {
        /*
         * Called each time a message is delivered to this app.
         */
        PushMessageHandler.readMessage(this, intent);
    }

    public static class MyADMReceiver extends ADMMessageReceiver {

        public MyADMReceiver() {
            // Binds the ADM broadcasts this receiver gets to MyADMMessageHandler.
            super(MyADMMessageHandler.class);
        }
    }

}
