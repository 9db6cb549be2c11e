/*
 * Drives the challenge flow end to end under Robolectric with the backend rule: Al challenges a
 * phone contact, Bo accepts and plays, and the finished challenge's scores are read back through
 * GetCompletedChallenges. The helpers chain together. play answers a ChallengeActivity's loaded
 * questions in place and finishes it. result then opens the ChallengeResultActivity that the
 * finished challenge started. Two shorter tests check that a challenge screen closes when it is
 * quit early or started without its challenge.
 */
package com.zenrono.android.starterkit.activity;

import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.idle;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.signIn;
import static com.zenrono.android.starterkit.activity.StarterKitTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.task.GetCompletedChallenges;
import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.points.Contact;
import com.zenrono.points.ContactUtils;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChallengeHomeActivityTest {

	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	/**
	 * The Robolectric application that signIn and the tests' intents use.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	/** The phone's e-mail contacts: Bo, who uses the app, and Cy, who does not. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Returning true reports the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection, selection and sort and answers every query with the same
		 * two rows, so any contacts lookup sees Bo and Cy, both with no photo.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Email.DATA, Email.DISPLAY_NAME, Email.PHOTO_THUMBNAIL_URI });
			cursor.addRow(new Object[] { "bo@mail.example", "Bo", null });
			cursor.addRow(new Object[] { "cy@mail.example", "Cy", null });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Plays the rounds as ChallengeActivity records them: right on the first `right` questions. */
	private static ChallengeActivity play(Intent intent, int right) throws Exception {
		// setup() creates, starts and resumes the activity before the wait below polls for its
		// five questions.
		final ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class, intent).setup().get();
		waitFor(() -> activity.questionCount == 5);
		// A current tester of 1 is taken as the receiver's turn; any other value records the
		// answers as the challenger's.
		boolean receiver = activity.challengeTO.getCurrentTester() == 1;
		for (int i = 0; i < activity.questionList.size(); i++) {
			ChallengeQuestionTO question = activity.questionList.get(i);
			// A wrong pick is the option after the correct one, wrapping round: with four options
			// and correct answer 3 it picks 0. It differs from the correct answer whenever there
			// are at least two options.
			int pick = i < right ? question.getCorrectAnswer() : (question.getCorrectAnswer() + 1) % question.getOptions().size();
			if (receiver) {
				question.setReceiverAnswer(pick);
				question.setReceiverAnsweredCorrectly(i < right);
			} else {
				question.setChallengerAnswer(pick);
				question.setChallengerAnsweredCorrectly(i < right);
			}
		}
		// The answers are written straight onto the question objects rather than through the
		// views, so finishTest works on what was set above.
		activity.finishTest();
		// The wait ends once the activity is finishing, so the result screen's intent is there for
		// result to read.
		waitFor(() -> activity.isFinishing());
		return activity;
	}

	private static ChallengeResultActivity result(ChallengeActivity played) throws Exception {
		// Takes the intent the finished challenge started and fails unless it targets
		// ChallengeResultActivity, then builds that screen from it.
		Intent intent = shadowOf(played).getNextStartedActivity();
		assertEquals(ChallengeResultActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChallengeResultActivity.class, intent).setup().get();
	}

	@Test
	public void aFriendIsChallengedAcceptsAndTheBetterScoreWins() throws Exception {
		signIn(context, "bo@mail.example", "Bo", 1);
		signIn(context, "al@mail.example", "Al", 1);
		// Empties the static contact list so contacts held from an earlier test don't carry over,
		// leaving the provider registered next as the source.
		ContactUtils.allContacts = new ArrayList<Contact>();
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

		final ChallengeHomeActivity home = Robolectric.buildActivity(ChallengeHomeActivity.class).setup().get();
		final ViewGroup contacts = (ViewGroup) home.findViewById(R.id.contactsList);
		// The wait ends only at three rows, and the first of them must be Bo.
		waitFor(() -> contacts.getChildCount() == 3);
		assertEquals("Bo", ((TextView) contacts.getChildAt(0).findViewById(R.id.challengerNameTxt)).getText().toString());
		contacts.getChildAt(0).performClick();
		// The click starts the challenge screen later, so the test polls until an activity has
		// been started.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// Al answers 3 of the 5 questions right.
		ChallengeResultActivity alResult = result(play(shadowOf(home).getNextStartedActivity(), 3));
		final TextView alWins = (TextView) alResult.findViewById(R.id.youScoreTxt);
		waitFor(() -> "0".equals(alWins.getText().toString()));

		// Bo signs in again, and the second home screen is built for him.
		signIn(context, "bo@mail.example", "Bo", 0);
		final ChallengeHomeActivity boHome = Robolectric.buildActivity(ChallengeHomeActivity.class).setup().get();
		final ViewGroup open = (ViewGroup) boHome.findViewById(R.id.challengesList);
		// Bo's open challenges hold just Al's challenge, shown with an ACCEPT button.
		waitFor(() -> open.getChildCount() == 1);
		assertEquals("ACCEPT", ((TextView) open.getChildAt(0).findViewById(R.id.challengeBtn)).getText().toString());
		open.getChildAt(0).performClick();
		// Bo answers all 5 right and beats Al's 3.
		ChallengeResultActivity boResult = result(play(shadowOf(boHome).getNextStartedActivity(), 5));
		assertEquals("YOU WON!", ((TextView) boResult.findViewById(R.id.theirTurnTxtView)).getText().toString());
		final TextView boWins = (TextView) boResult.findViewById(R.id.youScoreTxt);
		waitFor(() -> "1".equals(boWins.getText().toString()));

		// The task's callback fills this list, so the test polls its size instead of reading a
		// return value.
		final List<List<ChallengeTO>> done = new ArrayList<List<ChallengeTO>>();
		new GetCompletedChallenges("5001", boHome, new GetCompletedChallenges.GetCompletedChallengesListener() {
			public void onSuccess(List<ChallengeTO> challengeList) {
				done.add(challengeList);
			}

			public void onFailure() {
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		waitFor(() -> !done.isEmpty());
		// Here each right answer is worth ten: Al's 3 of 5 gives 30 as challenger, and Bo's 5 of 5
		// gives 50 as receiver.
		assertEquals(30, done.get(0).get(0).getChallengerScore());
		assertEquals(50, done.get(0).get(0).getReceiverScore());
	}

	/** A challenge opened from a push and quit before its questions come is closed. */
	@Test
	public void quittingBeforeTheQuestionsComeClosesTheChallenge() throws Exception {
		signIn(context, "al@mail.example", "Al", 1);
		// The challenge is opened from a push whose JSON is an empty object, and it is only
		// created, so back is pressed before any questions arrive.
		Intent push = new Intent(context, ChallengeActivity.class).putExtra("pushNotificationJson", "{}");
		ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, push).create().get();
		challenge.onBackPressed();
		// Back shows a confirmation dialog, and its positive button confirms quitting.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(challenge.isFinishing());
	}

	/** A challenge screen started without its challenge closes instead of crashing. */
	@Test
	public void aChallengeScreenWithoutItsChallengeCloses() {
		// The intent has no extras, so the screen has no challenge and must finish during setup.
		StarterKitChallengeActivity screen = Robolectric.buildActivity(StarterKitChallengeActivity.class,
				new Intent(context, StarterKitChallengeActivity.class)).setup().get();
		assertTrue(screen.isFinishing());
	}
}
