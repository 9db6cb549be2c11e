/*
 * Keeps one true/false flag per day of the year in a private preferences file, so a choice to hide
 * the download store applies only to the day on which it was made. The read side falls back to
 * true for a day with nothing stored.
 */
package com.zenrono.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScrollActivityUtils {

	public static boolean isShowDownloadStore(Context c) {
		Context CONTEXT = c.getApplicationContext();

		SharedPreferences prefs = CONTEXT.getSharedPreferences("isShowDownloadStore", Context.MODE_PRIVATE);
		// DAY_OF_YEAR runs from 1 to 366 and is the only part of the key, so a value stored under
		// day 45 is read back only while the calendar reports day 45.
		int dayOfTheYear = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
		boolean showDownloadStore = prefs.getBoolean("isShowDownloadStore_" + dayOfTheYear, true);
		return showDownloadStore;

	}

	public static void setShowDownloadStore(Context c, boolean value) {
		Context CONTEXT = c.getApplicationContext();

		// The flag is stored per day of the year
		int dayOfTheYear = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);

		SharedPreferences prefs = CONTEXT.getSharedPreferences("isShowDownloadStore", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isShowDownloadStore_" + dayOfTheYear, value);
		// commit() writes synchronously, so the flag is on disk before this method returns.
		edit.commit();

	}
}
