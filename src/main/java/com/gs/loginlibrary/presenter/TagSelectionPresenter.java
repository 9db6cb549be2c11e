/*
 * Wraps a SocketClientTask so a tag-selection screen can exchange comma-separated text messages
 * over a socket. The constructor starts the task at once. When the task reports a connection, the
 * presenter marks it open and sends "-1" as its first message; sendData calls made before then are
 * dropped. Incoming messages are split on commas before they reach the listener.
 */
package com.gs.loginlibrary.presenter;

import com.gs.apputil.util.AppUtils;
import com.gs.loginlibrary.model.service.SocketClientTask;

public class TagSelectionPresenter
{

    public interface TagSelectionPresenterListener {

        void onReceiveMessage(String[] msgs);
        void onConnectionClosed();
    }


    TagSelectionPresenterListener tagSelectionPresenterListener;
    /**
     * Set by onConnectionCreated; until then sendData drops messages silently.
     */
    private boolean isConnectionCreated = false;
    private SocketClientTask clientWorker;
    public TagSelectionPresenter(TagSelectionPresenterListener tagSelectionPresenterListener) {
        try {
            this.tagSelectionPresenterListener = tagSelectionPresenterListener;
            clientWorker = new SocketClientTask(socketClientTaskListener);
            clientWorker.execute();
        } catch (Exception e) {
            // Any exception while creating or starting the task is printed and swallowed, so
            // construction never fails for the caller.
            e.printStackTrace();
        }
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor hands it to SocketClientTask.
     */
    SocketClientTask.SocketClientTaskListener socketClientTaskListener = new SocketClientTask.SocketClientTaskListener() {


        @Override
        public void onMessageReceived(String msg) {
            try {
                AppUtils.log("json", msg);

                // Example: "a,b,c" reaches the listener as the three strings "a", "b" and "c".
                String[] split = msg.split(",");
                tagSelectionPresenterListener.onReceiveMessage(split);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionCreated() {
            isConnectionCreated = true;
            sendData("-1");
        }

        @Override
        public void onConnectionClosed() {
            tagSelectionPresenterListener.onConnectionClosed();
        }
    };

    public void sendData(String msg) {
        if (isConnectionCreated) {
            clientWorker.writeData(msg);
        }
    }

    public void closeConnection() {
        clientWorker.closeConnection();
    }


}
