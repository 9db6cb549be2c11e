/*
 * Gates the starter kit behind a daily free-use limit kept in per-group SharedPreferences, and
 * adds helpers for starting a view animation and for reading back byte-masked text. updateCounter
 * adds today's plays under a day-of-year key and switches off today's show flag at three.
 * showStarterKit reads that flag and lets paid users through anyway. startStarterKitActivity uses
 * that answer either to open the payment popup or to launch StarterKitActivity. toByteArray writes
 * text to a temp file, unmasks it chunk by chunk through decrypt, and reads the result back with
 * slurp.
 */
package com.zenrono.android.starterkit.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.View;

import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class StarterKitUtils {

	/**
	 * Overwritten with the application context by every preference method, so it holds that rather
	 * than the caller's context.
	 */
	static Context CONTEXT;

	public static boolean startStarterKitActivity(int groupId ,Context context) {
		// The payment path runs only when the paid flag is on and this group's free uses for today
		// are spent; otherwise the kit opens.
		if (LoginLibConstants.STARTER_KIT_PAID
				&& !showStarterKit(context, groupId)) {
			try {
				// Payment popup lives in the bookstore module, reached by reflection
				Class<?> c = Class
						.forName("com.zenrono.bookstore.util.BookStoreUtils");

				Class partypes[] = new Class[1];
				partypes[0] = Context.class;
				// Looks up the static showPaymentPopup(Context) and invokes it with a null
				// receiver; any reflection failure is only printed, and the method still returns
				// false.
				Method meth = c.getMethod("showPaymentPopup", partypes);
				Object arglist[] = new Object[1];
				arglist[0] = context;
				meth.invoke(null, arglist);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			return false;
		} else {
			//Set the group ID if found
			if(groupId > 0){
				LoginLibUtils.setGroupId(groupId, context);
			}
			//Now start Starter Kit activity
			Intent i = new Intent(context, StarterKitActivity.class);
			context.startActivity(i);
			return true;
		}

	}

	public static boolean showStarterKit(Context context, int groupId) {
		CONTEXT = context.getApplicationContext();
		// Each group has its own preferences file, and updateCounter builds the same name from its
		// String id, so 7 here and "7" there both name starterKitStats_7.
		SharedPreferences prefs = CONTEXT.getSharedPreferences("starterKitStats_" + groupId,
				Context.MODE_PRIVATE);
		// The key carries the day of the year, so each new day starts with no stored flag and the
		// default true; on day 45, for example, the key is show45.
		boolean show = prefs.getBoolean(
				"show" + new GregorianCalendar().get(Calendar.DAY_OF_YEAR),
				true);

		// A paid user still sees the kit after the daily limit is reached.
		return show || LoginLibUtils.isUserPaidForTheGroup(context, groupId);

	}

	public static void updateCounter(Context context, String groupId, int count) {

		CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences("starterKitStats_" + groupId,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		// Uses the same day key as showStarterKit, so counts never carry over from one day to the
		// next.
		int playCount = prefs.getInt(
				"count" + new GregorianCalendar().get(Calendar.DAY_OF_YEAR), 0);
		edit.putInt("count"
				+ new GregorianCalendar().get(Calendar.DAY_OF_YEAR), playCount
				+ count);
		// Example: 2 stored plus count 1 gives 3, so show<day> becomes false and showStarterKit
		// answers false for the rest of that day unless the user has paid.
		if (playCount + count >= 3) {
			edit.putBoolean(
					"show" + new GregorianCalendar().get(Calendar.DAY_OF_YEAR),
					false);
		}

		// commit writes synchronously, so a showStarterKit call made right after sees the new
		// flag.
		edit.commit();

	}

	public static boolean isShowChallengePopup(Context context) {

		CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences(
				"showChallengePopup", Context.MODE_PRIVATE);
		// Reads false until setShowChallengePopup has stored a value.
		return prefs.getBoolean("showChallengePopup", false);

	}

	public static void setShowChallengePopup(Context context, boolean isShow) {
		CONTEXT = context.getApplicationContext();
		SharedPreferences prefs = CONTEXT.getSharedPreferences(
				"showChallengePopup", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("showChallengePopup", isShow);
		edit.commit();
	}

	/**
	 * The background must be an AnimationDrawable or the cast throws; start is posted to the
	 * view's queue so it runs later on the UI thread, not inside the caller.
	 */
	public static void setProgressAnimation(View mailSendImg) {
		// getting background image used as animation
		final AnimationDrawable mailAnimation = (AnimationDrawable) mailSendImg
				.getBackground();

		mailSendImg.post(new Runnable() {
			// starting animation
			public void run() {
				if (mailAnimation != null)
					mailAnimation.start();
			}
		});

	}
	
	public static String toByteArray(String bytes1,Context context) {
		// Returned unchanged if any step below throws; the exception is only printed.
		String s = "[]";
		
		try {
			// The text goes to tempUserFile in the app's folder on external storage and is then
			// streamed back in 100-byte chunks.
			String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/tempUserFile";
			File tempFile = new File(path);
			if(!tempFile.exists())
			tempFile.createNewFile();
			
			PrintWriter pw = new PrintWriter(tempFile);
			pw.write(bytes1);
			pw.close();

			int length = (int) tempFile.length();

			byte[] bytes = new byte[100];


			InputStream in = new FileInputStream(tempFile);
			int offset = 0;
			path = tempFile.getPath() + ".temp";
			File file = new File(path);

			file.createNewFile();
			FileWriter fileWriter2 = new FileWriter(file);

			while (offset < length) {

				// Each chunk is copied to its exact length before decrypt, because decrypt changes
				// the array it is given and would otherwise also process stale bytes past read.
				int read = in.read(bytes);
				if (read < 0)
					break;
				offset += read;
				fileWriter2.write(decrypt(Arrays.copyOf(bytes, read)));
			}

			fileWriter2.close();
			in.close();
			tempFile.delete();

			File decryptedFilePath = new File(path);
			FileInputStream st = new FileInputStream(decryptedFilePath);

			int bufferSize = 256;
			// The unmasked text is read back as UTF-8, and both temporary files are deleted once
			// used.
			s = slurp(st, bufferSize);
			decryptedFilePath.delete();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return s;
	}

	public static String decrypt(byte[] encr) {

		// XORs every byte in place with 2 << 5, which is 64; applying it twice restores the input,
		// so 65 becomes 1 and 1 becomes 65.
		for (int i = 0; i < encr.length; i++)
			encr[i] ^= (2 << 5);

		// Builds the string with the platform default charset.
		String example = new String(encr);

		return example;
	}

	public static String slurp(final InputStream is, final int bufferSize) {
		final char[] buffer = new char[bufferSize];
		final StringBuilder out = new StringBuilder();
		try {
			final Reader in = new InputStreamReader(is, "UTF-8");
			try {
				for (;;) {
					// Reads up to bufferSize chars per pass until -1 marks the end.
					int rsz = in.read(buffer, 0, buffer.length);
					if (rsz < 0)
						break;
					out.append(buffer, 0, rsz);
				}
			} finally {
				// The reader is closed even when reading fails, and closing it also closes the
				// stream passed in.
				in.close();
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// On an encoding or I/O error this returns whatever was read before it.
		return out.toString();
	}

}
