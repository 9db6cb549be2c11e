/*
 * Exercises DrawerContainerActivity as home with a real logged-in user. Before each test, a new
 * account named after the test method is created and logged in, and group 5001 is subscribed with
 * a direct backend request, so the library starts with one course. The tests open the home either
 * on the library or, with the openDiscover extra, on the store. They poll row counts of the shared
 * book list until loading ends. Row counts ignore footer views, so the store's search row and the
 * library's add bar both count as rows.
 */
package com.zenrono.bookstore.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.bookstore.Screens;
import com.zenrono.bookstore.SettingsActivity;
import com.zenrono.bookstore.adapter.SettingsAdapter;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import com.zenrono.stubs.backend.BackendStandInRule;

/**
 * The home: My Library, the store in pages with its search row, a category's courses, subscribing
 * from the store, and the drawer's settings row.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerContainerActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	@Rule
	public TestName test = new TestName();

	@Before
	public void loggedInWithOneCourse() throws Exception {
		// a user of its own for each test
		String userName = test.getMethodName() + "@mail.example";
		backend.server().accounts().create(userName, "secret1", "Asha", "email");
		Screens.logIn(userName, "secret1");
		// Subscribes the new user to course 5001 through a direct request, before any screen
		// opens.
		new LoginLibUtils().getDataFromWeb(RuntimeEnvironment.getApplication(),
				"http://courses.example/mobile/user/subscribe/5001", null, 3000, false, 5);
	}

	private static ListView books(DrawerContainerActivity home) {
		return (ListView) home.findViewById(R.id.bookListView);
	}

	private static int rows(DrawerContainerActivity home) {
		ListView list = books(home);
		// Returns 0 while the list has no adapter, so polling before the first load is harmless.
		// Example: one library course plus the add bar gives 2.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String courseName(DrawerContainerActivity home, int position) {
		ListView list = books(home);
		// Each call builds a fresh row through getView with no view to reuse, so the name reflects
		// the adapter's current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.courseName)).getText().toString();
	}

	@Test
	public void libraryListsTheUsersCoursesAndOpensOne() throws Exception {
		DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class, new Intent());
		// the course and the add bar below it
		Screens.waitFor("the library", () -> rows(home) == 2);
		assertEquals("Sample Course", courseName(home, 0));
		shadowOf(books(home)).performItemClick(0);
		Intent course = Screens.nextStarted(PostLoginActivity.class);
		assertEquals("Sample Course", course.getStringExtra("title"));
		// Opening a course also stores its group id, here 5001.
		assertEquals(5001, LoginLibUtils.getGroupId(home));
	}

	@Test
	public void storeShowsTheChosenCategoriesFirstInPagesOfFive() throws Exception {
		// Category "7" is stored as chosen, so its courses head the store.
		LoginLibUtils.putCategorySelected(RuntimeEnvironment.getApplication(), "7");
		DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class, new Intent().putExtra("openDiscover", true));
		// the search row and the first page
		Screens.waitFor("the first page", () -> rows(home) == 6);
		assertEquals("Java Programming", courseName(home, 1));
		assertEquals("Python for Beginners", courseName(home, 2));
		// Scrolling past the end triggers the next page. Worked number: 8 rows are the search row
		// plus seven courses, five from the first page and two from the second, after which the
		// footer reports the end.
		books(home).scrollListBy(2000);
		Screens.waitFor("the second page", () -> rows(home) == 8);
		TextView footer = (TextView) home.findViewById(R.id.footerTextView);
		Screens.waitFor("the end of the store", () -> "No More Courses.".equals(footer.getText().toString()));
	}

	@Test
	public void searchRowShowsTheCoursesFound() throws Exception {
		DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class, new Intent().putExtra("openDiscover", true));
		Screens.waitFor("the first page", () -> rows(home) == 6);
		ListView list = books(home);
		// Row 0 of the store is the search row, holding both the query field and its button.
		android.view.View search = list.getAdapter().getView(0, null, list);
		((EditText) search.findViewById(R.id.searchStoreEdtTxt)).setText("python");
		search.findViewById(R.id.searchStoreBtn).performClick();
		// Two rows are the search row and the single hit at position 1.
		Screens.waitFor("the search", () -> rows(home) == 2);
		assertEquals("Python for Beginners", courseName(home, 1));

		// a search with no hits lists none
		((EditText) search.findViewById(R.id.searchStoreEdtTxt)).setText("astronomy");
		search.findViewById(R.id.searchStoreBtn).performClick();
		Screens.waitFor("the empty search", () -> "No courses found.".equals(ShadowToast.getTextOfLatestToast()));
		// Only the search row remains when nothing matches.
		assertEquals(1, rows(home));
	}

	@Test
	public void aCategoryShowsItsCourses() throws Exception {
		DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class, new Intent().putExtra("openDiscover", true));
		shadowOf(home).clickMenuItem(R.id.categoriesMenuItem);
		Screens.waitFor("the categories", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The categories dialog lists "Skills" at position 1.
		assertEquals("Skills", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		// A category's list has no search row, so its courses start at position 0; three rows
		// means three courses.
		Screens.waitFor("the courses of Skills", () -> rows(home) == 3);
		assertEquals("Java Programming", courseName(home, 0));
		assertEquals("Spoken English", courseName(home, 2));
	}

	@Test
	public void storeCourseSubscribedJoinsTheLibrary() throws Exception {
		DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class, new Intent());
		Screens.waitFor("the library", () -> rows(home) == 2);
		// the add bar below the library opens the store
		ListView list = books(home);
		// Row 1 of the library is the add bar, whose button switches to the store.
		list.getAdapter().getView(1, null, list).findViewById(R.id.addNewCourseBtn).performClick();
		Screens.waitFor("the store", () -> rows(home) == 6);
		assertEquals("Physics for Engineering Entrance", courseName(home, 2));
		shadowOf(books(home)).performItemClick(2);
		// the course details' button adds the course and opens it
		ShadowDialog.getLatestDialog().findViewById(R.id.buyBtnFront).performClick();
		assertEquals("Physics for Engineering Entrance", Screens.nextStarted(PostLoginActivity.class).getStringExtra("title"));
		// back in the library once the subscription is broadcast
		Screens.waitFor("the library with two courses", () -> rows(home) == 3);
		// Row 1 of the drawer shows the library's course count, now 2.
		assertEquals("2", ((TextView) home.mDrawerList.getAdapter().getView(1, null, home.mDrawerList)
				.findViewById(R.id.courseCountTxt)).getText().toString());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void settingsRowOpensTheCoursesSettings() throws Exception {
		DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class, new Intent());
		Screens.waitFor("the library", () -> rows(home) == 2);
		// Row 3 of the drawer is the settings row, and it starts SettingsActivity.
		home.mDrawerList.getAdapter().getView(3, null, home.mDrawerList).performClick();
		Intent intent = Screens.nextStarted(SettingsActivity.class);
		// The settings intent carries the library as a serialized list of LibraryBook, with the
		// subscribed course first.
		assertEquals(5001, ((List<LibraryBook>) intent.getSerializableExtra("libraryBooks")).get(0).getGroupId());
		SettingsActivity settings = Screens.open(SettingsActivity.class, intent);
		ListView list = (ListView) settings.findViewById(R.id.settingsListView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.notificationImgView).performClick();
		// Tapping the first course's notification icon turns notifications off for group "5001".
		assertTrue(!SettingsAdapter.isNotificationEnabled(settings, "5001"));
	}
}
