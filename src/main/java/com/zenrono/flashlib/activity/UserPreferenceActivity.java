/*
 * Asks the user whether to load new flash-card questions and stores the answer through
 * LoginLibUtils preferences. A checksum, a storage path, a directory name and two flags are read
 * from the intent extras. When both flags are true, a Yes/No dialog is shown: Yes records "true"
 * and the new checksum, and No records "false". Closing the dialog in any way finishes the
 * activity. When only resultFromLoadData is true, the activity finishes at once.
 */
package com.zenrono.flashlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenrono.loginlibrary.common.LoginLibUtils;

public class UserPreferenceActivity extends Activity {

	private String newChecksum;
	private String appSdCardPath;
	private String unzipedDirectoryName;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		Bundle extras = getIntent().getExtras();
		// getBoolean returns false when the key is absent, so both flags default to false.
		Boolean resultFromLoadData = extras.getBoolean("resultFromLoadData");
		Boolean askUserForDataPersistence = extras
				.getBoolean("askUserForDataPersistence");
		// These values are read through getSerializable and cast, so each must have been put as a
		// String.
		newChecksum = (String) extras.getSerializable("newCheckSum");
		appSdCardPath = (String) extras.getSerializable("appSdCardPath");
		unzipedDirectoryName = (String) extras
				.getSerializable("unzipedDirectoryName");

		if (appSdCardPath == null || unzipedDirectoryName == null
				|| newChecksum == null || resultFromLoadData == null
				|| askUserForDataPersistence == null) {
			// If an extra is missing, the method returns without a dialog and without finishing.
			return;
		}

		if (resultFromLoadData && askUserForDataPersistence) {
			AlertDialog alertDialog = new AlertDialog.Builder(
					UserPreferenceActivity.this).create();

			// Setting Dialog Title
			alertDialog.setTitle("New Questions Available !");

			// Setting Dialog Message
			alertDialog.setMessage("Wanna load new Questions in to your device ?  ");

			// Setting Positive "Yes" Button
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					"Yes, Wanna learn more !",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Only the Yes path records newChecksum; No leaves the stored checksum
							// unchanged.
							LoginLibUtils.putDownloadNewFlashDataPreference(
									UserPreferenceActivity.this, "true");
							LoginLibUtils.putLastHierarchyChecksum(
									UserPreferenceActivity.this, newChecksum);
						}
					});

			// Setting Negative "NO" Button
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nops!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LoginLibUtils.putDownloadNewFlashDataPreference(
									UserPreferenceActivity.this, "false");
						}
					});

			// Finish the activity once the dialog is dismissed
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					UserPreferenceActivity.this.finish();
				}
			});

			alertDialog.show();
		} else if (resultFromLoadData) {
			// When no question is needed the activity closes at once; with resultFromLoadData
			// false it stays open.
			this.finish();
		}
	}
}
