/*
 * Stand-in for com.google.android.gcm.GCMRegistrar of Google's GCM client library (gcm.jar), which no
 * registry serves. It keeps the registration id in the same preferences the library uses, and in place of
 * Google's servers it answers register() itself: it makes a new id and broadcasts it to the app's
 * GCMBroadcastReceiver, which hands it to the app's GCMBaseIntentService subclass (onRegistered).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8) or later. */
	public static void checkDevice(Context context) {
		// The library also throws UnsupportedOperationException when the device lacks the
		// com.google.android.gsf package; this stub checks the API level alone.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Checks that the manifest declares the package's C2D_MESSAGE permission and a receiver guarded by
	 * the GCM SEND permission, as the library requires.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
		PackageInfo receiversInfo;
		try {
			receiversInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + packageName);
		}
		ActivityInfo[] receivers = receiversInfo.receivers;
		if (receivers != null) {
			for (ActivityInfo receiver : receivers) {
				if (GCMConstants.PERMISSION_GCM_INTENTS.equals(receiver.permission)) {
					// Any receiver under the GCM permission passes; the library also requires
					// those receivers to handle the registration and message intents, else
					// IllegalStateException.
					return;
				}
			}
		}
		throw new IllegalStateException("No receiver allowed to receive " + GCMConstants.PERMISSION_GCM_INTENTS);
	}

	/**
	 * Registers the app with the sender ids. The stand-in plays Google's part: it assigns an id and sends
	 * the registration broadcast that the app's receiver passes on to its intent service.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, "APA91" + UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent);
	}

	/**
	 * Stands in for a message that Google's servers deliver: the extras reach the app's
	 * GCMBaseIntentService subclass through its GCMBroadcastReceiver, as onMessage's intent.
	 */
	public static void deliverMessage(Context context, Bundle extras) {
		Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		// The library clears the stored id when the app's version code changed since it was saved;
		// this stub returns the id whatever the version.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static String setRegistrationId(Context context, String regId) {
		String oldRegistrationId = getRegistrationId(context);
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		return oldRegistrationId;
	}

	static String clearRegistrationId(Context context) {
		return setRegistrationId(context, "");
	}

	/** The app's intent service, named by the library's convention: <package>.GCMIntentService. */
	static String getDefaultIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
