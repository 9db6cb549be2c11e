/*
 * Builds the flash-topic chooser by hand rather than through a chapter load. The test imports the
 * sample cards, stores topic 12 under project 9001, and passes the stored topics to
 * MultipleFlashViewAdapter along with a dialog that is showing. Clicking the first row must close
 * the dialog and start FlipCardActivity for topic 12, which then counts the imported cards.
 */
package com.zenrono.reader.gs.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.activity.FlipCardActivityTest;
import com.zenrono.flashlib.data.FlashTopic;
import com.zenrono.flashlib.database.FlashTopicManager;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A project's flash topics, as FlashTopicDAO keeps them, listed in a dialog whose rows open a topic's cards. */
@RunWith(RobolectricTestRunner.class)
public class MultipleFlashViewAdapterTest {

	@Test
	public void aStoredTopicsRowOpensThatTopicsCards() throws Exception {
		// Imports three sample cards that the card screen later counts under topic 12, so it has
		// cards to show.
		FlipCardActivityTest.importSampleCards();
		FlashTopicManager topics = new FlashTopicManager(RuntimeEnvironment.getApplication());
		topics.openQuestionDB();
		FlashTopic topic = new FlashTopic();
		topic.setProjectId("9001");
		topic.setTopicId("12");
		topic.setTopicName("Numbers cards");
		// FlashTopic holds its project and topic ids as strings, while getAllTopics is queried
		// with the int 9001 and the intent carries 12 as an int.
		topics.insert(topic);
		StoreBook book = new StoreBook();
		book.setProjectID("9001");
		book.setName("Numbers");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = new Dialog(activity);
		MultipleFlashViewAdapter adapter = new MultipleFlashViewAdapter(activity, topics.getAllTopics(9001), dialog,
				book, UserSelection.TEST);
		// The dialog is shown before the click, so that isShowing being false afterwards proves
		// the row closed it.
		dialog.show();

		// With a null parent the adapter builds the row without a ListView.
		View row = adapter.getView(0, null, null);
		assertEquals("Numbers cards", ((TextView) row.findViewById(R.id.chapterNameTxt)).getText().toString());
		row.performClick();
		assertFalse(dialog.isShowing());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(12, opened.getIntExtra("topicId", 0));
		FlipCardActivity cards = Robolectric.buildActivity(FlipCardActivity.class, opened).setup().get();
		assertEquals("1/3", ((TextView) cards.findViewById(R.id.currentFlipCardStatus)).getText().toString());
	}
}
