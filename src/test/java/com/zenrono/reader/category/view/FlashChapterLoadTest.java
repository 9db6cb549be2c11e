package com.zenrono.reader.category.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.activity.ResultActivity;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.gs.view.MulitpleTestViewDialog;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.stubs.backend.BackendStandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Chapter 9001 of the sample course, fetched from the backend stand-in and opened for its tests:
 * its flash cards are imported on the load, and the lesson chooser opens the cards of its flash lesson.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZenroNoApplication.class)
public class FlashChapterLoadTest {

	/**
	 * Serves the chapter download that setUp fetches by URL.
	 */
	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	private final ZenroNoApplication context = (ZenroNoApplication) RuntimeEnvironment.getApplication();
	private final StoreBook book = new StoreBook();
	/**
	 * A fresh host activity built in setUp; loadBook and the row clicks start their screens from
	 * it, so the started intents are read from its shadow.
	 */
	private Activity activity;

	/** Opens the chapter's tests and waits for the lesson chooser. */
	private MulitpleTestViewDialog load() throws Exception {
		open();
		// The budget is 20 seconds; each turn sleeps 20 ms so the load can progress, then idles
		// the main looper so that posted UI work, such as showing the dialog, actually runs.
		long end = System.currentTimeMillis() + 20000;
		// Both checks are needed: a chooser left over from an earlier load has the right type too,
		// so only isShowing tells a newly shown one apart once the old one has closed.
		while (!(ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog)
				|| !ShadowDialog.getLatestDialog().isShowing()) {
			// The assertion fails with this message once the deadline has passed.
			assertTrue("chapter not loaded", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (MulitpleTestViewDialog) ShadowDialog.getLatestDialog();
	}

	/** Opens the chapter's tests from the chapter list, as BookRenderingActivity.loadBook does. */
	private void open() {
		ArrayList<StoreBook> chapters = new ArrayList<StoreBook>();
		chapters.add(book);
		// The list holds a single chapter and position 0 selects it; UserSelection.TEST is the
		// selection the chapter is opened under.
		new BookRenderingActivity(activity).loadBook(chapters, 0, activity, false, false, UserSelection.TEST, false, 0);
	}

	private static View row(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.topicListView);
		// With no convertView the adapter builds a new row view for the position on each call.
		return list.getAdapter().getView(position, null, list);
	}

	/** Chapter 9001 fetched from the stand-in, as the course's metadata describes it for its tests. */
	@Before
	public void setUp() throws Exception {
		UserLoginData user = new UserLoginData();
		user.setUserName("learner@example.org");
		user.setUserId("9");
		LoginTask.setBookStoreUserLoginData(user, context);
		// External storage must report mounted before the zip is written under it and before the
		// load looks for it there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Where the chapter download leaves it.
		File zip = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + context.getPackageName() + "/9001.zip");
		// Creates the Android/data/<package> folders that Files.copy needs; REPLACE_EXISTING lets
		// the copy overwrite a zip already there.
		zip.getParentFile().mkdirs();
		try (InputStream in = new URL("http://courses.example/project/project/downloadEncryptHTMLBook/9001/version-1")
				.openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Records the zip path under chapter id 9001, the same id the book carries below, so the
		// load can find the file.
		FileUtils.setRootPathOfChapter(context, "9001", zip.getPath());
		book.setBookID("9001");
		book.setProjectID("9001");
		book.setParentGroupId("5101");
		book.setName("Numbers");
		book.setVersion("1");
		book.setProjectPDF("numbers.pdf");
		book.setUserID("9");
		// Multiple tests together with OPEN_TEST make the load show the lesson chooser; the second
		// test changes both so the cards open directly.
		book.setContainMultipleTest(true);
		book.setTestAction(StoreBook.OpenAction.OPEN_TEST);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void chapterCardsAreImportedOnLoadAndTheFlashLessonOpensItsTopicsCards() throws Exception {
		MulitpleTestViewDialog chooser = load();
		QuestionManager questions = new QuestionManager(context);
		questions.openQuestionDB();
		// Three cards were imported for project 9001 and topic 12, the same topic id the chooser
		// row later sends.
		assertEquals(3, questions.getQuestionsCountByProject(9001, 12).intValue());
		// getRootPathOfChapterWithoutZip turns the recorded zip path into the chapter's folder,
		// and the flash json is checked to be absent there after the import.
		assertFalse(new File(FileUtils.getRootPathOfChapterWithoutZip(FileUtils.getRootPathOfChapter(context, "9001")),
				"json/flash/json.txt").exists());
		// In this chapter's chooser, position 1 holds the flash lesson.
		View cards = row(chooser, 1);
		assertEquals("Numbers cards", ((TextView) cards.findViewById(R.id.chapterNameTxt)).getText().toString());
		cards.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlipCardActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(12, opened.getIntExtra("topicId", 0));
		FlipCardActivity flip = Robolectric.buildActivity(FlipCardActivity.class, opened).setup().get();
		// 1/3 means the first of the topic's three cards.
		assertEquals("1/3", ((TextView) flip.findViewById(R.id.currentFlipCardStatus)).getText().toString());

		// Once a card is seen, the row shows the count and opens the result instead.
		flip.findViewById(R.id.flipCardRightArrow).performClick();
		// load() calls open again and waits for a chooser that is showing; the row is built again
		// from the stored progress.
		cards = row(load(), 1);
		// After one right-arrow press the row shows one seen card out of three.
		assertEquals("1/3", ((TextView) cards.findViewById(R.id.lastScoreTxt)).getText().toString());
		cards.performClick();
		assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
	}

	/** A chapter whose test is its flash cards opens the chapter's cards at once, without the chooser. */
	@Test
	public void aFlashCardChapterOpensItsCardsStraightAway() throws Exception {
		// With no multiple tests and OPEN_FLASH_CARD, the load skips the chooser, so the test
		// polls for a started intent instead of a dialog.
		book.setContainMultipleTest(false);
		book.setTestAction(StoreBook.OpenAction.OPEN_FLASH_CARD);
		open();
		Intent opened = null;
		// The budget is again 20 seconds; if it runs out, opened stays null and the next line
		// throws NullPointerException instead of failing an assertion.
		for (long end = System.currentTimeMillis() + 20000; opened == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			opened = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals(FlipCardActivity.class.getName(), opened.getComponent().getClassName());
		// This direct path sends projectId, try and selection, where the chooser row sends a
		// topicId.
		assertEquals("all", opened.getStringExtra("try"));
		assertEquals(9001, opened.getIntExtra("projectId", 0));
		assertEquals(UserSelection.TEST.getCode(), opened.getIntExtra("selection", -1));
	}
}
