/*
 * Seeds and then refreshes the stored texts for the registration, subscription and get-started
 * reminder notifications. The constructor runs on the calling thread and writes built-in default
 * title, message and long message texts into slots 1 and 2 of each kind, so reminders have text
 * even before the server answers. doInBackground then fetches a JSON array from the notification
 * text URL, and parseResponse overwrites the matching slot for each entry. Once parsing ends, the
 * load-notifications-run flag kept by RegistrationNotificationAlarm is set to true.
 */
package com.zenrono.reader.pushnotifications;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadNotificationsTask extends AsyncTask<Void, Integer, Void> {

	private Context context;
	/**
	 * Chooses the URL suffix: true selects the store path and false the groupId path, and uniqueId
	 * completes it either way.
	 */
	private boolean isStore;
	private String uniqueId;

	public LoadNotificationsTask(Context context, String uniqueId, boolean isStore) {
		this.context = context;
		this.isStore = isStore;
		this.uniqueId = uniqueId;

		/**The below code is required only to set the default value since 
		 * it can be available before getting from server at the first time itself
		 */

		PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
		// One info object is reused for all six writes; for registration, putRegisterNotification
		// copies the three strings into preferences and commits before returning, so later setter
		// calls do not change what it stored.
		pushNotificationInfo.setTitle(LoginLibConstants.REGISTER_FIRST_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.REGISTER_FIRST_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.REGISTER_FIRST_NOTIFICATION_LONG_MESSAGE);

		RegistrationNotificationAlarm.putRegisterNotification(context, pushNotificationInfo, 1);

		pushNotificationInfo.setTitle(LoginLibConstants.REGISTER_SECOND_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.REGISTER_SECOND_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.REGISTER_SECOND_NOTIFICATION_LONG_MESSAGE);
		RegistrationNotificationAlarm.putRegisterNotification(context, pushNotificationInfo, 2);

		pushNotificationInfo.setTitle(LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.SUBSCRIBE_FIRST_NOTIFICATION_LONG_MESSAGE);

		CourseSubscriptionNotificationAlarm.putSubscribeNotification(context, pushNotificationInfo, 1);

		pushNotificationInfo.setTitle(LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.SUBSCRIBE_SECOND_NOTIFICATION_LONG_MESSAGE);

		CourseSubscriptionNotificationAlarm.putSubscribeNotification(context, pushNotificationInfo, 2);


		pushNotificationInfo.setTitle(LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.GET_STARTED_FIRST_NOTIFICATION_LONG_MESSAGE);

		GetStartedNotificationAlarm.putRegisterNotification(context, pushNotificationInfo, 1);

		pushNotificationInfo.setTitle(LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_TITLE);
		pushNotificationInfo.setMessage(LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_MESSAGE);
		pushNotificationInfo.setLongMessage(LoginLibConstants.GET_STARTED_SECOND_NOTIFICATION_LONG_MESSAGE);
		GetStartedNotificationAlarm.putRegisterNotification(context, pushNotificationInfo, 2);

	}

	@Override
	protected Void doInBackground(Void... params) {
		
		String stringToAppend;
		if(isStore) {
			stringToAppend = "/store/"+uniqueId;
		}else stringToAppend = "/groupId/"+uniqueId;
		
		// Example: with isStore false and uniqueId "42" the request goes to the notification text
		// URL followed by /groupId/42. A null or empty response keeps the defaults, skips parsing
		// and leaves the run flag unset.
		String response = new LoginLibUtils().getDataFromWebWithoutCookie(context, LoginLibConstants.GET_NOTIFICATION_TEXT_URL+stringToAppend, null, 3000L, false, 1);

		if(response!=null && response.length()>0) {
			parseResponse(response);
		}

		return null;
	}

	private void parseResponse(String response) {

		// The run flag is written after this try block, so it is set whether or not parsing threw
		// JSONException.
		try {
			JSONArray jsonArray = new JSONArray(response);

			for(int i=0; i<jsonArray.length();i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// getString throws JSONException when a key is missing, which ends the loop:
				// entries already stored stay stored and later ones are skipped. The index text
				// becomes the slot number, e.g. "2" for a register entry overwrites title2,
				// message2 and longMessage2.
				String type = jsonObject.getString("type");
				String title = jsonObject.getString("title");
				String message = jsonObject.getString("msg");
				String longMessage = jsonObject.getString("longMsg");
				String index = jsonObject.getString("index");


				PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
				pushNotificationInfo.setTitle(title);
				pushNotificationInfo.setMessage(message);
				pushNotificationInfo.setLongMessage(longMessage);

				// Matching uses contains, so any type text holding "register" goes to
				// registration; entries whose type matches none of the three are ignored.
				if(type.contains("register")) {
					RegistrationNotificationAlarm.putRegisterNotification(context, pushNotificationInfo, Integer.parseInt(index));
				}else if(type.contains("subscribe")) {
					CourseSubscriptionNotificationAlarm.putSubscribeNotification(context, pushNotificationInfo, Integer.parseInt(index));
				}else if(type.contains("getStarted")) {
					GetStartedNotificationAlarm.putRegisterNotification(context, pushNotificationInfo, Integer.parseInt(index));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//put true to indicate that the load notifications is successfully run so that we need not again run it
		RegistrationNotificationAlarm.putLoadNotificationRun(context, true);

	}


}
