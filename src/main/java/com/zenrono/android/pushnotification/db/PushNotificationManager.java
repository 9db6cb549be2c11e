/*
 * A thin facade over one PushNotificationDAO built from the given context, with each method
 * forwarding to the DAO. Because the DAO opens lazily, calling open() before insert or the list
 * queries is optional.
 */
package com.zenrono.android.pushnotification.db;

import android.content.Context;

import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;

import java.util.List;

public class PushNotificationManager {

	private PushNotificationDAO pushNotificationInfoDAO;

	public PushNotificationManager(Context context) {
		pushNotificationInfoDAO = new PushNotificationDAO(context);
	}

	public void open() {
		pushNotificationInfoDAO.open();
	}

	public long insert(PushNotificationInfo pushNotificationInfo) {
		return pushNotificationInfoDAO.insert(pushNotificationInfo);
	}

	public List<PushNotificationInfo> getAllPushNotificationInfo(String groupId) {
		return pushNotificationInfoDAO.getAllPushNotifications(groupId);
	}

	public List<PushNotificationInfo> getAllPushNotificationInfo() {
		return pushNotificationInfoDAO.getAllPushNotifications();
	}
}
