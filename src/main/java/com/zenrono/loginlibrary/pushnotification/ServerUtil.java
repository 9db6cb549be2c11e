/*
 * Registers the device for push messages with GCM, and with Amazon Device Messaging where its
 * classes exist, then reports each id with user name, group id and time zone to a backend.
 * registerForPushNotification picks the user name, stamps the attempt and calls register for each
 * id already available. register queues a LoadAssetsData task whose background thread runs
 * registerOnServer. Only a non-empty reply stores the id and marks the device registered.
 */
package com.zenrono.loginlibrary.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;
import com.zenrono.loginlibrary.login.LoginTo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServerUtil {

	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	public void registerForPushNotification(Context context) {

		// A non-empty bookstore login name wins; otherwise a non-empty library login name is used.
		// The account email stays only if neither is set.
		UserLoginData userData = LoginTask.getBookStoreUserLoginData(context);
		String username = UserEmailFetcher.getEmail(context);
		if(userData.getUserName() != null && userData.getUserName().length() > 0){
			username = userData.getUserName();
		} else {
			LoginTo userDataIn = LoginLibUtils.getUserData(context);
			String tempName = userDataIn.getUsername();
			if(tempName.length() > 0) username = tempName;
		}
		String groupIdStr = LoginLibUtils.getGroupId(context) + "";
		// The stamp is written before any registration, under the key "groupId_username" with the
		// current time; for example, group 7 and user "a" give "7_a".
		putNotificationSentForGroupId(context, groupIdStr,
				username);
		
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		String regId = GCMRegistrar.getRegistrationId(context);
		// With no stored GCM id, a registration is started and nothing is reported from here.
		if (regId.equals("")) {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		} else {
			Log.e("amazon reg id", "ypyo" + groupIdStr);
			register(context, regId, username, groupIdStr, null);
		}
		Log.e("amazon reg id", "registering" + groupIdStr);
		// Amazon messaging is only available on devices that ship the ADM classes
		try
		{
		    Class.forName("com.amazon.device.messaging.ADM");
		    ADM adm = new ADM(context);
			if (adm.getRegistrationId() == null) {
				adm.startRegister();
			} else {
				String amazonRegId = adm.getRegistrationId();
				// The ADM id is sent with type "amazon", which becomes a form field; GCM ids pass
				// null, so no type field is sent.
				register(context, amazonRegId, username, groupIdStr,
						"amazon");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void putNotificationSentForGroupId(Context context,
			String groupIdStr, String username) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("pushNotificationSent",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(groupIdStr + "_" + username, System.currentTimeMillis());
		edit.commit();
	}

	/**
	 * Register this account/device pair within the server.
	 */
	public void register(Context context, String regId,
			String username, String groupId, String type) {
		Log.i("TAG", "registering device (regId = " + regId + ")");
		// The backoff starts between 2000 and 2999 ms and doubles after each failed attempt, for
		// example 2400, 4800, 9600, 19200.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(PushNotificationUtil.TAG, "Attempt #" + i + " to register");
			try {
				PushNotificationUtil.displayMessage(context, context
						.getString(R.string.server_registering, i,
								MAX_ATTEMPTS));
				try {
					// execute() only queues the task; registerOnServer reports the registration
					// once the backend has answered. A missing task class is ignored.
					new LoadAssetsData(context, regId, username, groupId, type).execute();
				} catch (NoClassDefFoundError e) {
				}
				// Returns right after queueing the task, so further attempts happen only if
				// building or broadcasting the progress message throws.
				return;
			} catch (Exception e) {

				LoginLibUtils.printException(e);
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Activity finished before we complete - exit.
					e1.printStackTrace();
					// Restores the interrupt flag so the caller can still see that the thread was
					// interrupted.
					Thread.currentThread().interrupt();
					return;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		String message = context.getString(R.string.server_register_error,
				MAX_ATTEMPTS);
		PushNotificationUtil.displayMessage(context, message);
	}

	private void registerOnServer(Context context, String registrationId,
			String username, String groupId,  String type) {
		try {
			
			// Negative group ids are sent as "-10". A non-numeric groupId throws
			// NumberFormatException out of this method.
			if(Integer.parseInt(groupId) < 0){
				groupId="-10";
			}
			
			// Each path segment is URL-encoded, so characters such as "@" or "/" in the name or id
			// don't split the path.
			String url = "http://backend.example/user/user/updateGCMDataOfUser/" + URLEncoder.encode(username,"UTF-8")
					+ "/" + URLEncoder.encode(registrationId,"UTF-8") + "/" + URLEncoder.encode(groupId,"UTF-8")
					+ "/"+ URLEncoder.encode("-10","UTF-8");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if(type != null){
				nameValuePairs.add(new BasicNameValuePair("type", type));
			}
			// The raw offset leaves out daylight saving and is converted to minutes; for example,
			// UTC+05:30 is 19800000 ms and gives "330".
			int mGMTOffset = TimeZone.getDefault().getRawOffset();
			nameValuePairs.add(
				    new BasicNameValuePair("timezone", TimeUnit.MINUTES.convert(mGMTOffset, TimeUnit.MILLISECONDS)+""));
			String dataFromWeb = new LoginLibUtils().getDataFromWeb(context, url, nameValuePairs, 3000L, false, 1);
			// A null or empty reply counts as failure: nothing is stored and no success message is
			// broadcast.
			if(dataFromWeb != null && dataFromWeb.length() != 0){
				LoginLibUtils.setRegistrationId(context, registrationId);
				GCMRegistrar.setRegisteredOnServer(context, true);
				PushNotificationUtil.displayMessage(context, context.getString(R.string.server_registered));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries the arguments to a background thread, so the network call in registerOnServer runs
	 * off the caller's thread.
	 */
	private class LoadAssetsData extends AsyncTask<Void, Integer, Void> {

		private Context context;
		private String groupId;
		private String registrationId;
		private String username;
		String type;

		public LoadAssetsData(Context context, String registrationId,
				String username, String groupId, String type) {

			this.context = context;
			this.registrationId = registrationId;
			this.groupId = groupId;
			this.username = username;
			this.type = type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			registerOnServer(context, registrationId, username, groupId, type);
			return null;
		}

	}

}
