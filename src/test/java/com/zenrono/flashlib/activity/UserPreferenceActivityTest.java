/*
 * Runs UserPreferenceActivity with the extras that follow a fetch of new flash data. When
 * askUserForDataPersistence is true, it shows an alert dialog. Yes stores "true" under
 * downloadNewData together with the new checksum in the "flashData" preferences and finishes. No
 * stores "false" and leaves the stored checksum as it was. When asking is off, the screen finishes
 * without a dialog.
 */
package com.zenrono.flashlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** New flash data offered with the extras LoadFlashDataTask sends once it has fetched and unzipped it. */
@RunWith(RobolectricTestRunner.class)
public class UserPreferenceActivityTest {

	/**
	 * The action and extras are the ones the screen reads; newCheckSum "c2" is what a yes should
	 * store as lastHierarchyChecksum.
	 */
	private static UserPreferenceActivity offer(boolean ask) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPreferenceActivity.class)
				.setAction("com.zenrono.flashapp.askNewDataPersistence").putExtra("resultFromLoadData", true)
				.putExtra("askUserForDataPersistence", ask).putExtra("newCheckSum", "c2")
				.putExtra("appSdCardPath", "/sdcard/flash").putExtra("unzipedDirectoryName", "FlashCardData1");
		return Robolectric.buildActivity(UserPreferenceActivity.class, intent).setup().get();
	}

	private static SharedPreferences flashData() {
		// Mode 0 is Context.MODE_PRIVATE; the file name must match the one the activity writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("flashData", 0);
	}

	@Test
	public void yesTakesTheNewDataAndItsChecksumNoOnlyDeclinesAndWithoutAskingTheScreenCloses() {
		UserPreferenceActivity yes = offer(true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Questions Available !", shadowOf(dialog).getTitle().toString());
		// The button handler posts work to the main looper, so the preferences are read only after
		// idling.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", flashData().getString("downloadNewData", null));
		assertEquals("c2", flashData().getString("lastHierarchyChecksum", null));
		assertTrue(yes.isFinishing());

		// A known old checksum is stored first, so the no case can show that the checksum is left
		// unchanged.
		flashData().edit().putString("lastHierarchyChecksum", "c1").commit();
		offer(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("false", flashData().getString("downloadNewData", null));
		assertEquals("c1", flashData().getString("lastHierarchyChecksum", null));

		// Without asking, the activity finishes during setup and shows no dialog.
		assertTrue(offer(false).isFinishing());
	}
}
