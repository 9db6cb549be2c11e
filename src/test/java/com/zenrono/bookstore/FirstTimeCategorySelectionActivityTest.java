package com.zenrono.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zenrono.stubs.backend.BackendStandInRule;

/**
 * First-time category selection: categories from getUserFirstCategoryShow, kept for the next
 * start; Done stores the chosen sub categories and opens the recommended store.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeCategorySelectionActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	/**
	 * The adapter is only set once categories have loaded, so a non-null adapter is the sign that
	 * loading finished, whether from the server or the kept copy.
	 */
	private FirstTimeCategorySelectionActivity openLoaded() throws Exception {
		final FirstTimeCategorySelectionActivity activity = Screens.open(FirstTimeCategorySelectionActivity.class, new Intent());
		final ListView list = (ListView) activity.findViewById(R.id.categoryListView);
		Screens.waitFor("the categories", () -> list.getAdapter() != null);
		return activity;
	}

	private int categoryRequests() {
		int count = 0;
		for (String request : backend.server().requests()) {
			if (request.contains("/mobile/store/getUserFirstCategoryShow/")) {
				count++;
			}
		}
		return count;
	}

	/** The sub category item at index of the category row at position. */
	private static View item(ListView list, int position, int index) {
		// A null convertView makes the adapter build a fresh row. The index then counts the
		// children of subCategoryScrollViewLayout in their on-screen order.
		View row = list.getAdapter().getView(position, null, list);
		return ((ViewGroup) row.findViewById(R.id.subCategoryScrollViewLayout)).getChildAt(index);
	}

	@Test
	public void doneStoresTheChosenCategoriesAndOpensTheRecommendedStore() throws Exception {
		FirstTimeCategorySelectionActivity activity = openLoaded();
		ListView list = (ListView) activity.findViewById(R.id.categoryListView);
		assertEquals(2, list.getAdapter().getCount());

		// With nothing chosen, Done only shows the toast and starts nothing.
		shadowOf(activity).clickMenuItem(R.id.doneSelectingCategory);
		assertEquals("Please select atleast 1 category.", ShadowToast.getTextOfLatestToast());

		item(list, 0, 0).performClick(); // Engineering, id 3
		item(list, 0, 1).performClick(); // Medical, id 4
		// A second click on the same chip deselects it, so Medical (4) is dropped and the stored
		// value is "3,7", not "3,4,7".
		item(list, 0, 1).performClick(); // and off again
		item(list, 1, 0).performClick(); // Programming, id 7
		shadowOf(activity).clickMenuItem(R.id.doneSelectingCategory);
		Intent home = Screens.nextStarted(DrawerContainerActivity.class);
		assertTrue(home.getBooleanExtra("categorySelected", false));
		assertEquals("3,7", LoginLibUtils.getCategorySelected(activity));
		// After starting the home, the screen finishes itself, so Back does not return to it.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void secondStartReadsTheKeptCategories() throws Exception {
		// the app's folder on external storage, as the device holds it once the app has run
		new File(Environment.getExternalStorageDirectory(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
		openLoaded();
		// The first open asks the server once. The second open keeps the count at 1 and still
		// shows two rows, with the retry layout GONE.
		assertEquals(1, categoryRequests());
		FirstTimeCategorySelectionActivity again = openLoaded();
		assertEquals(1, categoryRequests());
		assertEquals(2, ((ListView) again.findViewById(R.id.categoryListView)).getAdapter().getCount());
		assertEquals(View.GONE, again.findViewById(R.id.tryViewLayout).getVisibility());
	}

	@Test
	public void failedLoadOffersARetry() throws Exception {
		// With no active network the load fails, and the screen shows the retry layout instead of
		// the list.
		Screens.setOffline();
		FirstTimeCategorySelectionActivity activity = Screens.open(FirstTimeCategorySelectionActivity.class, new Intent());
		View retry = activity.findViewById(R.id.tryViewLayout);
		Screens.waitFor("the retry", () -> retry.getVisibility() == View.VISIBLE);
	}
}
