/*
 * Tests the course details dialog the store opens. After logging Ann in, the test posts a question
 * for group 5001 through LoginLibUtils.getDataFromWeb and opens the home on the store. It scans
 * the store rows for "Sample Course" and clicks it, then checks the modules page and the
 * discussions page of the dialog's ViewPager. Finally it clicks the buy button, which starts
 * PostLoginActivity for the course and, once subscribed, changes its text.
 */
package com.zenrono.bookstore.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.bookstore.Screens;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A store course's details, as the store opens them: the overview, the modules and the
 * discussions from the stand-in, and the button that adds the course to the library and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutCourseAdapterTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	@Test
	public void storeCourseShowsItsModulesAndDiscussionsAndItsButtonAddsItToTheLibraryAndOpensIt() throws Exception {
		backend.server().accounts().create("ann@mail.example", "secret1", "Ann", "email");
		Screens.logIn("ann@mail.example", "secret1");
		// A question posted straight to the discussion endpoint for group 5001, so the course's
		// discussion list has this question among its rows.
		List<NameValuePair> question = new ArrayList<NameValuePair>();
		question.add(new BasicNameValuePair("questionText", "Is zero even?"));
		question.add(new BasicNameValuePair("groupId", "5001"));
		new LoginLibUtils().getDataFromWeb(RuntimeEnvironment.getApplication(),
				"https://discuss.example/mobile/questions/postQuestion", question, 3000, false, 5);
		// openDiscover makes the home open on the store, as the splash asks for a stored account.
		DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class, new Intent().putExtra("openDiscover", true));
		final ListView store = (ListView) home.findViewById(R.id.bookListView);
		// Holds the row index of the Sample Course, and stays -1 until a row matches.
		final int[] sample = { -1 };
		Screens.waitFor("the Sample Course in the store", () -> {
			// Only rows from 1 to count−2 are checked, so the first and last rows are skipped. The
			// adapter is null until the store loads.
			for (int i = 1; store.getAdapter() != null && i < store.getAdapter().getCount() - 1; i++) {
				TextView name = (TextView) store.getAdapter().getView(i, null, store).findViewById(R.id.courseName);
				sample[0] = "Sample Course".equals(name.getText().toString()) ? i : sample[0];
			}
			return sample[0] > 0;
		});
		// The click on that store row opens the course details dialog, taken below as the latest
		// dialog.
		shadowOf(store).performItemClick(sample[0]);

		Dialog details = ShadowDialog.getLatestDialog();
		ViewPager pages = (ViewPager) details.findViewById(R.id.aboutCoursePager);
		// Page titles come from the pager's adapter; index 1 is the modules page.
		assertEquals("MODULES", pages.getAdapter().getPageTitle(1));
		pages.setCurrentItem(1);
		// below the (then hidden) progress bar, a row per module with its chapters
		Screens.waitFor("the modules", () -> pages.findViewById(R.id.moduleListLayout) != null
				&& ((ViewGroup) pages.findViewById(R.id.moduleListLayout)).getChildCount() == 3);
		// Three children: the first is the progress bar, then one row per module. A module row's
		// text is its name and then each chapter on its own line, indented two spaces.
		ViewGroup modules = (ViewGroup) pages.findViewById(R.id.moduleListLayout);
		assertEquals("Basics\n  Numbers\n  Fractions", ((TextView) modules.getChildAt(1)).getText().toString());

		// the course's discussions: a question asks to subscribe first
		pages.setCurrentItem(2);
		// The page fills once the discussions request answers; it waits for two rows.
		Screens.waitFor("the discussions", () -> pages.findViewById(R.id.discussionList) != null
				&& ((ListView) pages.findViewById(R.id.discussionList)).getAdapter().getCount() == 2);
		// Ann has not subscribed, so opening a discussion asks her to subscribe first instead of
		// opening it.
		shadowOf((ListView) pages.findViewById(R.id.discussionList)).performItemClick(0);
		assertEquals("Subscribe First.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		final TextView buy = (TextView) details.findViewById(R.id.buyBtnFront);
		assertEquals("FREE SAMPLE", buy.getText().toString());
		// The free sample starts PostLoginActivity titled with the course. Once the subscription
		// is done, the same button reads "CONTINUE COURSE!".
		buy.performClick();
		assertEquals("Sample Course", Screens.nextStarted(PostLoginActivity.class).getStringExtra("title"));
		Screens.waitFor("the subscription", () -> "CONTINUE COURSE!".equals(buy.getText().toString()));
	}
}
