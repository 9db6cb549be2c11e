/*
 * Holds process-wide static state for the notification feed: a shared list and two flags that say
 * whether the course screens or the mini store have unseen notifications. Both constructors only
 * clear flags; neither touches the list nor uses the context.
 */
package com.zenrono.android.setupnotification;

import android.content.Context;

import java.util.ArrayList;

/**
 * State of the bell list's notification feed: the entries, and whether new ones arrived for the
 * course screens or the mini store since the list was last opened. Building one marks the feed
 * as read for the screen it was loaded for.
 */
public class NotificationUtil {

	public static ArrayList<BankPowerNotification> notificationList = new ArrayList<BankPowerNotification>();
	public static boolean newNotificationAvailable;
	public static boolean newMiniStoreNotificationAvailable;

	/** Refreshes the feed after new notifications were flagged. */
	public NotificationUtil(boolean refresh, Context context) {
		// With refresh false the constructor changes nothing; with true both screens count as
		// read.
		if (refresh) {
			newNotificationAvailable = false;
			newMiniStoreNotificationAvailable = false;
		}
	}

	/** Loads the feed for the course screens or for the mini store. */
	public NotificationUtil(Context context, boolean isMiniStore) {
		// Only the flag of the screen being loaded is cleared, so the other screen still shows
		// that it has news.
		if (isMiniStore) {
			newMiniStoreNotificationAvailable = false;
		} else {
			newNotificationAvailable = false;
		}
	}
}
