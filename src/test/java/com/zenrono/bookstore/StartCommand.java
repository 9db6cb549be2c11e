/*
 * A scripted walk through a clean install, from the splash to the home, printing each screen's
 * visible text. Each step opens the next screen from the intent the previous one started, so
 * extras pass on as the app sets them. It fills the sign-up form, picks the first sub category of
 * each category, and waits for the store. It then opens My Courses from the drawer and prints the
 * request count. The print, showList and collect methods walk the view tree, printing fields and
 * texts and flattening list rows into one line each.
 */
package com.zenrono.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.registration.GSBookStoreSignupActivity;
import com.zenrono.bookstore.registration.GSStoreGetStartedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zenrono.stubs.backend.BackendStandInRule;

/**
 * The start command (README): runs the app in Robolectric with the backend stand-in, from a clean
 * install. Robolectric creates the manifest's application, ZenroNoApplication (its DAOs, helpers and
 * image loader); the launcher BookSplashActivity opens the get-started screen, and the run signs a new user up with e-mail, picks categories and
 * reaches the home, printing what each screen shows. Not part of the test run (its name is no
 * test's): mvn -q -B test -Dtest=StartCommand
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	@Test
	public void start() throws Exception {
		System.out.println("== application " + RuntimeEnvironment.getApplication().getClass().getName());
		// ACTION_MAIN, as the launcher sends it.
		Activity splash = Screens.open(BookSplashActivity.class, new Intent(Intent.ACTION_MAIN));
		show(splash);

		// The intent the splash started is opened as a real activity, since Robolectric only
		// records starts and does not perform them.
		GSStoreGetStartedActivity getStarted = Screens.open(GSStoreGetStartedActivity.class,
				Screens.nextStarted(GSStoreGetStartedActivity.class));
		show(getStarted);

		System.out.println("-> tap \"Sign up\"");
		getStarted.findViewById(R.id.signupBtn).performClick();
		GSBookStoreSignupActivity form = Screens.open(GSBookStoreSignupActivity.class,
				Screens.nextStarted(GSBookStoreSignupActivity.class));
		((EditText) form.findViewById(R.id.nameEdtTxt)).setText("Asha");
		((EditText) form.findViewById(R.id.usernameEdtTxt)).setText("asha@mail.example");
		((EditText) form.findViewById(R.id.passwordEditText)).setText("secret1");
		show(form);

		System.out.println("-> tap \"Register\"");
		form.findViewById(R.id.signupBtn).performClick();
		FirstTimeCategorySelectionActivity categories = Screens.open(FirstTimeCategorySelectionActivity.class,
				Screens.nextStarted(FirstTimeCategorySelectionActivity.class));
		final ListView categoryList = (ListView) categories.findViewById(R.id.categoryListView);
		Screens.waitFor("the categories", () -> categoryList.getAdapter() != null);
		show(categories);

		System.out.println("-> pick the first sub category of each category, tap \"Done\"");
		// Rows are built fresh with a null convertView; the first chip of each is clicked, so one
		// sub category per category is chosen.
		for (int i = 0; i < categoryList.getAdapter().getCount(); i++) {
			View row = categoryList.getAdapter().getView(i, null, categoryList);
			((ViewGroup) row.findViewById(R.id.subCategoryScrollViewLayout)).getChildAt(0).performClick();
		}
		shadowOf(categories).clickMenuItem(R.id.doneSelectingCategory);
		final DrawerContainerActivity home = Screens.open(DrawerContainerActivity.class,
				Screens.nextStarted(DrawerContainerActivity.class));
		final ListView books = (ListView) home.findViewById(R.id.bookListView);
		// Waits until the store's adapter has at least two rows beyond its footer views, so
		// courses have arrived and not just the fixed rows.
		Screens.waitFor("the store", () -> books.getAdapter().getCount() > books.getFooterViewsCount() + 1);
		show(home);

		System.out.println("-> the drawer");
		showList(home.mDrawerList);
		System.out.println("-> tap \"My Courses\"");
		// Drawer position 1 is the item the script calls My Courses; the same book list then fills
		// with the library.
		shadowOf(home.mDrawerList).performItemClick(1);
		Screens.waitFor("the library", () -> books.getAdapter().getCount() > 0);
		show(home);
		System.out.println("== end; requests the stand-in answered: " + backend.server().requests().size());
	}

	private static void show(Activity activity) {
		// Runs pending looper work first, so the printout shows the screen after layout and posted
		// updates.
		Screens.idle();
		System.out.println("== screen " + activity.getClass().getSimpleName()
				+ (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
		print(activity.getWindow().getDecorView(), "   ");
	}

	/** Prints the texts, fields and lists that are visible in the view tree. */
	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A ListView is printed through its adapter, because its children are only the recycled
		// visible rows. Other adapter views are not walked.
		if (view instanceof ListView) {
			showList((ListView) view);
		} else if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		} else if (view instanceof EditText) {
			EditText field = (EditText) view;
			// An empty hint prints as "", so a field shows as "[hint: text]" or "[: text]".
			System.out.println(indent + "[" + (field.getHint() == null ? "" : field.getHint()) + ": " + field.getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
	}

	private static void showList(ListView list) {
		Adapter adapter = list.getAdapter();
		// A list with no adapter yet prints nothing; rows are numbered from 1.
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder line = new StringBuilder();
			// Row texts are joined with " | ", and trim only removes the last space. A row with
			// "Basics" and "3 chapters" prints as "Basics | 3 chapters |".
			collect(adapter.getView(i, null, list), line);
			System.out.println("   " + (i + 1) + ". " + line.toString().trim());
		}
	}

	private static void collect(View view, StringBuilder line) {
		// A null or hidden view adds nothing, and neither do its children.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), line);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(((TextView) view).getText()).append(" | ");
		}
	}
}
