/*
 * Runs a teacher test from end to end. The teacher lists the tests and pushes the first one from
 * TeacherTestDetailPopup. The student opens it from a push into StarterKitActivity, answers every
 * question and submits through TeacherTestSubmitActivity. The teacher's TeacherTestResultActivity
 * then lists the student with their marks. The two accounts are first registered with isLogin 1
 * and later logged in with 0, so each step's requests go out as the right user.
 */
package com.zenrono.android.starterkit.activity;

import static com.zenrono.android.starterkit.activity.StarterKitActivityTest.answer;
import static com.zenrono.android.starterkit.activity.StarterKitActivityTest.startKit;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.idle;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.signIn;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.teacher.TeacherTestResultActivity;
import com.zenrono.android.teacher.customview.TeacherTestDetailPopup;
import com.zenrono.android.teacher.process.GetTeacherTestListTask;
import com.zenrono.android.teacher.to.TeacherTestTO;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TeacherTestSubmitActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void aPushedTestIsTakenSubmittedAndMarkedForTheTeacher() throws Exception {
		signIn(context, "sam@mail.example", "Sam", 1);
		signIn(context, "teacher@school.example", "Ms Rao", 1);
		final ArrayList<TeacherTestTO> tests = new ArrayList<TeacherTestTO>();
		final boolean[] listed = new boolean[1];
		// The task fills tests on the thread pool and sets a flag in a one-element array that the
		// lambda can read. A failure leaves the flag false until waitFor times out.
		new GetTeacherTestListTask(context, tests, new GetTeacherTestListTask.GetTeacherListTaskCompletionListener() {
			public void onPostSuccess() {
				listed[0] = true;
			}

			public void onPostFailed() {
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		waitFor(() -> listed[0]);
		TeacherTestTO test = tests.get(0);
		assertEquals(TeacherTestTO.TEST_STATUS.CREATED, test.getStatus());

		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		TeacherTestDetailPopup popup = new TeacherTestDetailPopup(home, test);
		popup.show();
		final TextView push = (TextView) popup.findViewById(com.zenrono.android.coursestore.R.id.pushTestButton);
		// After the push, the button's text must change to Check Results.
		push.performClick();
		waitFor(() -> push.getText().toString().equals("Check Results"));

		signIn(context, "sam@mail.example", "Sam", 0);
		// The push carries the test id and the same group, 5001, that signIn sets.
		Intent intent = new Intent(context, StarterKitActivity.class)
				.putExtra("pushNotificationJson", "{\"testId\":" + test.getTestId() + ",\"groupId\":\"5001\"}");
		StarterKitActivity kit = startKit(intent);
		// A kit opened this way hides the first heart icon.
		assertEquals(View.GONE, kit.findViewById(com.zenrono.android.starterkit.R.id.heartImg1).getVisibility());
		for (int i = 0; i < kit.questionCount; i++) {
			// The first question is answered wrong and the rest right. Finishing the kit starts
			// TeacherTestSubmitActivity instead of ResultActivity.
			answer(kit, i != 0);
		}
		Intent submit = shadowOf(kit).getNextStartedActivity();
		assertEquals(TeacherTestSubmitActivity.class.getName(), submit.getComponent().getClassName());
		Robolectric.buildActivity(TeacherTestSubmitActivity.class, submit).setup();
		waitFor(() -> "Test Submitted".equals(ShadowToast.getTextOfLatestToast()));

		signIn(context, "teacher@school.example", "Ms Rao", 0);
		// The list fetched earlier gave CREATED, so the status is set by hand to PUSHED on the
		// object passed to the result screen.
		test.setStatus(TeacherTestTO.TEST_STATUS.PUSHED);
		final TeacherTestResultActivity results = Robolectric.buildActivity(TeacherTestResultActivity.class,
				new Intent(context, TeacherTestResultActivity.class).putExtra("teacherTestTO", test)).setup().get();
		final ListView list = (ListView) results.findViewById(com.zenrono.android.coursestore.R.id.studentList);
		waitFor(() -> list.getAdapter() != null);
		// The first row is built straight from the adapter and must show the student's name and
		// marks of 6/8.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sam", ((TextView) row.findViewById(com.zenrono.android.coursestore.R.id.studentNameTxt)).getText().toString());
		assertEquals("6/8", ((TextView) row.findViewById(com.zenrono.android.coursestore.R.id.marksTxt)).getText().toString());
		// idle(0) runs any main-looper work still queued before the test ends.
		idle(0);
	}
}
