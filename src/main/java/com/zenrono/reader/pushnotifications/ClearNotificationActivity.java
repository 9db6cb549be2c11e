/*
 * Has no UI: it cancels the notification whose id arrives in the "iUniqueId" extra and finishes at
 * once; a missing extra reads as 0 and cancels id 0.
 */
package com.zenrono.reader.pushnotifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

public class ClearNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int iUniqueId = getIntent().getExtras().getInt("iUniqueId");

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(iUniqueId);

		finish();
	}

}
