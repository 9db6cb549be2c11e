/*
 * Handles book-download-complete broadcasts. Nothing happens while DownloadCompleteActivity is
 * showing. When the app is running, the extras are forwarded to that activity for an in-app
 * prompt. Otherwise a PushNotificationInfo is built whose JSON describes the book, the chosen tab
 * and the open mode. It is posted through SendPushNotificationUtil with a Later button and an open
 * button. displayNotification is a separate poster that uses the context saved by onReceive, so
 * onReceive must run first.
 */
package com.zenrono.reader.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gs.something.R;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;
import com.zenrono.reader.pushnotifications.PushNotificationActivity;
import com.zenrono.reader.pushnotifications.SendPushNotificationUtil;

import java.util.ArrayList;

public class DownloadCompleteReceiver extends BroadcastReceiver
{
	/**
	 * Saved in onReceive for displayNotification.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent)
	{

		this.context = context;
		if (!DownloadCompleteActivity.downloadActivityFlag)
		{
			Bundle bundle = intent.getExtras();
			String bookName = bundle.getString("bookName");
			ArrayList<StoreBook> storeBooks = bundle
					.getParcelableArrayList("storeBookList");
			int code = bundle.getInt("selection");
			StoreBook storeBook = bundle.getParcelable("storeBook");
			if (CommonUtils.applicationRunningFlag
					&& !DownloadCompleteActivity.downloadActivityFlag)
			{
				Intent t = new Intent(context, DownloadCompleteActivity.class);
				t.putExtra("bookName", bookName);
				t.putExtra("storeBook", storeBook);
				t.putParcelableArrayListExtra("storeBookList", storeBooks);
				t.putExtra("selection", code);
				t.addCategory(Intent.CATEGORY_DEFAULT);
				// A new task is needed because a receiver's context is not an activity.
				t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(t);
			} else
			{
				String simpleTab = "";
				String action = "";
				// Maps the selection code to a tab name and the open mode of that tab:
				// OPEN_FLASH_CARD gives "flashCard", and any other action gives "html". An unknown
				// code leaves both as empty strings.
				if (code == LoginLibUtils.UserSelection.REVISE.getCode())
				{
					StoreBook.OpenAction reviseAction = storeBook
							.getReviseAction();
					if (reviseAction == StoreBook.OpenAction.OPEN_FLASH_CARD)
					{
						action = "flashCard";
					} else
					{
						action = "html";
					}
					simpleTab = "revise";

				} else if (code == LoginLibUtils.UserSelection.STUDY.getCode())
				{
					StoreBook.OpenAction reviseAction = storeBook
							.getStudyAction();
					if (reviseAction == StoreBook.OpenAction.OPEN_FLASH_CARD)
					{
						action = "flashCard";
					} else
					{
						action = "html";
					}
					simpleTab = "study";

				} else if (code == LoginLibUtils.UserSelection.TEST.getCode())
				{
					StoreBook.OpenAction reviseAction = storeBook
							.getTestAction();
					if (reviseAction == StoreBook.OpenAction.OPEN_FLASH_CARD)
					{
						action = "flashCard";
					} else
					{
						action = "html";
					}
					simpleTab = "test";
				}
				String actionClass = "com.zenrono."
						+ "android"
						+ ".pushnotification.handler.OpenHtmlBookActivity";
				// Book id b1, tab test, project p, parent g, flash card and name N give
				// {"bookId":"b1","type":"test","projectId":"p","parentGroupId":"g","action":"flashCard","name":"N"}.
				String json = "{" + "\"bookId\":" + "\"" + storeBook.getBookID()
						+ "\"," + "\"type\":" + "\"" + simpleTab + "\","
						+ "\"projectId\":" + "\"" + storeBook.getProjectID()
						+ "\"," + "\"parentGroupId\":" + "\""
						+ storeBook.getParentGroupId() + "\"," + "\"action\":"
						+ "\"" + action + "\"," + "\"name\":" + "\""
						+ storeBook.getName() + "\"}";

				PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();

				// The tab name is never "showNotification", so generateNotification stores this
				// info only if isClass accepts the action class.
				pushNotificationInfo.setActionType(simpleTab);
				pushNotificationInfo.setActionClass(actionClass);

				pushNotificationInfo.setTitle(context.getResources()
						.getString(R.string.app_name));
				pushNotificationInfo.setMessage("Your book " + bookName
						+ " is downloaded!!");

				pushNotificationInfo.setJson(json);
				// Buttons are appended to the info's own list. Later goes first, so it is shown as
				// the first button.
				ArrayList<PushNotificationAction> actions = pushNotificationInfo
						.getActions();
				PushNotificationAction action2 = new PushNotificationAction();
				action2.setActionClass(actionClass);

				// Test gets "Start Test!". Study, revise and unknown codes all get "Open
				// Chapter!".
				if (code == LoginLibUtils.UserSelection.TEST.getCode())
				{
					action2.setActionText("Start Test!");
					action2.setImageResId(R.drawable.test_grey);
				} else
				{
					action2.setActionText("Open Chapter!");
					action2.setImageResId(R.drawable.study_grey_notification);
				}
				PushNotificationAction laterAction = new PushNotificationAction();

				laterAction.setActionClass("");
				laterAction.setImageResId(R.drawable.later);
				laterAction.setActionText("Later");
				// The dismiss flag makes generateBiggerNotifications attach the clear intent to
				// this button instead of the open intent.
				laterAction.setDismissAction(true);

				actions.add(laterAction);
				actions.add(action2);
				// Posted without sound or vibration.
				new SendPushNotificationUtil()
						.generateNotification(context, pushNotificationInfo,
								false);
			}
		}
	}

	/**
	 * Builds the same intent, id and flags as SendPushNotificationUtil.setNotificationIntent, but
	 * always adds sound and vibration. It uses the launcher icon and fills the content through the
	 * deprecated setLatestEventInfo.
	 */
	@SuppressWarnings("deprecation")
	public void displayNotification(String msg,
			PushNotificationInfo pushNotificationInfo)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		Notification notification = new Notification();
		notification.icon = icon;
		notification.when = when;
		// Same 28-bit time-based id used as notify id and request code.
		int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

		Intent intent = new Intent(context, PushNotificationActivity.class);
		intent.putExtra("pushNotificationInfo",
				pushNotificationInfo);
		intent.putExtra("iUniqueId", iUniqueId);
		PushNotificationActivity.setStatusOfNotificationIntent(context,
				iUniqueId, false);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent appIntent = PendingIntent.getActivity(context,
				iUniqueId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.contentIntent = appIntent;

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.setLatestEventInfo(context, "Bookhub Store", msg,
				appIntent);
		notificationManager.notify(iUniqueId, notification);
	}

}
