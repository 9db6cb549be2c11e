package com.zenrono.android.setupnotification;

/**
 * The adapter of the bell list's older notification feed. SetUpNotificationUtil keeps a field of
 * this type but lists the stored push notifications through PushNotificationListAdapter.
 */
public class NotificationListAdapter {
}
