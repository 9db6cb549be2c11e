/*
 * Plays starter kits through StarterKitActivity by tapping option views. A kit played to the end
 * opens ResultActivity with its score, percentile and rank, and from there ExplanationActivity at
 * the tapped question. A fourth wrong answer ends a kit early, and after three plays
 * StarterKitUtils refuses to start another. TeacherTestSubmitActivityTest reuses answer and
 * startKit.
 */
package com.zenrono.android.starterkit.activity;

import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.GROUP;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.idle;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.signIn;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarterKitActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Application context = RuntimeEnvironment.getApplication();

	/** Taps the options of the current question: its answers, or (wrong) the first option that is none. */
	static void answer(StarterKitParentActivity activity, boolean right) {
		ViewGroup options = (ViewGroup) activity.findViewById(R.id.starterOptionsLayout);
		// The current question is the first one that has a user-answer list and is not yet ATT.
		// Questions skipped over either have no list or are already attempted.
		int current = 0;
		while (activity.questionList.get(current).getUserAnswers() == null
				|| activity.questionList.get(current).getStatus() == StarterKitQuestionTO.QUESTION_STATUS.ATT) {
			current++;
		}
		StarterKitQuestionTO question = activity.questionList.get(current);
		// For right, each correct option is tapped in turn; for wrong, each option outside the
		// correct set is tapped. The loop stops as soon as the question's status turns ATT.
		for (int i = 0; i < options.getChildCount() && question.getStatus() != StarterKitQuestionTO.QUESTION_STATUS.ATT; i++) {
			if (question.getCorrectAnswers().contains(i) == right) {
				options.getChildAt(i).findViewById(R.id.starterKitOptionLayout).performClick();
			}
		}
		// Advances the looper clock 1100 ms before the next call looks for the current question.
		idle(1100);
	}

	static StarterKitActivity startKit(Intent intent) throws Exception {
		final StarterKitActivity activity = Robolectric.buildActivity(StarterKitActivity.class, intent).setup().get();
		// questionCount turning positive marks that the questions have loaded.
		waitFor(() -> activity.questionCount > 0);
		return activity;
	}

	@Test
	public void aKitPlayedToTheEndIsScoredRankedAndExplained() throws Exception {
		signIn(context, "kim@mail.example", "Kim", 1);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// startStarterKitActivity must return true and start the kit from a plain activity; the
		// intent it started is then played.
		assertTrue(StarterKitUtils.startStarterKitActivity(GROUP, home));
		StarterKitActivity kit = startKit(shadowOf(home).getNextStartedActivity());
		for (int i = 0; i < kit.questionCount; i++) {
			// Every question is right except the third. With the eight questions the pager later
			// counts, 7 of 8 is 87.5, which shows as Score: 87%.
			answer(kit, i != 2);
		}
		Intent result = shadowOf(kit).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(kit.isFinishing());

		final ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
		assertEquals("Score: 87%", ((TextView) screen.findViewById(R.id.scoreTxt)).getText().toString());
		waitFor(() -> ((TextView) screen.findViewById(R.id.percentileText)).getText().length() > 0);
		assertEquals("100%", ((TextView) screen.findViewById(R.id.percentileText)).getText().toString());
		// The percentile appears only after a wait. With a single user it is 100% and the rank is
		// 1 out of 1.
		assertEquals("Your rank is 1 out of 1 users", ((TextView) screen.findViewById(R.id.rankText)).getText().toString());

		LinearLayout firstRow = (LinearLayout) ((ViewGroup) screen.findViewById(R.id.solutionLayout)).getChildAt(0);
		// question3 is the third question, the one answered wrong, and the explanation opens at
		// zero-based index 2 of all eight.
		firstRow.findViewById(R.id.question3).performClick();
		Intent explanation = shadowOf(screen).getNextStartedActivity();
		assertEquals(2, explanation.getIntExtra("index", -1));
		ExplanationActivity solutions = Robolectric.buildActivity(ExplanationActivity.class, explanation).setup().get();
		ViewPager pager = (ViewPager) solutions.findViewById(R.id.questionExplanationPager);
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void theFourthWrongAnswerEndsTheKit() throws Exception {
		signIn(context, "lee@mail.example", "Lee", 1);
		StarterKitActivity kit = startKit(new Intent(context, StarterKitActivity.class));
		for (int wrong = 1; wrong <= 3; wrong++) {
			answer(kit, false);
			assertFalse(kit.isFinishing());
		}
		answer(kit, false);
		assertTrue(kit.isFinishing());
		Intent result = shadowOf(kit).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		// The fourth question, at index 3, is recorded wrong, and the fifth, at index 4, was never
		// answered, yet the list still carries it.
		java.util.List<?> answered = (java.util.List<?>) result.getSerializableExtra("questionList");
		assertFalse(((StarterKitQuestionTO) answered.get(3)).isUserAnsweredCorrectly());
		assertNull(((StarterKitQuestionTO) answered.get(4)).getUserAnswers());
	}

	@Test
	public void threeFreePlaysADayThenTheKitAsksForPayment() throws Exception {
		signIn(context, "max@mail.example", "Max", 1);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// Each of the three plays starts the kit and builds the activity it started. The fourth
		// request returns false and starts no StarterKitActivity.
		for (int play = 0; play < 3; play++) {
			assertTrue(StarterKitUtils.startStarterKitActivity(GROUP, home));
			Robolectric.buildActivity(StarterKitActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		}
		assertFalse(StarterKitUtils.startStarterKitActivity(GROUP, home));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertTrue(next == null || !StarterKitActivity.class.getName().equals(next.getComponent().getClassName()));
	}
}
