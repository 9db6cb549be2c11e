/*
 * Shows up to two reminders asking the user to register, driven by an alarm broadcast. onReceive
 * checks the stored login data and, while no user name is set, asks getRegisterNotification for
 * the next reminder. That method picks texts by a shown-count kept in the "register" preferences,
 * advances the count and, after the first reminder, schedules another broadcast a day later. The
 * same preferences file holds the slot texts written by putRegisterNotification, so stored texts
 * take precedence over the built-in fallbacks. Separate preference files keep the
 * load-notifications-run flag and an alarm-set flag.
 */
package com.zenrono.reader.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gs.something.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;

import java.util.ArrayList;

public class RegistrationNotificationAlarm extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		//if the user has not yet registered then show notification

		UserLoginData userLoginData =LoginTask.getBookStoreUserLoginData(context);
		Context tempContext = context.getApplicationContext();

		// Operator precedence groups this as: no login data, or a null user name, or an empty user
		// name with fewer than two reminders shown. In the first two cases the count is not
		// checked here, but getRegisterNotification still returns null once the count reaches 2,
		// so no third reminder is built.
		if(userLoginData==null || userLoginData.getUserName()==null || (userLoginData.getUserName().length()==0 && getRegisterNotificationShownCount(tempContext)<2)) {

			PushNotificationInfo pushNotificationInfo = getRegisterNotification(tempContext);
			if(pushNotificationInfo!=null) {
				// Builds the system notification; displayMessage is then given only the short
				// message text.
				new SendPushNotificationUtil().generateNotification(tempContext, pushNotificationInfo, false);

				PushNotificationUtil.displayMessage(context, pushNotificationInfo.getMessage());
			}

			
		}
	}


	public static int getRegisterNotificationShownCount(Context context) {
		SharedPreferences pushNotifications = context.getApplicationContext().getSharedPreferences("register", Context.MODE_PRIVATE);

		// 0 when nothing has been shown yet; 1 and 2 are the only other values this class writes.
		int count = pushNotifications.getInt("count", 0);

		return count;
	}

	public static void putRegisterNotificationShownCount(Context context, int count) {
		SharedPreferences pushNotifications = context.getApplicationContext().getSharedPreferences("register", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pushNotifications.edit();

		edit.putInt("count", count);

		edit.commit();
	}

	public static void resetAlarmForSecondRegistration(Context context) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent2= new Intent(context, RegistrationNotificationAlarm.class);

		// Request code 0 with a one-shot flag, aimed at this receiver so onReceive runs again when
		// the alarm fires; the delay added below is 86400000 ms, which is 24 hours.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_ONE_SHOT);

		// fire again one day later
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+86400000L, pendingIntent);


	}

	private static PushNotificationInfo getRegisterNotification(Context context) {

		String message;
		String title;
		String longMessage;
		String actionType;

		String type = "register";

		Context SharedSharedPreferencesContext = context.getApplicationContext();
		SharedPreferences pushNotifications = SharedSharedPreferencesContext.getSharedPreferences(type, Context.MODE_PRIVATE);

		// Worked sequence: count 0 gives the slot 1 texts, stores 1 and schedules the next alarm;
		// count 1 gives the slot 2 texts and stores 2 with no further alarm; any other count
		// returns null. Each getString falls back to the built-in constant when that slot key was
		// never written.
		int count = getRegisterNotificationShownCount(SharedSharedPreferencesContext);

		if(count==0) {
			message = pushNotifications.getString("message1", LoginLibConstants.REGISTER_FIRST_NOTIFICATION_MESSAGE);
			title= pushNotifications.getString("title1", LoginLibConstants.REGISTER_FIRST_NOTIFICATION_TITLE);
			longMessage= pushNotifications.getString("longMessage1", LoginLibConstants.REGISTER_FIRST_NOTIFICATION_LONG_MESSAGE);
			putRegisterNotificationShownCount(SharedSharedPreferencesContext, 1);

			//schedule the second registration notification
			resetAlarmForSecondRegistration(SharedSharedPreferencesContext);

		}else if(count ==1) {
			message = pushNotifications.getString("message2", LoginLibConstants.REGISTER_SECOND_NOTIFICATION_MESSAGE);
			title= pushNotifications.getString("title2", LoginLibConstants.REGISTER_SECOND_NOTIFICATION_TITLE);
			longMessage= pushNotifications.getString("longMessage2", LoginLibConstants.REGISTER_SECOND_NOTIFICATION_LONG_MESSAGE);

			//Do not create another alarm. It is second registration notification
			putRegisterNotificationShownCount(SharedSharedPreferencesContext, 2);
		}else return null;

		// The action type "register" is what PushNotificationActivity matches to open the launcher
		// on the registration page.
		actionType = type;

		PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();

		pushNotificationInfo.setActionType(actionType);
		pushNotificationInfo.setLongMessage(longMessage);
		pushNotificationInfo.setMessage(message);
		pushNotificationInfo.setTitle(title);

		// The info's actions list is filled in place; Later goes in before Register, and only
		// Later is marked as dismissing.
		ArrayList<PushNotificationAction> pushNotificationActions = pushNotificationInfo.getActions();

		PushNotificationAction pushNotificationAction1 = new PushNotificationAction();
		pushNotificationAction1.setActionClass("");
		pushNotificationAction1.setActionText("Register");
		pushNotificationAction1.setImageResId(R.drawable.register);

		PushNotificationAction pushNotificationAction3 = new PushNotificationAction();
		pushNotificationAction3.setActionClass("");
		pushNotificationAction3.setImageResId(R.drawable.later);
		pushNotificationAction3.setActionText("Later");
		pushNotificationAction3.setDismissAction(true);

		pushNotificationActions.add(pushNotificationAction3);
		pushNotificationActions.add(pushNotificationAction1);

		return pushNotificationInfo;
	}



	/**
	 * Keys are built by appending the index, e.g. index 2 writes title2, message2 and
	 * longMessage2, the keys read for the second reminder; other indexes are stored but never read
	 * in this class.
	 */
	public static void putRegisterNotification(Context context, PushNotificationInfo pushNotificationInfo, int index) {

		Context SharedPreferencesContext = context.getApplicationContext();
		SharedPreferences pushNotifications = SharedPreferencesContext.getSharedPreferences("register", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pushNotifications.edit();

		edit.putString("title"+index, pushNotificationInfo.getTitle());
		edit.putString("message"+index, pushNotificationInfo.getMessage());
		edit.putString("longMessage"+index, pushNotificationInfo.getLongMessage());

		edit.commit();

	}

	public static boolean isLoadNotificationRun(Context context) {
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("loadNotificationRun", Context.MODE_PRIVATE);
		// False until putLoadNotificationRun stores true, as LoadNotificationsTask does after
		// parsing a response.
		return sharedPreferences.getBoolean("value", false);
	}

	public static void putLoadNotificationRun(Context context, boolean value) {
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("loadNotificationRun", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();

		edit.putBoolean("value", value);

		edit.commit();
	}

	public static boolean isRegistrationAlarmSet(Context context) {
		// Reads the "value" flag from the separate "alarm" preferences, false when unset;
		// putRegistrationAlarmStatus writes it.
		return context.getApplicationContext().getSharedPreferences("alarm", Context.MODE_PRIVATE).getBoolean("value", false);
	}

	public static void putRegistrationAlarmStatus(Context context, boolean value) {
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("alarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();

		edit.putBoolean("value", value);

		edit.commit();
	}

}
