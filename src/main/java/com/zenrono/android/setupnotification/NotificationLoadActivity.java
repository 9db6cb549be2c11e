/*
 * Shows every push notification stored on the device in a list. The manager is opened, all stored
 * entries are read once, and the list view gets an adapter over them; nothing in this activity
 * reloads the list after it is built.
 */
package com.zenrono.android.setupnotification;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zenrono.android.coursestore.R;
import com.zenrono.android.pushnotification.adapter.PushNotificationListAdapter;
import com.zenrono.android.pushnotification.db.PushNotificationManager;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;

import java.util.ArrayList;

/**
 * Target of the showNotification pushes (SendPushNotificationUtil stores them under this class):
 * loads the stored push notifications into a list, as the bell list does; a tap opens a row's
 * class through PushNotificationListAdapter.
 */
public class NotificationLoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_load);
		PushNotificationManager pushNotificationManager = new PushNotificationManager(this);
		pushNotificationManager.open();
		ListView notificationList = (ListView) findViewById(R.id.notificationList);
		// The cast requires getAllPushNotificationInfo to return an ArrayList at run time; any
		// other List type makes this line throw ClassCastException.
		notificationList.setAdapter(new PushNotificationListAdapter(this,
				(ArrayList<PushNotificationInfo>) pushNotificationManager.getAllPushNotificationInfo()));
	}
}
