/*
 * Static helpers shared across the library: a sound preference read, SD card state, local
 * analytics events, per-book download percentages in SharedPreferences, a shared map of shelf
 * progress views, and Base64 object serialization. Everything is static, and the constructor only
 * stores the application context in a static field.
 */
package com.zenrono.commonlibrary.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import com.gs.localanalytics.Analytics;
import com.gs.localanalytics.Event;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

/**
 * Helpers of the common library: settings, download progress, analytics events and the
 * serialization of drawn objects.
 */
public class CommonUtils {

	// true while one of the app's screens is in front
	public static boolean applicationRunningFlag = false;
	public static ArrayList<StoreBook> storeBookList;

	/**
	 * One map shared by every caller; getShelfProgressBarHashMap hands out this same instance, so
	 * entries put by one screen are seen by all.
	 */
	private static final HashMap<String, View> shelfProgressBars = new HashMap<String, View>();
	private static Context CONTEXT;

	public enum DRAW_COLOR {
		PURPLE(0x66A020F0), BLUE(0x660000FF), GREEN(0x6600FF00);

		private int colorCode;

		private DRAW_COLOR(int colorCode) {
			this.colorCode = colorCode;
		}

		public int getColorCode() {
			return colorCode;
		}
	}

	public enum DRAW_TYPE {
	}

	public CommonUtils(Context context) {
		// The application context lives as long as the process, so storing it statically keeps no
		// activity alive.
		CONTEXT = context.getApplicationContext();
	}

	/**
	 * Whether clicks play a sound (on unless turned off).
	 */
	public static boolean getSound(Context context) {
		return context.getApplicationContext().getSharedPreferences("sound", Context.MODE_PRIVATE)
				.getBoolean("sound", true);
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Records the event in the app's local analytics.
	 */
	public static void trackEvent(Context context, String category, String action, String label, long value) {
		Event event = new Event();
		event.eventName = category;
		event.eventParams = new HashMap<String, String>();
		event.eventParams.put("action", action);
		event.eventParams.put("label", label);
		// The long becomes text because eventParams holds only strings, e.g. 42 becomes "42".
		event.eventParams.put("value", "" + value);
		try {
			// A RuntimeException from analytics is logged and dropped, so tracking never stops the
			// caller.
			Analytics.getInstance(context.getApplicationContext()).recordEvent(context, event);
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
		}
	}

	/**
	 * The progress of the book's first download, in percent.
	 */
	public static void setDownloadPercentInSharedPref(Context context, String bookId, int percent) {
		// commit writes synchronously and each book id is its own key; first downloads and version
		// downloads use separate preference files, so their percentages never mix.
		context.getApplicationContext().getSharedPreferences("downloadPercent", Context.MODE_PRIVATE).edit()
				.putInt(bookId, percent).commit();
	}

	/**
	 * The progress of the download of the book's new version, in percent.
	 */
	public static void setVersionDownloadPercentInSharedPref(Context context, String bookId, int percent) {
		context.getApplicationContext().getSharedPreferences("versionDownloadPercent", Context.MODE_PRIVATE)
				.edit().putInt(bookId, percent).commit();
	}

	/**
	 * The progress views of the books being downloaded, by book id.
	 */
	public static Map<String, View> getShelfProgressBarHashMap() {
		return shelfProgressBars;
	}

	/**
	 * Serializes the object to a Base64 string.
	 */
	public static String toString(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing before toByteArray flushes the stream's buffered data; reading the bytes first
		// could give an incomplete object.
		out.close();
		// NO_WRAP keeps the text on one line; fromString decodes with the same flag.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Reads back an object written by toString.
	 */
	public static Object fromString(String s) throws IOException, ClassNotFoundException {
		// Base64.decode throws IllegalArgumentException on bad Base64; the object stream throws
		// IOException on bad data and ClassNotFoundException when the written class cannot be
		// loaded.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
