/*
 * Nudges logged-in users who have no courses to subscribe, with at most two notifications. Each
 * alarm broadcast checks login state and course count. getSubscriptionNotification then advances a
 * shown counter in the "subscribe" preferences from 0 to 1 to 2, and the first step also arms a
 * repeat alarm one day later. At 2 it returns null, so nothing more is shown. Texts stored by
 * putSubscribeNotification per position override the LoginLibConstants defaults.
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
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseSubscriptionNotificationAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context tempContext = context.getApplicationContext();
        //check if user has logged in or not

        final UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(context);
        // Login data is read through the passed context; the notification is skipped for a missing
        // or empty user name and for any user whose course count is not zero.
        if (userLoginData == null || userLoginData.getUserName() == null || userLoginData.getUserName().length() <= 0) {
            return;
        } else if (LoginLibUtils.getUserCoursesCount(tempContext) != 0) {
            return;
        }
        // This call has side effects: it bumps the stored counter and may schedule the next alarm,
        // so it runs once per broadcast.
        PushNotificationInfo pushNotification = getSubscriptionNotification(tempContext);

        if (pushNotification != null) {
            SendPushNotificationUtil sen = new SendPushNotificationUtil();
            sen.generateNotification(tempContext, pushNotification, false);
            PushNotificationUtil.displayMessage(tempContext, pushNotification.getMessage());
            JSONObject json = new JSONObject();
            try {
                json.put("type", "subscribe");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns 0 until a count has been stored, which getSubscriptionNotification treats as the
     * first notification.
     */
    public static int getSubscribeNotificationShownCount(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("subscribe", Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt("count", 0);
        return count;
    }

    public static void putSubscribeNotificationShownCount(Context context, int count) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("subscribe", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("count", count);
        // commit writes synchronously, so a later broadcast always reads the updated count.
        editor.commit();
    }

    public static void resetAlarmForSecondRegistration(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, CourseSubscriptionNotificationAlarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_ONE_SHOT);

        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which still fits in an int before it is
        // added to the long current time.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 1), pi); // after 1 day

    }

    public static PushNotificationInfo getSubscriptionNotification(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("subscribe", Context.MODE_PRIVATE);

        int shownCount = getSubscribeNotificationShownCount(context);
        String message = "";
        String title = "";
        String longMessage = "";
        // Trace: a fresh install reads 0, shows the position 1 texts, stores 1 and arms the next
        // alarm; the next broadcast reads 1, shows position 2 and stores 2; any later broadcast
        // reads 2 and gets null.
        if (shownCount == 0) {
            // Each text falls back to its LoginLibConstants default when putSubscribeNotification
            // has stored nothing under this position.
            message = sharedPreferences.getString("message1", LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_MESSAGE);
            title = sharedPreferences.getString("title1", LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_TITLE);
            longMessage = sharedPreferences.getString("longMessage1", LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_LONG_MESSAGE);
            putSubscribeNotificationShownCount(context, 1);
            resetAlarmForSecondRegistration(context);
        } else if (shownCount == 1) {
            message = sharedPreferences.getString("message2", LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_MESSAGE);
            title = sharedPreferences.getString("title2", LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_TITLE);
            longMessage = sharedPreferences.getString("longMessage2", LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_LONG_MESSAGE);
            putSubscribeNotificationShownCount(context, 2);
        } else {
            return null;
        }
        PushNotificationInfo pushNotification = new PushNotificationInfo();

        String actionType = "subscribe";

        pushNotification.setActionType(actionType);
        pushNotification.setLongMessage(longMessage);
        pushNotification.setMessage(message);
        pushNotification.setTitle(title);

        // Actions are appended to the list returned by getActions, "Later" first and then "Open
        // Store!", both with an empty action class; only "Later" is marked as a dismiss action.
        ArrayList<PushNotificationAction> pushNotificationActions = pushNotification.getActions();

        PushNotificationAction action = new PushNotificationAction();
        action.setActionClass("");
        action.setActionText("Open Store!");
        action.setImageResId(R.drawable.subscribe);

        PushNotificationAction defaultAction = new PushNotificationAction();
        defaultAction.setActionClass("");
        defaultAction.setImageResId(R.drawable.later);
        defaultAction.setActionText("Later");
        defaultAction.setDismissAction(true);
        pushNotificationActions.add(defaultAction);

        pushNotificationActions.add(action);
        return pushNotification;

    }

    /**
     * Only positions 1 and 2 match the keys getSubscriptionNotification reads; texts stored under
     * other positions never reach a notification.
     */
    public static void putSubscribeNotification(Context context, PushNotificationInfo pushNotification, int position) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("subscribe", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("title" + position, pushNotification.getTitle());
        editor.putString("message" + position, pushNotification.getMessage());
        editor.putString("longMessage" + position, pushNotification.getLongMessage());
        editor.commit();
    }

    /**
     * Returns false until putRegistrationAlarmStatus stores true; this flag lives in its own
     * "subscribeAlarm" file, apart from the counter.
     */
    public static boolean isRegistrationAlarmSet(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("subscribeAlarm", Context.MODE_PRIVATE);
        boolean isSet = sharedPreferences.getBoolean("value", false);
        return isSet;
    }

    public static void putRegistrationAlarmStatus(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("subscribeAlarm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("value", value);
        editor.commit();
    }

}
