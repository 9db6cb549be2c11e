/*
 * Collects the e-mail addresses of the device's accounts and picks one as the user's address.
 * getAllAccounts reads every account from AccountManager and keeps each name that matches the
 * e-mail pattern, without duplicates and with accounts of type "com.google" moved to the front.
 * getEmail and getEmailOnly both take the first entry of that list, so a Google address wins
 * whenever there is one. generateDeviceId hashes ANDROID_ID together with Build.SERIAL.
 */
package com.zenrono.loginlibrary.common;

import java.util.ArrayList;
import java.util.List;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

/**
 * The e-mail addresses of the accounts on the device (needs GET_ACCOUNTS), and a stable id of
 * the device.
 */
public class UserEmailFetcher {

	/**
	 * All e-mail addresses among the device accounts, Google accounts first; never null.
	 */
	public static List<String> getAllAccounts(Context context) {
		List<String> emails = new ArrayList<String>();
		Account[] accounts;
		try {
			// Any RuntimeException here, such as a SecurityException when GET_ACCOUNTS is missing,
			// ends with the empty list instead of a crash.
			accounts = AccountManager.get(context).getAccounts();
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
			return emails;
		}
		for (Account account : accounts) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
				if ("com.google".equals(account.type)) {
					// Inserting at 0 puts the last Google account seen first. For example, Google
					// a then Google b gives [b, a].
					emails.add(0, account.name);
				} else {
					emails.add(account.name);
				}
			}
		}
		return emails;
	}

	/**
	 * The device account's e-mail, or null when there is none.
	 */
	public static String getEmail(Context context) {
		List<String> emails = getAllAccounts(context);
		return emails.size() > 0 ? emails.get(0) : null;
	}

	/**
	 * The device account's e-mail for prefilling a form, "" when there is none.
	 */
	public static String getEmailOnly(Context context) {
		String email = getEmail(context);
		return email == null ? "" : email;
	}

	/**
	 * An id of this device that stays the same across calls.
	 */
	public static String generateDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Prefixing "" turns a null ANDROID_ID into the text "null" instead of throwing.
		return LoginLibUtils.md5("" + androidId + android.os.Build.SERIAL);
	}
}
