/*
 * Covers the answer screen of a discussion question against the backend rule's server. A first
 * user asks a question and taps its give-answer area, and the captured intent is then reused to
 * open the answer screen more than once, even after switching to a second user, so each opening
 * reads the server's shared state. Row counts are fixed: four rows with no answers and five after
 * one answer. Follow toggles are confirmed through a dialog and then checked by reopening the
 * screen until the server's state shows.
 */
package com.zenrono.android.discuss;

import static com.zenrono.android.discuss.DiscussTestSupport.login;
import static com.zenrono.android.discuss.DiscussTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discussion.R;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AnswerListActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/** Ann asks; the give-answer button of her question's row gives the answer screen's intent. */
	private Intent askAndOpenAnswers() throws Exception {
		// Logs in and sets group 7, the same group that discussionIntent's header uses.
		login(context, "ann@mail.example", "Ann", 7);
		DiscussionActivity discussion = DiscussionActivityTest.ask(Robolectric.buildActivity(DiscussionActivity.class,
				DiscussionActivityTest.discussionIntent(context)).setup().get(), "What is a prime?");
		final ListView questions = (ListView) discussion.findViewById(R.id.questionListView);
		// A single posted question gives this list two rows, and row 0 is that question.
		waitFor(() -> questions.getAdapter().getCount() == 2);
		questions.getAdapter().getView(0, null, questions).findViewById(R.id.giveAnswerLayout).performClick();
		Intent intent = shadowOf(discussion).getNextStartedActivity();
		// The give-answer tap must ask the answer screen to open the keyboard.
		assertTrue(intent.getBooleanExtra("openKeyboard", false));
		return intent;
	}

	/**
	 * Builds a new answer screen from the intent and waits until the list holds exactly rows rows.
	 * Asserting on a smaller count right after setup would race the background load.
	 */
	private AnswerListActivity open(Intent intent, final int rows) throws Exception {
		AnswerListActivity activity = Robolectric.buildActivity(AnswerListActivity.class, intent).setup().get();
		final ListView answers = (ListView) activity.findViewById(R.id.answerListView);
		waitFor(() -> answers.getAdapter().getCount() == rows);
		return activity;
	}

	@Test
	public void postedAnswerIsListedUnderTheQuestion() throws Exception {
		Intent intent = askAndOpenAnswers();
		// Four rows are expected before any answer exists, and posting one raises the count to
		// five.
		AnswerListActivity activity = open(intent, 4);
		((EditText) activity.findViewById(R.id.answerEdt)).setText("A number with two divisors.");
		activity.findViewById(R.id.postAnswerBtn).performClick();
		final ListView answers = (ListView) activity.findViewById(R.id.answerListView);
		waitFor(() -> answers.getAdapter().getCount() == 5);

		// A second user opens the same question, so the answer shown there must have come from the
		// server and not from the first screen's local state.
		login(context, "bob@mail.example", "Bob", 7);
		ListView seen = (ListView) open(intent, 5).findViewById(R.id.answerListView);
		// Row 1 is the answer-count header and row 2 is the first answer. Its text only needs to
		// end with the posted answer, so any prefix the row adds is allowed.
		View header = seen.getAdapter().getView(1, null, seen);
		assertEquals("1 Answer", ((TextView) header.findViewById(R.id.answerCountTxt)).getText().toString());
		View answer = seen.getAdapter().getView(2, null, seen);
		assertTrue(((TextView) answer.findViewById(R.id.answerTxt)).getText().toString()
				.endsWith("A number with two divisors."));
		assertEquals("Ann", ((TextView) answer.findViewById(R.id.answeredByTxt)).getText().toString());
	}

	/**
	 * Notes the server's request count first, then taps follow and confirms the alert. It returns
	 * only once at least one new request has been logged, so later checks see the toggle already
	 * sent.
	 */
	private void toggleFollow(AnswerListActivity activity) throws Exception {
		final int before = backend.server().requests().size();
		activity.findViewById(R.id.followTxt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> backend.server().requests().size() > before);
	}

	/** The server stores the follow while it answers, so a screen opened at once may still show the old state. */
	private void assertReopenedShows(final Intent intent, final String text) throws Exception {
		// Each attempt builds a fresh screen and waits for its four rows. The outer wait repeats
		// this until the follow label matches, which tolerates a server that stores the change
		// only after it replies.
		waitFor(() -> text.equals(((TextView) open(intent, 4).findViewById(R.id.followTxt)).getText().toString()));
	}

	@Test
	public void followAndUnfollowAQuestion() throws Exception {
		Intent intent = askAndOpenAnswers();
		// The asker is expected to follow their own question already, so the label offers to
		// unfollow.
		assertReopenedShows(intent, "Unfollow");

		login(context, "bob@mail.example", "Bob", 7);
		AnswerListActivity activity = open(intent, 4);
		final TextView follow = (TextView) activity.findViewById(R.id.followTxt);
		// the screen first shows the state the question arrived with (the asker's), then the server's for this user
		waitFor(() -> "Follow".equals(follow.getText().toString()));
		toggleFollow(activity);
		// The label flips straight after the confirmed toggle, with no wait. Reopening then checks
		// that the server kept the change.
		assertEquals("Unfollow", follow.getText().toString());
		assertReopenedShows(intent, "Unfollow");

		toggleFollow(activity);
		assertEquals("Follow", follow.getText().toString());
		assertReopenedShows(intent, "Follow");
	}
}
