/*
 * Chooses which popup a discussion tap shows and opens the course. A logged-in subscribed user
 * gets a yes/no dialog that starts PostLoginActivity, a logged-in unsubscribed user the
 * subscription popup, and anyone else the registration popup.
 */
package com.zenrono.bookstore.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.util.BookStoreUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;

public class AboutCourseUtils {
	
	public static void showPopupBasedOnUserStatus(LibraryBook libraryBook,
			Context context, boolean isSubscribed) {

		UserLoginData userLoginData = LoginTask
				.getBookStoreUserLoginData(context);
		// Logged in means login data with a non-empty user name.
		if (userLoginData != null && userLoginData.getUserName().length() > 0) {
			
			// Either the caller's flag or the book's own flag counts as subscribed.
			if (isSubscribed || libraryBook.isUserSubscribed()) {
				AboutCourseUtils.showOpenCoursePopup(context, libraryBook,
						true);
			} else {
				BookStoreUtils.showSubscriptionPopup(context, libraryBook,
						isSubscribed);
			}
		} else {
			BookStoreUtils.showRegistrationPopup(context);
		}
	}

	public static void showOpenCoursePopup(final Context context,
			final LibraryBook libraryBook, Boolean isSubscribed) {

		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		alertDialog.setTitle("Open Course.");
		alertDialog
				.setMessage("Do you want to open the course?");

		// "No" just closes the dialog; "Yes" opens the course.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						startActivity(libraryBook, context);
					}
				});

		alertDialog.show();
	}
	
	private static void startActivity(LibraryBook libraryBook, Context context) {

		// Follows the same sequence as the adapter's startActivity: group id -2, then the course's
		// group id, then PostLoginActivity with the course name as title, or a fixed fallback
		// title.
		LoginLibUtils.setGroupId(-2, context);
		LoginLibUtils.setGroupId(libraryBook.getGroupId(), context);
		Intent loginActivityIntent = new Intent(context,
				PostLoginActivity.class);

		if (libraryBook.getName() != null) {
			loginActivityIntent.putExtra("title", libraryBook.getName());
		} else {
			loginActivityIntent.putExtra("title", "GradeStack");
		}
		context.startActivity(loginActivityIntent);
	}

}
