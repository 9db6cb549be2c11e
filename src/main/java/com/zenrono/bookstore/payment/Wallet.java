/*
 * Keeps a running credit count in the app's private preferences file named after the package; a
 * missing value counts as 0.
 */
package com.zenrono.bookstore.payment;

import android.content.Context;
import android.content.SharedPreferences;

public class Wallet {

	private static final String CREDITS = "virtualcredits";


	/**
	 * Adds the given credits (a negative amount subtracts), writes synchronously with commit and
	 * returns the new total.
	 */
	public static int addCoins(Context context, int credits) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int oldCredits = sharedPreferences.getInt(CREDITS, 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		oldCredits = oldCredits + credits;
		editor.putInt(CREDITS, oldCredits);
		editor.commit();
		return oldCredits;
	}
	
	public static int getCoins(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int oldCredits = sharedPreferences.getInt(CREDITS, 0);
		return oldCredits;
	}
}
