/*
 * Shows a single-button alert over an otherwise empty activity and finishes the activity once the
 * alert goes away.
 */
package com.zenrono.loginlibrary.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Started by FileDownloadHelper when a chapter download has not begun after its wait: tells the
 * user and closes.
 */
public class DownloadFailedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Download not started");
		alertDialog.setMessage("The chapter could not be downloaded. Please check your network and try again.");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Finishing in the dismiss listener covers both the OK button and a back-press cancel,
		// since a cancelled dialog is dismissed too.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		alertDialog.show();
	}
}
