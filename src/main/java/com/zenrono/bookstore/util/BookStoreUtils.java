/*
 * Shows the dialogs that gate course access: a registration prompt that leads to the signup
 * screen, a subscription prompt, and a payment popup. subscribeCourse looks up the stored login
 * data. A registered user gets a toast and a background subscription request that uses the login
 * library's stored credentials. Anyone else is shown the registration prompt instead. On the
 * signup path the passed context is cast to Activity and finished, so callers must pass an
 * Activity there.
 */
package com.zenrono.bookstore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zenrono.bookstore.GSSignupActivity;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.payment.LimitExceedPopup;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.LoginTo;

public class BookStoreUtils {

	public static void showRegistrationPopup(final Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle("Register First.");
		alertDialog.setMessage("To access the course, please Register First.");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the signup screen and finishes the current one, which is why the
						// context captured here must be an Activity.
						startIntroSignupActivity(context);
					}

				});

		alertDialog.show();
	}

	public static void showSubscriptionPopup(final Context context,
			final LibraryBook libraryBook, Boolean isSubscribed) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle("Subscribe First.");
		alertDialog.setMessage("To access the course, please subscribe First.");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						subscribeCourse(context, libraryBook);
						// The flag is set as soon as subscribeCourse returns, which happens before
						// the background subscription task has run.
						libraryBook.setUserSubscribed(true);
					}
				});

		alertDialog.show();
	}

	public static void subscribeCourse(Context context, LibraryBook libraryBook) {
		UserLoginData userLoginData = LoginTask
				.getBookStoreUserLoginData(context);
		// A user counts as registered only when login data exists and its user name is non-empty,
		// so a stored record with an empty name falls through to the registration prompt.
		boolean isUserRegistered = userLoginData != null
				&& userLoginData.getUserName().length() > 0;

		if (isUserRegistered) {
			Toast.makeText(context, "Course added to library!",
					Toast.LENGTH_SHORT).show();
			LoginTo loginTo = LoginLibUtils.getUserData(context);
			// The credentials come from LoginLibUtils.getUserData, not from userLoginData. The
			// numeric group id becomes a string by concatenation, so 42 is sent as "42".
			new SubscribeUserToCourseUtil(loginTo.getUsername(),
					loginTo.getPassword(), libraryBook.getGroupId() + "", true,
					context).execute();
		} else {
			BookStoreUtils.showRegistrationPopup(context);
		}

	}

	private static void startIntroSignupActivity(Context context) {
		Intent postSplashIntent = new Intent(context, GSSignupActivity.class);
		postSplashIntent.putExtra("turnToPage", 3);
		context.startActivity(postSplashIntent);
		((Activity) context).finish();
	}

	public static void showPaymentPopup(final Context context) {
		LimitExceedPopup limitExceedPopup = new LimitExceedPopup(context);
		limitExceedPopup.show();
	}

}
