/*
 * Hands a tapped notification's data to the next screen through SharedPreferences.
 * putPushNotificationInfo writes the fields into a file named after the current time and records
 * that name as the clicked id. getPushNotificationInfo reads them back once, then deletes both the
 * file and the id. Display messages go out as broadcasts with DISPLAY_MESSAGE_ACTION and the text
 * under EXTRA_MESSAGE.
 */
package com.zenrono.loginlibrary.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushNotificationUtil {

	public static final String TAG = "Coding Interview Questions GCM";

	public static final String DISPLAY_MESSAGE_ACTION = "com.zenrono.flashapp.testjava.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Only a receiver registered for this action sees the text, which it finds under
		// EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
	
	public static PushNotificationInfo getPushNotificationInfo(
			Context context) {
		Context CONTEXT = context.getApplicationContext();
		String prefsArea = getClickedPushNotificationId(context);
		// Returns null when no notification is pending, that is, when clickedId was never set or
		// has already been consumed.
		if(prefsArea == null || prefsArea.length() == 0) return null;
		SharedPreferences prefs = CONTEXT.getSharedPreferences(
				"pushNotificationInfo_" + prefsArea, Context.MODE_PRIVATE);
		
		PushNotificationInfo info = new PushNotificationInfo();
		// Missing keys read as "", so the returned fields are empty strings rather than null.
		String action = prefs.getString("actionType", "");
		String secondaryAction = prefs.getString("secondaryAction", "");
		String url = prefs.getString("url", "");
		String imagePath = prefs.getString("imagePath", "");
		String actionClass = prefs.getString("actionClass", "");
		String json = prefs.getString("json", "");
		String groupId = prefs.getString("groupId", "");
		info.setActionType(action);
		info.setActionClass(actionClass);
		info.setImagePath(imagePath);
		info.setSecondaryAction(secondaryAction);
		info.setJson(json);
		info.setGroupId(groupId);
		info.setUrl(url);
		// This consumes the entry, so a second call returns null until putPushNotificationInfo
		// runs again.
		clearClickedPushNotificationId(context);
		return info;
	}
	
	private static String getClickedPushNotificationId(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("pushNotificationInfo_id",
						Context.MODE_PRIVATE);
		String idStr = prefs.getString("clickedId", "");

		return idStr;
	}

	public static void putClickedPushNotificationId(Context context,
			String id) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("pushNotificationInfo_id",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("clickedId", id);
		edit.commit();
	}

	private static void clearPushNotificationInfo(Context context) {
		Context CONTEXT = context.getApplicationContext();
		String prefsArea = getClickedPushNotificationId(context);
		if(prefsArea == null || prefsArea.length() == 0){
			return;
		}else {
			SharedPreferences prefs = CONTEXT.getSharedPreferences(
					"pushNotificationInfo_" + prefsArea, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.clear();
			edit.commit();
		}
	}
	
	public static void clearClickedPushNotificationId(Context context) {
		// Must run before the id is erased, because it finds the per-notification file through the
		// clicked id.
		clearPushNotificationInfo(context);
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("pushNotificationInfo_id",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("clickedId", "");
		// clear() in the same editor empties the whole file; either way clickedId afterwards reads
		// as the "" default.
		edit.clear();
		edit.commit();
	}
	
	public static void putPushNotificationInfo(Context context,
			PushNotificationInfo pushNotificationInfo) {
		Context CONTEXT = context.getApplicationContext();
		// The millisecond timestamp names the file; for example, 12345 gives
		// "pushNotificationInfo_12345". A later put replaces the clicked id, so only the latest
		// notification can be reached through getPushNotificationInfo.
		String time = System.currentTimeMillis() + "";
		putClickedPushNotificationId(context, time);
		SharedPreferences prefs = CONTEXT.getSharedPreferences(
				"pushNotificationInfo_" + time, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("actionType", pushNotificationInfo.getActionType());
		edit.putString("secondaryAction",
				pushNotificationInfo.getSecondaryAction());
		edit.putString("actionClass", pushNotificationInfo.getActionClass());
		edit.putString("json", pushNotificationInfo.getJson());
		edit.putString("url", pushNotificationInfo.getUrl());
		edit.putString("imagePath", pushNotificationInfo.getImagePath());
		edit.putString("groupId", pushNotificationInfo.getGroupId());
		edit.putString("firstLetter", pushNotificationInfo.getFirstLetter());
		edit.commit();
	}

}
