/*
 * Builds and posts Android status-bar notifications from a PushNotificationInfo.
 * generateNotification is the entry point. It may first store the info through
 * PushNotificationManager. Then, if the user is registered for notifications, it picks a path by
 * platform version. On Jelly Bean and later, generateBiggerNotifications uses Notification.Builder
 * with a big-text style, a large icon and action buttons. On older versions, setRemoteView,
 * setProfileImage and setTitleText fill a custom RemoteViews layout. Both paths derive one id from
 * the current time and use it as the notify id and as the request code of the PendingIntents made
 * by setNotificationIntent and setClearNotificationIntent. Runtime exceptions are caught here
 * rather than passed to the caller.
 */
package com.zenrono.reader.pushnotifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import com.gs.something.R;
import com.zenrono.android.pushnotification.db.PushNotificationManager;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationAction;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class SendPushNotificationUtil
{
	/**
	 * Backgrounds for the initial-letter badge. setProfileImage indexes this array with the
	 * letter's char code modulo 4, so it must keep exactly four entries.
	 */
	private int[] initialColor =
		{ R.color.color_1, R.color.color_2, R.color.color_3, R.color.color_4 };

	@SuppressLint("InlinedApi")
	public void generateBiggerNotifications(
			PushNotificationInfo pushNotificationInfo, Context context,
			boolean beepSound)
	{
		try
		{
			// The mask keeps the low 28 bits of the millisecond clock, so the int is never
			// negative (0 to 268435455). The same id is reused for notify and for both
			// PendingIntent request codes.
			int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
			// Built first because the loop below also attaches this intent to every non-dismiss
			// action button.
			PendingIntent pIntent = setNotificationIntent(pushNotificationInfo,
					context, iUniqueId);
			// With no long message, the short one is copied in so the expanded big-text view is
			// not empty. This changes the caller's object.
			if (pushNotificationInfo.getLongMessage() == null || pushNotificationInfo.getLongMessage().length() == 0)
			{
				pushNotificationInfo.setLongMessage(pushNotificationInfo.getMessage());
			}
			// Title, text and big text go through Html.fromHtml, so markup in the payload shows as
			// styled text. Auto-cancel removes the notification once it is tapped.
			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle(Html.fromHtml(pushNotificationInfo
							.getTitle()))
					.setContentText(
							Html.fromHtml(pushNotificationInfo.getMessage()))
					.setSmallIcon(R.drawable.notification_bar_icon)
					.setContentIntent(pIntent)

					.setAutoCancel(true)
					.setStyle(
							new Notification.BigTextStyle()
									.bigText(Html.fromHtml(pushNotificationInfo.getLongMessage())));
			try
			{

				// A non-empty image path is appended to a fixed base address, downloaded on the
				// calling thread and scaled to the platform's large-icon size without filtering.
				if (pushNotificationInfo.getImagePath() != null
						&& pushNotificationInfo.getImagePath().length() > 0)
				{
					Resources resources = context.getResources();
					int iLoadImageHeight = (int) resources
							.getDimension(android.R.dimen.notification_large_icon_height);
					int iLoadImageWidth = (int) resources
							.getDimension(android.R.dimen.notification_large_icon_width);
					Bitmap bmp = Bitmap
							.createScaledBitmap(
									BitmapFactory
											.decodeStream(new URL(
													"http://images.example"
															+ pushNotificationInfo
																	.getImagePath())
													.openStream()),
									iLoadImageWidth, iLoadImageHeight, false);
					builder.setLargeIcon(bmp);
				} else
				{
					// With no image path, the launcher icon is scaled to the same large-icon size.
					Bitmap bmp = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.ic_launcher);
					Resources resources = context.getResources();
					int iLoadImageHeight = (int) resources
							.getDimension(android.R.dimen.notification_large_icon_height);
					int iLoadImageWidth = (int) resources
							.getDimension(android.R.dimen.notification_large_icon_width);
					bmp = Bitmap.createScaledBitmap(bmp, iLoadImageWidth,
							iLoadImageHeight, false);
					builder.setLargeIcon(bmp);
				}
			} catch (MalformedURLException e)
			{
				// A failed download is only printed, and the notification is still posted without
				// a large icon.
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			// Uses the same id as the content intent. It targets a different activity, so the two
			// PendingIntents stay distinct.
			PendingIntent clearNotificationIntent = setClearNotificationIntent(
					pushNotificationInfo, context, iUniqueId);

			// Buttons are added in list order. Dismiss actions fire the clear intent, and all
			// others open the same target as tapping the notification body.
			if (pushNotificationInfo.getActions().size() > 0)
			{
				for (int j = 0; j < pushNotificationInfo.getActions().size(); j++)
				{
					if (pushNotificationInfo.getActions().get(j)
							.isDismissAction())
					{
						builder.addAction(
								pushNotificationInfo.getActions().get(j)
										.getImageResId(),
								pushNotificationInfo.getActions().get(j)
										.getActionText(),
								clearNotificationIntent);
					} else
					{
						builder.addAction(
								pushNotificationInfo.getActions().get(j)
										.getImageResId(),
								pushNotificationInfo.getActions().get(j)
										.getActionText(), pIntent);
					}
				}
			}

			Notification notification = builder.build();
			// Sound and vibration are OR-ed into the defaults only when the caller asks for them;
			// otherwise the notification is silent.
			if (beepSound)
			{
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting again with an id that is already shown would replace that notification.
			notificationManager.notify(iUniqueId, notification);
		} catch (RuntimeException e)
		{
			LoginLibUtils.printException(e);
		}
	}

	/**
	 * Builds an intent to ClearNotificationActivity carrying the info and the id, and records
	 * status false for the id. FLAG_CANCEL_CURRENT with the id as request code cancels any earlier
	 * PendingIntent with the same request code, so the extras are always the new ones.
	 */
	private PendingIntent setClearNotificationIntent(
			PushNotificationInfo pushNotificationInfo, Context context,
			int iUniqueId)
	{
		PendingIntent pIntent;
		Intent intent = new Intent(context, ClearNotificationActivity.class);
		intent.putExtra("pushNotificationInfo",
				pushNotificationInfo);
		intent.putExtra("iUniqueId", iUniqueId);
		PushNotificationActivity.setStatusOfNotificationIntent(context,
				iUniqueId, false);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pIntent = PendingIntent.getActivity(context, iUniqueId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pIntent;
	}

	/**
	 * Same construction as setClearNotificationIntent, but it targets PushNotificationActivity. It
	 * serves as the tap target and as the target of non-dismiss action buttons.
	 */
	private PendingIntent setNotificationIntent(
			PushNotificationInfo pushNotificationInfo, Context context,
			int iUniqueId)
	{
		PendingIntent pIntent;
		Intent intent = new Intent(context, PushNotificationActivity.class);
		intent.putExtra("pushNotificationInfo",
				pushNotificationInfo);
		intent.putExtra("iUniqueId", iUniqueId);
		PushNotificationActivity.setStatusOfNotificationIntent(context,
				iUniqueId, false);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		pIntent = PendingIntent.getActivity(context, iUniqueId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pIntent;
	}

	public void generateNotification(Context context,
			PushNotificationInfo notificationInfo, boolean beepSound)
	{
		try
		{

			// The info is stored when its action class passes LoginLibUtils.isClass. Otherwise, an
			// action type of "showNotification" (any case) gets a fixed activity class and is then
			// stored. Any other info is shown but not stored.
			if (notificationInfo.getActionClass() != null
					&& LoginLibUtils.isClass(notificationInfo.getActionClass()))
			{
				PushNotificationManager pushNotificationManager = new PushNotificationManager(
						context);
				pushNotificationManager.insert(notificationInfo);
			} else if (notificationInfo.getActionType() != null
					&& notificationInfo.getActionType().equalsIgnoreCase(
							"showNotification"))
			{
				notificationInfo
						.setActionClass("com.zenrono.android."
								+ "setupnotification"
								+ ".NotificationLoadActivity");
				PushNotificationManager pushNotificationManager = new PushNotificationManager(
						context);
				pushNotificationManager.insert(notificationInfo);
			}
			// Storage above happens whether or not the user is registered; only showing depends on
			// it.
			if (LoginLibUtils.isUserRegisteredForNotification(context))
			{
				// BigTextStyle and addAction need API 16, so older devices take the RemoteViews
				// path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					generateBiggerNotifications(notificationInfo, context,
							beepSound);
				} else
				{
					int icon = R.drawable.notification_bar_icon;
					long when = System.currentTimeMillis();
					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					// Fills the custom layout and sets the ticker text to the title.
					setRemoteView(context, notificationInfo, notification);
					if (notificationInfo != null)
					{
						notification.icon = icon;
						notification.when = when;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						// Same 28-bit time-based id as in generateBiggerNotifications.
						int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);
						notification.contentIntent = setNotificationIntent(
								notificationInfo, context, iUniqueId);
						if (beepSound)
						{
							notification.defaults |= Notification.DEFAULT_SOUND;
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						}
						try
						{
							notificationManager.notify(iUniqueId, notification);
						} catch (RuntimeException e)
						{
							LoginLibUtils.printException(e);
						}
					}
				}
			}
		} catch (RuntimeException e)
		{
		}
	}

	/**
	 * Inflates notification_layout into RemoteViews, attaches it as the content view, then fills
	 * the image slot and the text fields.
	 */
	private void setRemoteView(Context context,
			PushNotificationInfo pushNotificationInfo, Notification notification)
	{
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_layout);

		notification.tickerText = pushNotificationInfo.getTitle();
		notification.contentView = contentView;
		setProfileImage(contentView, pushNotificationInfo, context);
		setTitleText(contentView, pushNotificationInfo.getTitle(),
				pushNotificationInfo.getMessage(), context);
	}

	/**
	 * Last fallback for the image slot when the info has neither an image path nor a first letter.
	 */
	private void setAppImage(RemoteViews contentView)
	{

		contentView.setImageViewResource(R.id.notificationImageView,
				R.drawable.ic_launcher);
	}

	/**
	 * The image slot is chosen in order: the downloaded image, else a coloured initial, else the
	 * app icon.
	 */
	private void setProfileImage(RemoteViews contentView,
			PushNotificationInfo pushNotificationInfo, Context context)
	{

		try
		{
			if (pushNotificationInfo.getImagePath() != null
					&& pushNotificationInfo.getImagePath().length() > 0)
			{
				contentView
						.setBitmap(
								R.id.notificationImageView,
								"setImageBitmap",
								BitmapFactory.decodeStream(new URL(
										"http://images.example"
												+ pushNotificationInfo
														.getImagePath())
										.openStream()));
			} else if (pushNotificationInfo.getFirstLetter() != null
					&& pushNotificationInfo.getFirstLetter().length() > 0)
			{
				// Only the first character is shown, upper-cased.
				contentView
						.setTextViewText(
								R.id.notificationNameTextView,
								pushNotificationInfo.getFirstLetter()
										.toUpperCase().charAt(0) + "");
				// Background colour is chosen from the first letter
				int tempColor = context
						.getResources()
						.getColor(
								initialColor[pushNotificationInfo
										.getFirstLetter().charAt(0) % 4]);
				// The colour index uses the raw first char. Upper and lower case differ by 32, a
				// multiple of 4, so 'A' (65) and 'a' (97) both give 1, which is color_2, and 'B'
				// (66) gives color_3.
				contentView.setInt(R.id.notificationNameTextView,
						"setBackgroundColor", tempColor);
			} else
			{
				setAppImage(contentView);
			}

		} catch (MalformedURLException e)
		{
			// A failed download is logged and the image view is left unset.
			LoginLibUtils.printException(e);
		} catch (IOException e)
		{
			LoginLibUtils.printException(e);
		} catch (RuntimeException e)
		{
		}
	}

	/**
	 * Title and message are parsed as HTML. The time field shows the moment the view is built,
	 * formatted with the device's 12- or 24-hour setting.
	 */
	private void setTitleText(RemoteViews contentView, String title,
			String message, Context context)
	{

		contentView.setTextViewText(R.id.notificationTitleTxt,
				Html.fromHtml(title));
		contentView.setTextViewText(R.id.notificationMessageTxt,
				Html.fromHtml(message));
		Date date = new Date();
		DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(context.getApplicationContext());
		contentView.setTextViewText(R.id.notificationTimeTxt, "" + timeFormat.format(date));
	}
}
