/*
 * Takes the daily test through DailyTestActivity's views one question at a time, then checks the
 * result screen. It also checks that reopening the test the same day finishes it, and that the
 * result reopens with the same score and rank 1. Both activities keep the test in a static testTO
 * that the tests read directly. A second test checks the HTML a question's web view is given.
 */
package com.zenrono.android.starterkit.activity;

import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.idle;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.signIn;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyTestActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Sends one touch event of the given action at (10, 10), with down time and event time both
	 * set to now.
	 */
	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/**
	 * Takes today's test: the first right option of each choice question (so a multiple-choice one
	 * is wrong) and the right fill-in text in capitals.
	 */
	private static void takeTest(DailyTestActivity activity) {
		for (int i = 0; i < activity.questionCount; i++) {
			// The 200 ms idle lets the current question's views appear before they are looked up.
			// The 1100 ms idle after the answer runs before the next round reads the container
			// again.
			idle(200);
			TestQuestionTO question = DailyTestActivity.testTO.getQuestionList().get(i);
			ViewGroup container = (ViewGroup) activity.findViewById(R.id.testQuestionContainer);
			if (question.getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
				((EditText) container.findViewById(R.id.fillInEdt)).setText(question.getMatchStr().toUpperCase());
				activity.findViewById(R.id.nextQuestion).performClick();
			} else {
				ViewGroup options = (ViewGroup) container.findViewById(R.id.optionsLayout);
				// The first entry of getAnswers is an option index held as a string. A touch down
				// and then up on that option's web view layout picks it.
				View option = options.getChildAt(Integer.parseInt(question.getAnswers().get(0))).findViewById(R.id.optionWebViewLayout);
				touch(option, MotionEvent.ACTION_DOWN);
				touch(option, MotionEvent.ACTION_UP);
			}
			idle(1100);
		}
	}

	@Test
	public void todaysTestIsSubmittedRankedAndReopenedAsItsResult() throws Exception {
		signIn(context, "dev@mail.example", "Dev", 1);
		final DailyTestActivity test = Robolectric.buildActivity(DailyTestActivity.class).setup().get();
		waitFor(() -> test.questionCount > 0);
		takeTest(test);
		test.findViewById(R.id.checkResultBtn).performClick();
		Intent result = shadowOf(test).getNextStartedActivity();
		assertEquals(DailyTestResultActivity.class.getName(), result.getComponent().getClassName());

		final DailyTestResultActivity screen = Robolectric.buildActivity(DailyTestResultActivity.class, result).setup().get();
		// The score is read from the static testTO now, so it can be compared with the reopened
		// result later.
		String score = DailyTestResultActivity.testTO.getUserScore();
		final TextView msg = (TextView) screen.findViewById(R.id.msgTxtView);
		waitFor(() -> msg.getText().toString().startsWith("Tomorrow's Test - "));

		// The same day the test opens today's result instead, scored by the server from the answers sent.
		DailyTestActivity again = Robolectric.buildActivity(DailyTestActivity.class).setup().get();
		// The loop stops on either a started activity or finishing, and the assert requires
		// finishing, so a same-day reopen must not start the test again.
		waitFor(() -> shadowOf(again).getNextStartedActivity() != null || again.isFinishing());
		assertTrue(again.isFinishing());
		Intent reopen = new Intent(context, DailyTestResultActivity.class).putExtra("showResults", true);
		final DailyTestResultActivity reopened = Robolectric.buildActivity(DailyTestResultActivity.class, reopen).setup().get();
		// testTO is static and still holds the first result. The wait therefore also requires a
		// question list with as many entries as were answered before it compares.
		waitFor(() -> DailyTestResultActivity.testTO != null && DailyTestResultActivity.testTO.getQuestionList() != null
				&& DailyTestResultActivity.testTO.getQuestionList().size() == test.questionCount);
		assertEquals(score, DailyTestResultActivity.testTO.getUserScore());
		// Only one user took the test, so the rank is 1.
		assertEquals(1, DailyTestResultActivity.testTO.getRank());
	}

	/** Today's questions are all worth 4, so none of them shows its own marks. */
	@Test
	public void questionsOfEqualMarksShowNoMarksOfTheirOwn() throws Exception {
		signIn(context, "dev@mail.example", "Dev", 1);
		final DailyTestActivity test = Robolectric.buildActivity(DailyTestActivity.class).setup().get();
		waitFor(() -> test.questionCount > 0);
		idle(200);
		WebView question = (WebView) test.findViewById(R.id.testQuestionContainer).findViewById(R.id.questionTxtWebView);
		// The HTML last loaded into the first question's web view must hold that question's text
		// but not the string 4 marks.
		String shown = shadowOf(question).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains(DailyTestActivity.testTO.getQuestionList().get(0).getQuestionTxt()));
		assertFalse(shown, shown.contains("4 marks"));
	}
}
