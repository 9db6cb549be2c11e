/*
 * Base activity for push-notification screens. It keeps three independent boolean flags in private
 * SharedPreferences, each in its own file under a key of the same name. It also offers a purchase
 * confirmation dialog whose outcome goes to hooks that subclasses supply: initiatePurchase on
 * "Yes", and closeActivity whenever the dialog is dismissed. A subclass should therefore expect
 * closeActivity after a purchase has started as well.
 */
package com.zenrono.loginlibrary.pushnotification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public abstract class CommonPushNotificationActivity extends
		Activity {

	/**
	 * Held for subclasses and set to null in onDestroy, so the activity no longer references it
	 * after teardown.
	 */
	protected Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	/**
	 * Reads through the application context, so the flag is the same whichever activity or service
	 * asks. An unset flag reads as false.
	 */
	public static boolean getshowNotification(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("showNotification",
						Context.MODE_PRIVATE);
		boolean isShowNotification = prefs.getBoolean("showNotification", false);
		return isShowNotification;
	}

	/**
	 * commit() writes synchronously, so a get call made right after this sees the new value.
	 */
	public static void putshowNotification(Context context, boolean preference) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("showNotification",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("showNotification", preference);
		edit.commit();
	}
	
	/**
	 * Same pattern as the showNotification flag, but kept in the separate "registerNotification"
	 * file. It also defaults to false.
	 */
	public static boolean getRegisterNotification(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("registerNotification",
						Context.MODE_PRIVATE);
		boolean isShowNotification = prefs.getBoolean("registerNotification", false);
		return isShowNotification;
	}

	public static void putRegisterNotification(Context context, boolean preference) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("registerNotification",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("registerNotification", preference);
		edit.commit();
	}
	
	/**
	 * The file and key are "showSubscribeNotification", not the method name. The get and put
	 * methods must keep that string in step.
	 */
	public static boolean getSubscribeNotification(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("showSubscribeNotification",
						Context.MODE_PRIVATE);
		boolean isShowNotification = prefs.getBoolean("showSubscribeNotification", false);
		return isShowNotification;
	}

	public static void putSubscribeNotification(Context context,
			boolean preference) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences("showSubscribeNotification",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("showSubscribeNotification", preference);
		edit.commit();
	}

	// Alert Dialog Manager
	protected void showPaymentAlertBox(final String productId, String name,
			final String groupId, final String projectId) {

		// Showing Alert Message
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Paid Questions");

		alertDialog.setMessage("Buy questions of " + name + ".");

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// "Yes" dismisses the dialog first and then starts the purchase with the three ids
		// captured as final parameters.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						initiatePurchase(productId, groupId, projectId);

					}
				});

		// Showing Alert Message
		alertDialog.show();

		// Registering after show() is enough, because dismissal only happens on a later user
		// action. Every way the dialog closes, including "No", ends in closeActivity.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				closeActivity();
			}
		});

	}

	protected abstract void closeActivity();

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	protected abstract void startApplication();

	protected abstract void initiatePurchase(String productId, String groupId,
			String projectId);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		intent = null;
	}

};
