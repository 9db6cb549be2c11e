/*
 * Schedules and delivers a one-shot reminder notification for a group. setAlarm registers a
 * wake-up alarm that, after one day, broadcasts this receiver with the group id. onReceive builds
 * the fixed practice-quiz info through getSubscriptionNotification, posts it silently through
 * SendPushNotificationUtil, then hands the message to PushNotificationUtil.displayMessage. The
 * alarm does not repeat, so setAlarm must be called again to get the next reminder.
 */
package com.zenrono.reader.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;

public class StarterKitNotificationAlarm extends BroadcastReceiver
{

	@Override
	public void onReceive(Context applicationContext, Intent intent)
	{
		Context context = applicationContext.getApplicationContext();
		// getInt yields 0 when the extra is missing.
		int groupID = intent.getExtras().getInt("groupId");
		PushNotificationInfo pushNotificationInfo = getSubscriptionNotification(
				context, groupID);
		// getSubscriptionNotification always returns a new object, so this branch always runs.
		if (pushNotificationInfo != null)
		{
			// false means no sound or vibration for this reminder.
			new SendPushNotificationUtil().generateNotification(context,
					pushNotificationInfo, false);
			PushNotificationUtil.displayMessage(context,
					pushNotificationInfo.getMessage());
		}
	}

	/**
	 * Returns fixed text for any group; only the JSON differs. Group 12 gives {"groupId":"12"}.
	 * The action type is not "showNotification", so generateNotification stores it only if isClass
	 * accepts the class.
	 */
	public static PushNotificationInfo getSubscriptionNotification(
			Context context, int groupID)
	{
		String title = "Today's Free Practice Quiz!";
		String message = "FREE questions for Today. Go Play!";
		String longMessage = "FREE practice questions for Today now available. Go Play!";
		String actionClass = "com.zenrono.android.starterkit.activity.StarterKitActivity";
		String actionType = "starterKit";
		PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
		pushNotificationInfo.setActionType(actionType);
		pushNotificationInfo.setActionClass(actionClass);
		pushNotificationInfo.setLongMessage(longMessage);
		pushNotificationInfo.setMessage(message);
		pushNotificationInfo.setTitle(title);
		String json = "{\"groupId\":\"" + groupID + "\"}";
		pushNotificationInfo.setJson(json);
		return pushNotificationInfo;
	}

	/**
	 * The group id is used as the request code, since extras do not count toward PendingIntent
	 * identity, so each group has its own alarm. set() replaces any alarm with a matching
	 * PendingIntent.
	 */
	public static void setAlarm(Context context, Integer bookGroupID)
	{
		AlarmManager alarmMgr;
		PendingIntent alarmIntent;

		{
			alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context,
					StarterKitNotificationAlarm.class);
			intent.putExtra("groupId", bookGroupID);
			// A null group id falls back to request code 0. FLAG_ONE_SHOT lets the PendingIntent
			// be sent only once.
			alarmIntent = PendingIntent.getBroadcast(context,
					bookGroupID == null ? 0 : bookGroupID, intent,
					PendingIntent.FLAG_ONE_SHOT);
			// Fires once, one day from now
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ AlarmManager.INTERVAL_DAY, alarmIntent);
		}

	}

}
