package com.zenrono.android.setupnotification;

/**
 * One entry of the bell list's older notification feed (NotificationUtil.notificationList). The
 * bell list now shows the stored push notifications instead, so nothing reads its contents.
 */
public class BankPowerNotification {
}
