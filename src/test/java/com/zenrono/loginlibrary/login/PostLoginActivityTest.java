/*
 * Launches PostLoginActivity under Robolectric for a stored group id, waits for it to finish and
 * returns the screen it started. The course loads in the background and posts its result to the
 * main thread, so the helper sleeps and idles the main looper in turns until the activity is
 * finishing. The tests depend on order: the login comes before opening a course, and one online
 * open comes before the offline open, which rebuilds the course from the copy that earlier load
 * kept.
 */
package com.zenrono.loginlibrary.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.CourseEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Opening a course: PostLoginActivity loads the course's metadata from the stand-in and opens it. */
@RunWith(RobolectricTestRunner.class)
public class PostLoginActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	private Intent open(int groupId, String title) throws Exception {
		// The intent carries only the title, so the group to open comes from what is stored here.
		LoginLibUtils.setGroupId(groupId, context);
		Intent intent = new Intent(context, PostLoginActivity.class).putExtra("title", title);
		ActivityController<PostLoginActivity> controller = Robolectric.buildActivity(PostLoginActivity.class, intent).setup();
		PostLoginActivity activity = controller.get();
		// The title view is checked only for course groups, not for the store group.
		if (groupId != PostLoginActivity.STORE_GROUP_ID) {
			assertEquals(title, ((TextView) activity.findViewById(R.id.titleTxt)).getText().toString());
		}
		ShadowActivity shadow = Shadows.shadowOf(activity);
		// Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each time so
		// results posted by the background load get handled.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		// Null when the activity finished without starting anything, as for an unknown course.
		return shadow.getNextStartedActivity();
	}

	private void login() throws Exception {
		LoginTask task = new LoginTask("ann@mail.example", "secret", "", context, 1, "", "Ann");
		task.execute();
		// get() blocks until the task ends and must report success; the idle then runs its
		// main-thread completion.
		assertTrue(task.get());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void courseOpensItsHomeWithTheModulesAndThePaidChapterLocked() throws Exception {
		login();
		Intent home = open(5001, "Sample Course");
		assertEquals(ProjectMetaDataTask.COURSE_HOME_ACTIVITY, home.getComponent().getClassName());
		assertEquals("Sample Course", home.getStringExtra("title"));
		assertFalse(home.getBooleanExtra("secondActivity", true));
		assertTrue(home.getBooleanExtra("hasStarterKit", false));
		CourseCategory course = home.getParcelableExtra("courseCategory");
		assertEquals(2, course.getChildCategory().size());
		CourseCategory basics = course.getChildCategory().get(0);
		assertTrue(basics.isLeafNode());
		assertEquals("9001", basics.getProjectsArr().get(0).getBookID());
		assertTrue(basics.getProjectsArr().get(0).isShow());
		// For an unpaid user the module's second chapter is hidden.
		assertFalse(basics.getProjectsArr().get(1).isShow());
		assertTrue(basics.getProjectsArr().get(0).getDownloadLink().endsWith("/9001/version-1"));

		// Marking the user paid on the server and reopening shows that chapter without logging in
		// again.
		backend.server().area(CourseEndpoints.class).setPaid("ann@mail.example", 5001, true);
		course = open(5001, "Sample Course").getParcelableExtra("courseCategory");
		assertTrue(course.getChildCategory().get(0).getProjectsArr().get(1).isShow());
	}

	@Test
	public void storeGroupOpensTheStoreAnUnknownCourseFailsAndAnOfflineCourseComesFromTheStoredCopy() throws Exception {
		// Opened before login, so the store group needs no session.
		Intent store = open(PostLoginActivity.STORE_GROUP_ID, "Course Store");
		assertEquals(PostLoginActivity.STORE_ACTIVITY, store.getComponent().getClassName());
		assertTrue(store.getBooleanExtra("openDiscover", false));

		login();
		// An unknown group starts nothing and leaves the error toast.
		assertNull(open(7777, "No Such Course"));
		assertEquals("Unable to load the course. Please connect to internet.", ShadowToast.getTextOfLatestToast());
		// This online load keeps the copy that the offline open below reads.
		assertNotNull(open(5001, "Sample Course"));
		// Having no active network makes the app treat the device as offline.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		Intent offline = open(5001, "Sample Course");
		CourseCategory course = offline.getParcelableExtra("courseCategory");
		assertEquals("Practice", course.getChildCategory().get(1).getName());
	}
}
