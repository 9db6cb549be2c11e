/*
 * Handles a tap on a pushed notification by cancelling it, then either just opening the reader
 * launcher or acting on the notification's action type. A per-id boolean in the
 * "pushNotificationStatus" preferences decides which, and setStatusOfNotificationIntent writes it.
 * onCreate sets it back to true once the payload is handled, so a repeat tap with the same id only
 * opens the app. Most action branches end by starting ReaderAppLauncherActivity, and closeActivity
 * finishes this activity after any dispatch.
 */
package com.zenrono.reader.pushnotifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.loginlibrary.pushnotification.PushNotificationUtil;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.OpenIabHelper;

public class PushNotificationActivity extends CommonPushNotificationActivity {

	/**
	 * Created in onCreate and used only to pass activity results through handleActivityResult.
	 */
	private OpenIabHelper mHelper;

	private boolean getStatusOfNotificationIntent(int index) {

		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("pushNotificationStatus", MODE_PRIVATE);

		// Keys are the id as text, e.g. 7 is stored under "7"; a missing key reads as true, so an
		// id never set to false is treated as already handled.
		return sharedPreferences.getBoolean(""+index, true);

	}

	public static void setStatusOfNotificationIntent(Context context, int index, boolean value) {

		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("pushNotificationStatus", MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(""+index, value);
		// commit writes synchronously, so the flag is stored before the method returns.
		editor.commit();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new OpenIabHelper(this, new OpenIabHelper.Options());
		intent = getIntent();

		Bundle bundle = intent.getExtras();



		int iUniqueId = bundle.getInt("iUniqueId");

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The same number is used as the id to cancel and as the status key, linking the posted
		// notification to its handled flag.
		notificationManager.cancel(iUniqueId);

		// True means handled or never flagged: the app opens and the activity finishes without
		// reading the payload.
		if(getStatusOfNotificationIntent(iUniqueId)) {
			startApplication();
			finish();
		}else {
			//mark this notification as shown
			setStatusOfNotificationIntent(this, iUniqueId, true);

			// The payload is a serialized PushNotificationInfo from the extras; its action type is
			// compared, ignoring case, against each known type in turn.
			PushNotificationInfo pushNotificationInfo = (PushNotificationInfo) bundle.getSerializable("pushNotificationInfo");

			if (pushNotificationInfo.getActionType().equalsIgnoreCase("subscribe")) {

				putSubscribeNotification(this, true);
				startApplication();

				JSONObject properties = new JSONObject();
				try {
					properties.put("type", "subscribe");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (pushNotificationInfo.getActionType().equalsIgnoreCase("register")) {
				putRegisterNotification(this, true);

				startApplicationForRegistraion();

				JSONObject properties = new JSONObject();
				try {
					properties.put("type", "register");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else if (pushNotificationInfo.getActionType().equalsIgnoreCase("openApp")) {


				String secAction = pushNotificationInfo.getSecondaryAction();
				// A non-empty secondary action sends the info through onQuestionPost, which stores
				// it before launching; otherwise the app just opens.
				if(secAction!=null && secAction.length()>=1) {
					onQuestionPost(pushNotificationInfo);
				}else startApplication();

			}else if(pushNotificationInfo.getActionType().equalsIgnoreCase("install")){

				// Opens the notification's URL in whatever handles ACTION_VIEW, in a new task; the
				// reader itself is not started.
				Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri
						.parse(pushNotificationInfo.getUrl())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(rateApp);


			}else if(pushNotificationInfo.getActionType().equalsIgnoreCase("rate")){

				LoginLibUtils.rateApp(this);

			}else if (pushNotificationInfo.getActionType().equalsIgnoreCase("showNotification")) {
				putshowNotification(this, true);
				startApplication();
			}else {

				// Unknown action types take the same path as an openApp with a secondary action.
				onQuestionPost(pushNotificationInfo);

			}

			// Runs after every branch, so this activity finishes once its action has been started.
			closeActivity();
		}





	}

	private void onQuestionPost(PushNotificationInfo pushNotificationInfo) {

		// Stores the info through the library first, so it is saved before the launcher starts.
		PushNotificationUtil.putPushNotificationInfo(this, pushNotificationInfo);

		startApplication();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}  

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override 
	protected void startApplication() {
		startActivity(new Intent(this, ReaderAppLauncherActivity.class));
	}

	protected void startApplicationForRegistraion() {

		Intent startIntent = new Intent(this, ReaderAppLauncherActivity.class);

		//this is to go for the registration from the push notification
		startIntent.putExtra("turnToPage", 3);

		startActivity(startIntent);
	}

	@Override
	protected void initiatePurchase(String productId, String groupId, String projectId) {


	}

	@Override
	protected void closeActivity() {
		finish();
	} 

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the inherited intent field with the current intent on each resume.
		intent = getIntent();
	}

}
