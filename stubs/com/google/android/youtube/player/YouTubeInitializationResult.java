/*
 * Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android Player
 * API: why the player could not start, and for the cases a user can fix (YouTube app missing, disabled or
 * too old) a dialog that sends the user to the store page of the YouTube app.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
	SUCCESS, INTERNAL_ERROR, UNKNOWN_ERROR, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED,
	SERVICE_INVALID, ERROR_CONNECTING_TO_SERVICE, CLIENT_LIBRARY_UPDATE_REQUIRED, NETWORK_ERROR,
	DEVELOPER_KEY_INVALID, INVALID_APPLICATION_SIGNATURE;

	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING || this == SERVICE_DISABLED || this == SERVICE_VERSION_UPDATE_REQUIRED;
	}

	public Dialog getErrorDialog(final Activity activity, final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final Intent intent;
		String message;
		String button;
		if (this == SERVICE_DISABLED) {
			intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", YouTubeStandalonePlayer.YOUTUBE_PACKAGE, null));
			message = "This app won't run unless you enable the YouTube app.";
			button = "Enable YouTube app";
		} else {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + YouTubeStandalonePlayer.YOUTUBE_PACKAGE));
			message = this == SERVICE_MISSING ? "This app won't run without the YouTube app, which is missing from your device."
					: "This app won't run unless you update the YouTube app.";
			button = this == SERVICE_MISSING ? "Get YouTube app" : "Update YouTube app";
		}
		builder.setTitle("YouTube").setMessage(message);
		if (isUserRecoverableError()) {
			builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						activity.startActivityForResult(intent, requestCode);
					} catch (ActivityNotFoundException e) {
					}
					dialog.dismiss();
				}
			});
		}
		return builder.create();
	}
}
