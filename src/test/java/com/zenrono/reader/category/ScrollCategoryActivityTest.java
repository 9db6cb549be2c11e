package com.zenrono.reader.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.android.discuss.DiscussionActivity;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.starterkit.activity.StarterKitActivity;
import com.zenrono.bookstore.Screens;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The course home, as PostLoginActivity opens it on the sample course of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScrollCategoryActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	/** Registers ann (once) and opens course 5001 through PostLoginActivity: the course home's intent. */
	static Intent openCourse() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// An empty stored user name means nobody is signed in yet, so the login runs only then and
		// later calls reuse the stored user.
		if (LoginTask.getBookStoreUserLoginData(context).getUserName().length() == 0) {
			LoginTask login = new LoginTask("ann@mail.example", "secret", "", context, 1, "", "Ann");
			// get blocks until the task has its boolean result; Screens.idle then lets the work it
			// posted to the main thread run before the course is opened.
			login.execute();
			assertTrue(login.get());
			Screens.idle();
		}
		// The stored group id names the course that PostLoginActivity is to open, so it has to be
		// set before that activity is built.
		LoginLibUtils.setGroupId(5001, context);
		Robolectric.buildActivity(PostLoginActivity.class,
				new Intent(context, PostLoginActivity.class).putExtra("title", "Sample Course")).setup();
		return Screens.nextStarted(ScrollCategoryActivity.class);
	}

	static String text(View row, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView, and
		// NullPointerException if the row has no view with that id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void courseHomeListsTheModulesAndOpensAModulesChaptersTheDiscussionsAndTheQuiz() throws Exception {
		ScrollCategoryActivity home = Screens.open(ScrollCategoryActivity.class, openCourse());
		ListView list = (ListView) home.findViewById(R.id.scrollListView);
		// There are three rows: the header at position 0, then one row for each module, so module
		// i is shown at row i + 1.
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is module index 1, which is why its click sends clickedView 1 and the quiz name is
		// read from modules.get(1).
		View practice = list.getAdapter().getView(2, null, list);
		assertEquals("Practice", text(practice, R.id.bookNameTxt));
		assertEquals("1 Chapters", text(practice, R.id.chapterCountTxt));

		practice.findViewById(R.id.bookRowLayout).performClick();
		Intent chapters = Screens.nextStarted(MapCategoryActivity.class);
		// The chapter screen receives the whole module list as parcelables together with the
		// clicked index, not only the clicked module.
		ArrayList<CourseCategory> modules = chapters.getParcelableArrayListExtra("courseCategory");
		assertEquals(1, chapters.getIntExtra("clickedView", -1));
		assertEquals("Number quiz", modules.get(1).getProjectsArr().get(0).getName());
		assertTrue(chapters.getBooleanExtra("hasStarterKit", false));

		View header = list.getAdapter().getView(0, null, list);
		// The discussion menu lives on the header row, so it is reached through position 0 and not
		// through a module row.
		header.findViewById(R.id.discussionMenu).performClick();
		Intent discussions = Screens.nextStarted(DiscussionActivity.class);
		ArrayList<TransferDiscussTO> headers = (ArrayList<TransferDiscussTO>) discussions
				.getSerializableExtra("listOfHeaders");
		// The screen receives one header for each discussion group; the second header belongs to
		// group 5102.
		assertEquals("5102", headers.get(1).getGroupId());
		// the course has a starter kit: its quiz
		header.findViewById(R.id.quizMenu).performClick();
		Screens.nextStarted(StarterKitActivity.class);
	}
}
