/*
 * Reminds users who are not logged in to get started, at most twice. Each alarm broadcast is
 * ignored for a logged-in user. Otherwise getRegisterNotification advances a counter in the
 * "getStarted" preferences from 0 to 1 to 2, arming a follow-up alarm one day later on the first
 * step and returning null once the counter is 2. Texts stored by putRegisterNotification per
 * position override the LoginLibConstants defaults. Two boolean flags, "loadNotificationRun" and
 * "getStartedAlarm", each in its own preferences file, are kept by their get and put helpers.
 */
package com.zenrono.reader.pushnotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenrono.android.coursestore.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;

import java.util.ArrayList;

public class GetStartedNotificationAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
        // The negated test is the one ReaderSplashActivity uses to skip straight to
        // PostLoginActivity; here a failing test is what lets the reminder through.
        if (!(userLoginData != null
                && userLoginData.getUserName() != null
                && userLoginData.getUserName().length() > 0
                && LoginLibUtils.isLoggedInWithNewApi(context))) {

            Context tempContext = context.getApplicationContext();

            // This call advances the stored counter and may schedule the next alarm, so a second
            // call in the same broadcast would skip a step.
            PushNotificationInfo pushNotification = getRegisterNotification(tempContext);

            if (pushNotification != null) {

                SendPushNotificationUtil sen = new SendPushNotificationUtil();
                sen.generateNotification(tempContext, pushNotification, false);

                // Unlike generateNotification, which gets the application context, displayMessage
                // receives the broadcast's context as passed.
                PushNotificationUtil.displayMessage(context,
                        pushNotification.getMessage());
            }
        }
    }

    public static int getRegisterNotificationShownCount(Context context) {
        SharedPreferences sharedPreferences = context
                .getApplicationContext().getSharedPreferences(
                        "getStarted", Context.MODE_PRIVATE);

        // 0 when nothing has been stored yet, the state of a fresh install.
        int count = sharedPreferences.getInt("count", 0);
        return count;
    }

    public static void putRegisterNotificationShownCount(Context context,
                                                         int count) {
        SharedPreferences sharedPreferences = context
                .getApplicationContext().getSharedPreferences(
                        "getStarted", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("count", count);
        // commit blocks until the write finishes, so a later broadcast always reads the new count.
        editor.commit();
    }

    public static void resetAlarmForSecondRegistration(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, GetStartedNotificationAlarm.class);
        // Request code 0 and an intent with no extras; onReceive reads no extras, so the follow-up
        // runs the same login check and counter step.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_ONE_SHOT);

        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, within int range before it is added to the
        // long current time; RTC_WAKEUP wakes the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (1000 * 60 * 60 * 24 * 1), pi); // after 1 day

    }

    private static PushNotificationInfo getRegisterNotification(Context context) {
        SharedPreferences sharedPreferences = context
                .getApplicationContext().getSharedPreferences(
                        "getStarted", Context.MODE_PRIVATE);

        int shownCount = getRegisterNotificationShownCount(context);
        String message = "";
        String title = "";
        String longMessage = "";
        // Trace: counter 0 shows the position 1 texts, stores 1 and arms the one-day alarm;
        // counter 1 shows the position 2 texts and stores 2 with no new alarm; counter 2 or more
        // returns null, so onReceive posts nothing.
        if (shownCount == 0) {
            // A stored text wins over the LoginLibConstants default only if
            // putRegisterNotification wrote it under the same position.
            message = sharedPreferences.getString("message1",
                    LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_MESSAGE);
            title = sharedPreferences.getString("title1",
                    LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_TITLE);
            longMessage = sharedPreferences.getString("longMessage1",
                    LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_LONG_MESSAGE);
            putRegisterNotificationShownCount(context, 1);
            resetAlarmForSecondRegistration(context);
        } else if (shownCount == 1) {
            message = sharedPreferences.getString("message2",
                    LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_MESSAGE);
            title = sharedPreferences.getString("title2",
                    LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_TITLE);
            longMessage = sharedPreferences.getString("longMessage2",
                    LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_LONG_MESSAGE);
            putRegisterNotificationShownCount(context, 2);
        } else {
            return null;
        }
        PushNotificationInfo pushNotification = new PushNotificationInfo();

        String actionType = "register";

        pushNotification.setActionType(actionType);
        pushNotification.setLongMessage(longMessage);
        pushNotification.setMessage(message);
        pushNotification.setTitle(title);

        // Two actions are appended to the list from getActions: "Later" first, marked to dismiss,
        // then "Start Learning!", both with an empty action class. Their icons come from two
        // different R classes: this package's for the start button and com.gs.something's for
        // Later.
        ArrayList<PushNotificationAction> pushNotificationActions = pushNotification
                .getActions();

        PushNotificationAction action = new PushNotificationAction();
        action.setActionClass("");
        action.setActionText("Start Learning!");
        action.setImageResId(R.drawable.get_started_notification_btn_icon);

        PushNotificationAction defaultAction = new PushNotificationAction();
        defaultAction.setActionClass("");
        defaultAction.setImageResId(com.gs.something.R.drawable.later);
        defaultAction.setActionText("Later");
        defaultAction.setDismissAction(true);
        pushNotificationActions.add(defaultAction);

        pushNotificationActions.add(action);
        return pushNotification;

    }

    /**
     * Positions 1 and 2 are the only ones getRegisterNotification reads; title, message and
     * longMessage are written together in one commit.
     */
    public static void putRegisterNotification(Context context,
                                               PushNotificationInfo pushNotification, int position) {
        SharedPreferences sharedPreferences = context
                .getApplicationContext().getSharedPreferences(
                        "getStarted", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("title" + position, pushNotification.getTitle());
        editor.putString("message" + position, pushNotification.getMessage());
        editor.putString("longMessage" + position,
                pushNotification.getLongMessage());
        editor.commit();
    }

    /**
     * Returns false until putLoadNotificationRun stores true; nothing else in this class touches
     * the "loadNotificationRun" file.
     */
    public static boolean isLoadNotificationRun(Context context) {
        SharedPreferences sharedPreferences = context
                .getApplicationContext().getSharedPreferences(
                        "loadNotificationRun", Context.MODE_PRIVATE);
        boolean isRun = sharedPreferences.getBoolean("value", false);
        return isRun;
    }

    public static void putLoadNotificationRun(Context context, boolean value) {
        SharedPreferences sharedPreferences = context
                .getApplicationContext().getSharedPreferences(
                        "loadNotificationRun", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("value", value);
        editor.commit();
    }

    /**
     * This flag sits in "getStartedAlarm", apart from the counter, and reflects only what
     * putRegistrationAlarmStatus last wrote, not whether an alarm is actually pending.
     */
    public static boolean isRegistrationAlarmSet(Context context) {
        SharedPreferences sharedPreferences = context
                .getApplicationContext().getSharedPreferences(
                        "getStartedAlarm", Context.MODE_PRIVATE);
        boolean isSet = sharedPreferences.getBoolean("value", false);
        return isSet;
    }

    public static void putRegistrationAlarmStatus(Context context, boolean value) {
        SharedPreferences sharedPreferences = context
                .getApplicationContext().getSharedPreferences(
                        "getStartedAlarm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("value", value);
        editor.commit();
    }

}
