/*
 * Runs ResultActivity over the sample topic's cards after seen and favourite flags have been set
 * directly in the database. The screen is started with the same extras
 * FlipCardActivityTest.cards("all") uses, retargeted to ResultActivity. It shows seen and
 * favourite counts over the topic's total. Its review button restarts the flip screen in
 * favourites mode only when there is a favourite, and otherwise only shows a toast. The continue
 * button restarts it in "all" mode and closes the result.
 */
package com.zenrono.flashlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenrono.flashlib.R;
import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The result of a topic's cards: seen and favourite counts, review of the favourites, continue. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	private static ResultActivity result() {
		// The flip screen's intent is reused so the project, topic and selection extras match
		// those the flip screen passes on.
		Intent intent = FlipCardActivityTest.cards("all");
		intent.setClass(RuntimeEnvironment.getApplication(), ResultActivity.class);
		// Each call builds a new activity, so counts are read from the database as it stands at
		// that moment.
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	private static String text(ResultActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void countsSeenAndFavouriteCardsAndReviewsTheFavouritesOnly() throws Exception {
		// Imports the three sample cards with all flags cleared; this test class has no setUp of
		// its own.
		FlipCardActivityTest.importSampleCards();
		QuestionManager questions = new QuestionManager(RuntimeEnvironment.getApplication());
		questions.openQuestionDB();
		// The last argument is the card's questionId as stored, not a list index; cards 1 and 2
		// become seen, which gives the "2/3" below.
		questions.markQuestionSeen(9001, 12, 1);
		questions.markQuestionSeen(9001, 12, 2);
		// Favours the second card of the list, so one of three is marked for revision, which gives
		// "1/3".
		questions.markFavourite(questions.getQuestionsByProject(9001, 12).get(1), QUES_FAV.TRUE);

		ResultActivity shown = result();
		assertEquals("2/3", text(shown, R.id.completedQuestionTxt));
		assertEquals("1/3", text(shown, R.id.reviewQuestionTxt));
		// Review starts FlipCardActivity in "favourites" mode with the topic and selection kept.
		shown.findViewById(R.id.reviewBtn).performClick();
		Intent review = shadowOf(shown).getNextStartedActivity();
		assertEquals("favourites", review.getStringExtra("try"));
		assertEquals(12, review.getIntExtra("topicId", 0));
		assertEquals(UserSelection.TEST.getCode(), review.getIntExtra("selection", 0));
		// Started with that intent, the flip screen holds only the one favourite card, so its
		// status reads "1/1".
		FlipCardActivity favourites = Robolectric.buildActivity(FlipCardActivity.class, review).setup().get();
		assertEquals("1/1", ((TextView) favourites.findViewById(R.id.currentFlipCardStatus)).getText().toString());

		ResultActivity again = result();
		again.findViewById(R.id.continueBtn).performClick();
		Intent all = shadowOf(again).getNextStartedActivity();
		assertEquals("all", all.getStringExtra("try"));
		// Continue, unlike review as shown here, also finishes the result screen.
		assertTrue(again.isFinishing());
	}

	@Test
	public void withoutFavouritesReviewOnlySaysSoAndWithoutAProjectTheScreenCloses() throws Exception {
		FlipCardActivityTest.importSampleCards();
		ResultActivity shown = result();
		assertEquals("0/3", text(shown, R.id.completedQuestionTxt));
		shown.findViewById(R.id.reviewBtn).performClick();
		// With no favourite card, review starts nothing and only shows the toast.
		assertNull(shadowOf(shown).getNextStartedActivity());
		assertEquals("No questions marked for revision.", ShadowToast.getTextOfLatestToast());

		// The intent lacks projectId, and create() alone is enough for the activity to finish
		// itself.
		Intent noProject = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("topicId", 12);
		assertTrue(Robolectric.buildActivity(ResultActivity.class, noProject).create().get().isFinishing());
	}
}
