/*
 * Schedules and then shows a fixed "ask a question" notification. setAlarm arms a one-shot alarm
 * one minute ahead that carries groupId and json. onReceive turns those extras into a
 * PushNotificationInfo through getSubscriptionNotification and posts it via
 * SendPushNotificationUtil and PushNotificationUtil.displayMessage.
 */
package com.zenrono.reader.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;

public class AskQuestionNotificationAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Context tempContext = context.getApplicationContext();

		int groupId = intent.getExtras().getInt("groupId");
		String json = intent.getExtras().getString("json");

		PushNotificationInfo pushNotification = getSubscriptionNotification(
				tempContext, groupId, json);
		if (pushNotification != null) {

			SendPushNotificationUtil sen = new SendPushNotificationUtil();
			sen.generateNotification(tempContext, pushNotification, false);

			PushNotificationUtil.displayMessage(tempContext,
					pushNotification.getMessage());

		}

	}

	/**
	 * Always returns a new, non-null PushNotificationInfo with fixed texts, the askQuestion action
	 * type and the AskQuestionActivity class name; json is set on it as given.
	 */
	public static PushNotificationInfo getSubscriptionNotification(
			Context context, int groupId, String json) {
		String message = "";
		String title = "";
		String longMessage = "";

		message = "You can now ask questions.";
		title = "Ask Question!";
		longMessage = "You can now ask questions. Ask Now!";

		PushNotificationInfo pushNotification = new PushNotificationInfo();

		String className = "com.zenrono.android.discuss.AskQuestionActivity";
		String actionType = "askQuestion";

		pushNotification.setActionType(actionType);
		pushNotification.setActionClass(className);
		pushNotification.setLongMessage(longMessage);
		pushNotification.setMessage(message);
		pushNotification.setTitle(title);
		pushNotification.setJson(json);

		return pushNotification;

	}

	public static void setAlarm(Context context, Integer groupId, String json) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, AskQuestionNotificationAlarm.class);
		i.putExtra("groupId", groupId);
		i.putExtra("json", json);
		// groupId doubles as the request code, with null mapped to 0, so alarms for different
		// groups get distinct PendingIntents.
		PendingIntent pi = PendingIntent.getBroadcast(context, groupId == null ? 0 : groupId, i,
				PendingIntent.FLAG_ONE_SHOT);

		// 1000 * 60 * 1 = 60,000 ms, so the broadcast fires one minute from now and RTC_WAKEUP
		// wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (1000 * 60 * 1), pi); // after
																// 1 minute

	}

}
