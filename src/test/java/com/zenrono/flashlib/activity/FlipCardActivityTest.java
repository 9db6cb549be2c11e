/*
 * Drives FlipCardActivity under Robolectric against a question database filled from the sample
 * chapter's flash JSON. setUp imports the cards before each test, so every test starts from three
 * unseen, unfavoured cards of project 9001, topic 12. cards() builds the launching intent, which
 * ResultActivityTest also reuses. Each test acts on views, then idles the main looper so that
 * posted page changes run. It reads the results back through stored(), through card() for the
 * pager's current page, through Robolectric shadows for WebView loads, toasts, dialogs and started
 * activities, and through the rule's server for sent error reports.
 */
package com.zenrono.flashlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.flashlib.R;
import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.parse.PersistFlashDataTask;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.ReportEndpoints;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The sample chapter's three cards (topic 12 of project 9001) studied on the flip card screen. */
@RunWith(RobolectricTestRunner.class)
public class FlipCardActivityTest {

	/**
	 * Gives the test a backend server for the duration of each test; the report test reads the
	 * requests it received through backend.server().
	 */
	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	/**
	 * The chapter folder importSampleCards wrote; the expected WebView base URL is built from it.
	 */
	private File root;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so favourite and seen flags set by one test are rebuilt from the
		// JSON for the next.
		root = importSampleCards();
	}

	/** Imports the sample chapter's cards, in the content encoding, as a chapter load does. */
	public static File importSampleCards() throws Exception {
		// The plain sample JSON is read from the project's stubs folder, relative to the working
		// directory the tests run in.
		Application context = RuntimeEnvironment.getApplication();
		byte[] coded = Files.readAllBytes(new File("stubs/samplecourse/9001/json/flash/json.txt").toPath());
		// Every byte is XORed with 0x40 to produce the encoded form the import expects; applying
		// the same XOR again restores the plain bytes.
		for (int i = 0; i < coded.length; i++) {
			coded[i] ^= 0x40;
		}
		// The chapter is written under the app's files dir as books/9001/json/flash/json.txt, and
		// the chapter's root path is recorded with a "_1.zip" suffix on that folder.
		File root = new File(context.getFilesDir(), "books/9001");
		new File(root, "json/flash").mkdirs();
		Files.write(new File(root, "json/flash/json.txt").toPath(), coded);
		FileUtils.setRootPathOfChapter(context, "9001", root.getPath() + "_1.zip");
		StoreBook book = new StoreBook();
		book.setBookID("9001");
		// The constructor does the import itself; no execute call follows, and the database holds
		// the cards once it returns.
		new PersistFlashDataTask(context, "", "9001", false, true, book, null, UserSelection.TEST, false, false);
		return root;
	}

	public static Intent cards(String tryCase) {
		// The extras name the project (9001), topic (12), title, TEST selection and the "try"
		// mode; "all" shows every card, and ResultActivityTest uses "favourites" for the review.
		return new Intent(RuntimeEnvironment.getApplication(), FlipCardActivity.class).putExtra("try", tryCase)
				.putExtra("projectId", 9001).putExtra("topicId", 12).putExtra("name", "Numbers")
				.putExtra("selection", UserSelection.TEST.getCode());
	}

	private static void idle() {
		// Runs every task queued on the main looper, such as page changes and adapter updates
		// posted by clicks or setCurrentItem.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Question> stored() {
		// Opens a fresh QuestionManager on each call so the assertions see the rows as stored, not
		// as the activity holds them; getQuestionsByProject(9001, 12) returns them with the first
		// card at index 0.
		QuestionManager questions = new QuestionManager(RuntimeEnvironment.getApplication());
		questions.openQuestionDB();
		return questions.getQuestionsByProject(9001, 12);
	}

	/** The card page the pager shows at its current item. */
	private static ViewGroup card(ViewPager pager) {
		// A ViewPager keeps neighbouring pages as children too, so child index does not match page
		// position; each child's layout params give its adapter position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// ViewPager.LayoutParams keeps the position in a field that is not public, so it is
			// read through reflection.
			if ((Integer) ReflectionHelpers.getField(page.getLayoutParams(), "position") == pager.getCurrentItem()) {
				// Each pager child wraps the card layout, so the card is its first child.
				return (ViewGroup) ((ViewGroup) page).getChildAt(0);
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	@Test
	public void cardsArePagedFlippedMarkedSeenAndFavouriteAndEndInTheResult() {
		// setup() takes the activity through create, start and resume, leaving the first card
		// shown.
		ActivityController<FlipCardActivity> controller = Robolectric.buildActivity(FlipCardActivity.class,
				cards("all")).setup();
		FlipCardActivity activity = controller.get();
		// The pager is found by the id 1, which is the id the activity's pager carries.
		ViewPager pager = (ViewPager) activity.findViewById(1);
		TextView status = (TextView) activity.findViewById(R.id.currentFlipCardStatus);
		assertEquals("1/3", status.getText().toString());
		// Three cards give four pages: the fourth is the closing page with the finish link checked
		// below, while the status counts only the cards.
		assertEquals(4, pager.getAdapter().getCount());

		ViewGroup card = card(pager);
		ViewFlipper flipper = (ViewFlipper) card.findViewById(R.id.viewFlipper);
		WebView question = (WebView) flipper.getChildAt(0).findViewById(R.id.questionWebView);
		// The question is given to the WebView as HTML data, so the shadow's last
		// loadDataWithBaseURL call holds both the page and its base URL.
		String page = shadowOf(question).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<b>Is 7 even or odd?</b>") && page.contains("<body>"));
		// The expected URL keeps the double slash that comes from joining the root path with
		// "//9001/12/flashCard/".
		assertEquals("file://" + root.getPath() + "//9001/12/flashCard/",
				shadowOf(question).getLastLoadDataWithBaseURL().baseUrl);

		// A tap turns the card to its answer and shows the revision box in place of the seek bar.
		card.performClick();
		// Child 1 of the ViewFlipper is the answer side; child 0 is the question.
		assertEquals(1, flipper.getDisplayedChild());
		WebView answer = (WebView) flipper.getChildAt(1).findViewById(R.id.answerWebview);
		assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("<b>Odd</b>"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.addToRevBtnLayout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tapToFlipTxt).getVisibility());
		// Each click on the revision box toggles the first card's favourite flag in the database:
		// the first sets TRUE and the second sets FALSE.
		activity.findViewById(R.id.addToRevBtnLayout).performClick();
		assertEquals(QUES_FAV.TRUE, stored().get(0).getQuestionFavorite());
		activity.findViewById(R.id.addToRevBtnLayout).performClick();
		assertEquals(QUES_FAV.FALSE, stored().get(0).getQuestionFavorite());
		activity.findViewById(R.id.addToRevBtnLayout).performClick();

		// Paging marks each card shown as seen; the third card has template 2 (no heading).
		activity.findViewById(R.id.flipCardRightArrow).performClick();
		// The arrow's page change runs on the main looper, so the status reads "2/3" only after
		// idling.
		idle();
		assertEquals("2/3", status.getText().toString());
		pager.setCurrentItem(2);
		idle();
		// Showing the second and third card sets their seen flag to 1 in the database.
		assertEquals(1, stored().get(1).getIsQuestionSeen());
		assertEquals(1, stored().get(2).getIsQuestionSeen());
		WebView third = (WebView) card(pager).findViewById(R.id.questionWebView);
		assertTrue(shadowOf(third).getLastLoadDataWithBaseURL().data.contains("The smallest whole number"));
		// The template-2 card's layout has no heading view, so the lookup returns null.
		assertTrue(card(pager).findViewById(R.id.questionHeadingText) == null);

		// The closing page offers finish, which opens the result with the same chapter.
		pager.setCurrentItem(3);
		idle();
		// The finish link is visible only on the page after the last card, at index 3.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.finishTxt).getVisibility());
		activity.findViewById(R.id.finishTxt).performClick();
		// getNextStartedActivity returns and consumes the last intent the activity started;
		// finishing both opens ResultActivity with the chapter's extras and closes the flip
		// screen.
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(12, result.getIntExtra("topicId", 0));
		assertEquals(UserSelection.TEST.getCode(), result.getIntExtra("selection", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aCardIsReportedWithItsReasonAndTheScreenReopensAtTheCardLeft() throws Exception {
		// A logged-in user is stored first; the report sent below is made for that user.
		UserLoginData user = new UserLoginData();
		user.setUserName("learner@example.org");
		LoginTask.setBookStoreUserLoginData(user, RuntimeEnvironment.getApplication());
		ActivityController<FlipCardActivity> controller = Robolectric.buildActivity(FlipCardActivity.class,
				cards("all")).setup();
		FlipCardActivity activity = controller.get();
		((ViewPager) activity.findViewById(1)).setCurrentItem(1);
		idle();
		// Opens the report dialog for the card now shown, which is the second card.
		activity.findViewById(R.id.reportErrorTxt).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// Pressing yes with no reason chosen keeps the dialog open and only shows a toast.
		popup.findViewById(R.id.yesBtn).performClick();
		assertEquals("Please select one reason.", ShadowToast.getTextOfLatestToast());
		((RadioButton) popup.findViewById(R.id.radioBtn1)).setChecked(true);
		((EditText) popup.findViewById(R.id.optionalMsgEdt)).setText("four is even");
		popup.findViewById(R.id.yesBtn).performClick();
		assertFalse(popup.isShowing());
		// The report is sent off the main thread, so the loop polls the server's list for up to 10
		// seconds in 20 ms steps; if nothing arrives, get(0) below fails the test.
		ReportEndpoints reports = backend.server().area(ReportEndpoints.class);
		for (long end = System.currentTimeMillis() + 10000; reports.reports().isEmpty()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		Map<String, String> report = reports.reports().get(0);
		assertEquals("FLASH", report.get("reportType"));
		// The card at pager index 1 is reported as flashNum "2", a 1-based number.
		assertEquals("2", report.get("flashNum"));
		// flashType joins the chosen reason's label with the typed message after ", User Message:
		// ".
		assertEquals("Wrong answer, User Message: four is even", report.get("flashType"));
		assertEquals("12", report.get("flashTypeId"));
		assertEquals("9001", report.get("flashProjectId"));

		// The first activity is destroyed before a new one is built with the same intent; the new
		// one reopens at index 1, the card the first was on, so that position outlives the
		// activity.
		controller.pause().stop().destroy();
		FlipCardActivity reopened = Robolectric.buildActivity(FlipCardActivity.class, cards("all")).setup().get();
		assertEquals(1, ((ViewPager) reopened.findViewById(1)).getCurrentItem());
		assertEquals("2/3", ((TextView) reopened.findViewById(R.id.currentFlipCardStatus)).getText().toString());
	}

	/** The seek bar moved by the user pages through the cards; the left arrow stays on the first card. */
	@Test
	public void theSeekBarPagesAndTheLeftArrowStopsAtTheFirstCard() {
		// A new activity starts on the first card, at index 0.
		FlipCardActivity activity = Robolectric.buildActivity(FlipCardActivity.class, cards("all")).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(1);
		// The left arrow on the first card leaves the pager at index 0 rather than wrapping.
		activity.findViewById(R.id.flipCardLeftArrow).performClick();
		assertEquals(0, pager.getCurrentItem());
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.flipCardSeekBar);
		// The listener is called directly with fromUser true, as a user's drag would call it; a
		// progress of 50 moves the pager to index 1, the second of three cards.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", ((TextView) activity.findViewById(R.id.currentFlipCardStatus)).getText().toString());
	}
}
