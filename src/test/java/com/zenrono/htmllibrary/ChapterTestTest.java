/*
 * Runs a chapter test from start to finish under Robolectric. Each test signs in through LoginTask
 * against the backend rule's server and reads the course's chapters. It then taps a chapter so
 * MapViewItemOnClickListener downloads and opens it, and follows every screen it starts through
 * the application's queue of started activities. The helpers must run in order: moduleChapters,
 * then download, then reopen or nextScreen, then testIntent, then take and summary, and each one
 * builds real activities from the intent the step before it started. The main looper stays paused,
 * so posted work runs only when idle or waitFor pumps it. Static state such as
 * TestStarterKitActivity.testTO and CommonUtils.applicationRunningFlag outlives a test and is
 * reset before each one.
 */
package com.zenrono.htmllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.gs.view.MulitpleTestViewDialog;
import com.zenrono.reader.receiver.DownloadCompleteActivity;
import com.zenrono.reader.customs.LegacyStorageDownloadRequest;
import com.zenrono.reader.customs.SystemDownloads;
import com.zenrono.stubs.backend.BackendStandInRule;
import com.zenrono.stubs.backend.ReportEndpoints;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A chapter's test as a signed-in user takes it: the sample course's test chapter 9003 (single
 * and multiple choice, a number and a word to fill in; 2/-1, 2/-1, 1 and 1 marks; 5 minutes)
 * comes from the backend stand-in through the chapter list's tap (MapViewItemOnClickListener:
 * download, then BookRenderingActivity and CustomLoadPDFTask), which opens the instructions; then
 * the test, its result with the stored score and its solutions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageDownloadRequest.class)
public class ChapterTestTest {

	/**
	 * Each test gets its own backend server, and backend.server() later reads back what the app
	 * reported to it.
	 */
	@Rule
	public BackendStandInRule backend = new BackendStandInRule();

	/**
	 * Every started activity and every broadcast is recorded on this application, and nextStarted
	 * and the broadcast checks read them from here.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * A bare activity used only as the context the chapter-list tap runs in.
	 */
	private Activity chapterList;
	/**
	 * Set by download and read by tap, so download must run before any tap.
	 */
	private ArrayList<StoreBook> chapters;

	@Before
	public void setUp() {
		// Marked mounted so code that checks the external storage state before downloading or
		// unzipping finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// testTO is static; clearing it stops a test loaded by an earlier test from showing
		// through, and the reopened-result check depends on it starting null.
		TestStarterKitActivity.testTO = null;
		chapterList = Robolectric.buildActivity(Activity.class).setup().get();
		// The chapter list is in front (MapCategoryActivity.onResume).
		CommonUtils.applicationRunningFlag = true;
	}

	/**
	 * Runs every task posted to the paused main looper so far; without it handlers and posted
	 * callbacks never fire.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the condition before each 20 ms sleep, so a condition already true returns at once.
	 * It idles the main looper between checks so that work handed over from background threads can
	 * land, and it gives up with "timed out" after 60 seconds.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	private Intent nextStarted() {
		return shadowOf(context).getNextStartedActivity();
	}

	/** The chapters of one module of the sample course, as the stand-in gives them to a signed-in user. */
	private ArrayList<StoreBook> moduleChapters(int module) throws Exception {
		// execute followed by get blocks until the sign-in task finishes, and its result must be
		// true before anything else runs.
		LoginTask login = new LoginTask("ann@mail.example", "secret", "", context, 1, "", "Ann");
		login.execute();
		assertTrue(login.get());
		idle();
		// Group 5001 is chosen before the course screen is built, and the same id reappears at the
		// end of the shared question link.
		LoginLibUtils.setGroupId(5001, context);
		final PostLoginActivity course = Robolectric.buildActivity(PostLoginActivity.class,
				new Intent(context, PostLoginActivity.class).putExtra("title", "Sample Course")).setup().get();
		// The course screen finishes once it has started the next screen with the course category,
		// so waiting for that guarantees the started intent is in the queue.
		waitFor(() -> course.isFinishing());
		CourseCategory category = nextStarted().getParcelableExtra("courseCategory");
		// module indexes the course's child categories: 0 starts with chapter 9001 and 1 with test
		// chapter 9003, as download asserts.
		return category.getChildCategory().get(module).getProjectsArr();
	}

	/** A tap on the chapter's test in the chapter list (MapCategoryActivity's listener, its views left out). */
	private void tap() {
		// The UI hooks are left empty because only the listener's download and open logic is
		// wanted. The constructor list is empty, while the chapters reach onItemClick with
		// position 0, so every tap targets the module's first chapter under UserSelection.TEST.
		new MapViewItemOnClickListener(new ArrayList<StoreBook>()) {
			@Override
			public void updateLoadingStartUI(int position, ArrayList<StoreBook> listOfBooks) {
			}

			@Override
			public void updateDownloadStartUI(int position, ArrayList<StoreBook> listOfBooks) {
			}

			@Override
			public void updateDownloadCompleteUI(int position, ArrayList<StoreBook> listOfBooks) {
			}

			@Override
			public void setDownloadTxtVisibilty(boolean visible, int position) {
			}
		}.onItemClick(chapterList, 0, false, chapters, false, UserSelection.TEST, false, 0, false);
	}

	/**
	 * The first tap on a module's first chapter downloads it; its test lessons are stored once
	 * unzipped.
	 */
	private void download(int module, final String bookId) throws Exception {
		chapters = moduleChapters(module);
		// Because tap always takes position 0, this guards that the module's first chapter is the
		// expected one.
		assertEquals(bookId, chapters.get(0).getBookID());
		tap();
		// The system finishes the download once the app listens for its end (registered off the UI thread).
		final Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		waitFor(() -> {
			// Completing before a receiver is registered would deliver the completion broadcast to
			// nobody, so completeAll runs only once one listens, and it is retried on each poll.
			if (shadowOf(context).hasReceiverForIntent(done)) {
				SystemDownloads.completeAll(context);
			}
			// The key is the book id, an underscore and the TEST code in "persistedBooks"; for
			// 9003 it is "9003_" followed by that code, and it turns true once the chapter's test
			// content is stored.
			return context.getSharedPreferences("persistedBooks", 0).getBoolean(bookId + "_" + UserSelection.TEST.getCode(),
					false);
		});
		// The chapter's flash cards stored too: the download-complete prompt is asked for.
		waitFor(() -> {
			for (Intent broadcast : shadowOf(context).getBroadcastIntents()) {
				// The action is matched exactly as the app spells it: the package name followed by
				// ".DownladComplete".
				if ((context.getPackageName() + ".DownladComplete").equals(broadcast.getAction())) {
					return true;
				}
			}
			return false;
		});
	}

	/** The test chapter 9003 downloaded, then opened by a second tap: returns the screen it opens. */
	private Intent openTest() throws Exception {
		// Module 1's first chapter is the test chapter 9003.
		download(1, "9003");
		return reopen();
	}

	/** A tap on the downloaded chapter; returns the screen it opens. */
	private Intent reopen() throws Exception {
		tap();
		return nextScreen();
	}

	/** The next screen started, past the download-complete prompt. */
	private Intent nextScreen() throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			// Skips any DownloadCompleteActivity starts in the queue. The loop stops at the first
			// other intent, or at null when the queue is empty, and waitFor retries on null.
			do {
				started[0] = nextStarted();
			} while (started[0] != null
					&& started[0].getComponent().getClassName().equals(DownloadCompleteActivity.class.getName()));
			return started[0] != null;
		});
		return started[0];
	}

	/** The test as the instructions' button starts it. */
	private Intent testIntent() throws Exception {
		return testIntent(openTest());
	}

	private Intent testIntent(Intent instructions) {
		// Builds the instructions screen from the intent the tap started, and its take-test button
		// starts the test, whose intent is returned.
		Robolectric.buildActivity(TestInstructionActivity.class, instructions).setup().get()
				.findViewById(R.id.takeTestBtn).performClick();
		return nextStarted();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A tap on option A, B, ... of the question shown. */
	private static void pick(Activity test, char letter) {
		ViewGroup options = (ViewGroup) test.findViewById(R.id.optionsLayout);
		// letter - 'A' gives the option's child index, so 'A' is 0 and 'C' is 2.
		View option = options.getChildAt(letter - 'A').findViewById(R.id.optionWebViewLayout);
		// The option reacts to touch, not to click, so a down event then an up event at 0,0 make
		// the tap; performClick would not dispatch them.
		option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Takes the test with one answer a question (option letters, or the text of a blank; null
	 * leaves it), submits it and returns the result screen.
	 */
	private TestResultActivity take(Intent testIntent, String... answers) {
		TestStarterKitActivity test = Robolectric.buildActivity(TestStarterKitActivity.class, testIntent).setup().get();
		for (int i = 0; i < answers.length; i++) {
			// A blank question is recognised by the presence of fillInEdt and gets its answer
			// typed in. Otherwise each letter is picked in turn, so "CA" picks C and then A. A
			// null answer still moves on.
			if (answers[i] != null && test.findViewById(R.id.fillInEdt) != null) {
				((EditText) test.findViewById(R.id.fillInEdt)).setText(answers[i]);
			} else if (answers[i] != null) {
				for (char letter : answers[i].toCharArray()) {
					pick(test, letter);
				}
			}
			// The button is also pressed after the last answer, where it is invisible; the loop
			// relies on that being harmless.
			test.findViewById(R.id.nextQuestion).performClick();
		}
		test.findViewById(R.id.submitTestBtn).performClick();
		Intent result = nextStarted();
		assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
		return Robolectric.buildActivity(TestResultActivity.class, result).setup().get();
	}

	/**
	 * Joins the four result texts with single spaces, for example "2/6 Correct: 2 Wrong: 1 Not
	 * attempted: 1".
	 */
	private static String summary(TestResultActivity result) {
		return text(result, R.id.scoreTxt) + " " + text(result, R.id.correctCountTxt) + " "
				+ text(result, R.id.wrongCountTxt) + " " + text(result, R.id.unattemptedCountTxt);
	}

	@Test
	public void instructionsShowTheTestsFiguresAndStartIt() throws Exception {
		Intent intent = openTest();
		assertEquals(TestInstructionActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("9003", intent.getStringExtra("projectId"));
		TestInstructionActivity instructions = Robolectric.buildActivity(TestInstructionActivity.class, intent).setup()
				.get();
		assertEquals("Number quiz", text(instructions, R.id.testNameTxt));
		assertEquals("4 questions", text(instructions, R.id.questionCountTxt));
		assertEquals("5 minutes", text(instructions, R.id.totalTimeTxt));
		// 6 marks is the sum of the four questions' marks: 2 + 2 + 1 + 1.
		assertEquals("6 marks", text(instructions, R.id.totalMarksTxt));
		instructions.findViewById(R.id.takeTestBtn).performClick();
		Intent test = nextStarted();
		assertEquals(TestStarterKitActivity.class.getName(), test.getComponent().getClassName());
		assertEquals("9003", test.getStringExtra("current_open_book_book_id"));
		assertTrue(instructions.isFinishing());
	}

	@Test
	public void theTestIsAnsweredMovedThroughAndSubmitted() throws Exception {
		TestStarterKitActivity test = Robolectric.buildActivity(TestStarterKitActivity.class, testIntent()).setup()
				.get();
		// Taken from the static field the test screen fills, so the answers can be read straight
		// from the question objects.
		TestTO testTO = TestStarterKitActivity.testTO;
		String page = shadowOf((WebView) test.findViewById(R.id.questionTxtWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Which number is odd?"));
		// Not all questions carry the same marks, so each shows its own.
		assertTrue(page.contains("[2 marks, -1]"));
		assertEquals("Q 1/4", text(test, R.id.questionNumberTxt));
		// Picking B and then A leaves only A, stored as index 0: a single-choice pick replaces the
		// one before it.
		pick(test, 'B');
		pick(test, 'A');
		assertEquals("[0]", testTO.getQuestionList().get(0).getUserAnswers().toString());
		// One question attempted, counting its 2 marks.
		assertEquals("Attempted 1/4 (2 marks)", text(test, R.id.attemptedMarksTxt));

		test.findViewById(R.id.nextQuestion).performClick();
		assertEquals("Q 2/4", text(test, R.id.questionNumberTxt));
		// Picks C, B and A, and then B again, which takes B back, leaving [2, 0]: C and A in the
		// order they were picked.
		pick(test, 'C');
		pick(test, 'B');
		pick(test, 'A');
		pick(test, 'B');
		assertEquals("[2, 0]", testTO.getQuestionList().get(1).getUserAnswers().toString());

		test.findViewById(R.id.nextQuestion).performClick();
		((EditText) test.findViewById(R.id.fillInEdt)).setText("2.50");
		test.findViewById(R.id.nextQuestion).performClick();
		((EditText) test.findViewById(R.id.fillInEdt)).setText("x");
		((EditText) test.findViewById(R.id.fillInEdt)).setText("");
		// The blank cleared back to empty counts as not attempted, so three are attempted for 2 +
		// 2 + 1 = 5 marks.
		assertEquals("Attempted 3/4 (5 marks)", text(test, R.id.attemptedMarksTxt));
		// On the last question the next button is hidden.
		assertEquals(View.INVISIBLE, test.findViewById(R.id.nextQuestion).getVisibility());
		test.findViewById(R.id.prevQuestion).performClick();
		assertEquals("2.50", text(test, R.id.fillInEdt));

		test.findViewById(R.id.submitTestBtn).performClick();
		// Submitting sets correctAnswerShown, and picks are ignored after that.
		assertTrue(test.correctAnswerShown);
		assertTrue(test.isFinishing());
		assertEquals(TestResultActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Submitted answers stay as they were.
		test.findViewById(R.id.prevQuestion).performClick();
		pick(test, 'B');
		assertEquals("[2, 0]", testTO.getQuestionList().get(1).getUserAnswers().toString());
	}

	@Test
	public void theResultIsScoredStoredAndAReopenedChapterOpensOnIt() throws Exception {
		// Worked score: Q1's A is right (+2), Q2's lone A is only part of the answer (-1), the
		// blank's 2.50 is right (+1) and Q4 is left, so 2 - 1 + 1 = 2 with 2 correct, 1 wrong and
		// 1 not attempted.
		TestResultActivity result = take(testIntent(), "A", "A", "2.50", null);
		assertEquals("Number quiz", text(result, R.id.testNameTxt));
		assertEquals("2/6 Correct: 2 Wrong: 1 Not attempted: 1", summary(result));
		TestScoreTO query = new TestScoreTO();
		query.setBookId("9003");
		// Topic "0" is the chapter-wide score; a lesson's test stores its score under that
		// lesson's id instead.
		query.setTopicId("0");
		assertEquals(2.0, LoginLibUtils.getLastTestScore(context, query).getUserScore(), 0);

		// A chapter whose score is stored opens on its result rather than on the instructions.
		Intent reopened = reopen();
		assertEquals(TestResultActivity.class.getName(), reopened.getComponent().getClassName());
		// With testTO cleared, the result screen can draw only on the stored score.
		TestStarterKitActivity.testTO = null;
		result = Robolectric.buildActivity(TestResultActivity.class, reopened).setup().get();
		assertEquals("2/6", text(result, R.id.scoreTxt));
		// Only the score is stored, not the counts.
		assertEquals(View.GONE, result.findViewById(R.id.countsLayout).getVisibility());
		result.findViewById(R.id.takeTestAgainBtn).performClick();
		assertEquals(TestInstructionActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void solutionsShowEachAnswerWithTheGridShareAndAReport() throws Exception {
		// Every attempted answer is right, "CA" included, so 3 are correct and none is wrong.
		TestResultActivity result = take(testIntent(), "A", "CA", "2.50", null);
		result.findViewById(R.id.viewSolutionsBtn).performClick();
		Intent intent = nextStarted();
		assertEquals(3, intent.getIntExtra("correctQuestionCount", -1));
		assertEquals(0, intent.getIntExtra("wrongQuestionCount", -1));
		TestExplanationActivity solutions = Robolectric.buildActivity(TestExplanationActivity.class, intent).setup()
				.get();
		idle();
		ViewPager pager = (ViewPager) solutions.findViewById(R.id.questionViewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// Positions are shown with two digits, so the first of four reads "01/04".
		assertEquals("01/04", text(solutions, R.id.currentQuestionStatusTxt));
		assertEquals("YOUR ANS: A", text(solutions, R.id.addToRevisionBtnMainTxt));
		assertEquals("(CORRECT)", text(solutions, R.id.addToRevisionBtnSubTxt));
		assertEquals("3", text(solutions, R.id.attemptedQuestionsCountTxt));
		assertEquals("1", text(solutions, R.id.unattemptedQuestionsCountTxt));
		solutions.findViewById(R.id.nextQuestion).performClick();
		idle();
		assertEquals("YOUR ANS: C,A", text(solutions, R.id.addToRevisionBtnMainTxt));

		// The question grid opens the last question: not attempted.
		assertEquals("Q4", solutions.questionIndexTextViews[3].getText().toString());
		// questionIndexTextViews is zero-based, so index 2 is Q3.
		solutions.questionIndexTextViews[2].performClick();
		idle();
		assertEquals("03/04", text(solutions, R.id.currentQuestionStatusTxt));
		boolean blankShown = false;
		// The pager may hold several pages, so every child is searched for the blank's text. It
		// shows the answer 2.5 beside the typed 2.50, which was scored as correct.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView blank = (TextView) pager.getChildAt(i).findViewById(R.id.fillAnswerTxt);
			blankShown |= blank.getText().toString().equals("Answer: 2.5\nYour answer: 2.50");
		}
		assertTrue(blankShown);
		solutions.questionIndexTextViews[3].performClick();
		idle();
		assertEquals("UNATTEMPTED", text(solutions, R.id.addToRevisionBtnMainTxt));

		solutions.findViewById(R.id.shareQuestionTxtView).performClick();
		Intent share = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT));
		// The link ends with the group id 5001 chosen at sign-in.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://questions.example/web/topic/shareQuestion/3/31/"
				+ LoginLibUtils.md5("331") + "/5001"));

		// The answer button opens the report dialog; radioBtn2 is sent as "Incorrect Answer", as
		// the assertions below check.
		solutions.findViewById(R.id.addToRevisionBtnLayout).performClick();
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		((RadioGroup) report.findViewById(R.id.radioGroup)).check(R.id.radioBtn2);
		report.findViewById(R.id.yesBtn).performClick();
		final ReportEndpoints reports = backend.server().area(ReportEndpoints.class);
		// The report reaches the server off the UI thread, so this waits until exactly one has
		// arrived.
		waitFor(() -> reports.reports().size() == 1);
		assertEquals("3", reports.reports().get(0).get("mcqNum"));
		assertEquals("Incorrect Answer", reports.reports().get(0).get("mcqMsg"));
		assertEquals("9003", reports.reports().get(0).get("mcqBookId"));

		// The daily test's solutions (server images) do not show this chapter test.
		Intent daily = new Intent(intent).putExtra("showImagesFromServer", true);
		// Only create runs, and the activity has already finished itself by the end of it.
		assertTrue(Robolectric.buildActivity(TestExplanationActivity.class, daily).create().get().isFinishing());
	}

	@Test
	public void scoringRules() throws Exception {
		// One intent serves three takes, each building a new test screen. Full marks are 2 + 2 + 1
		// + 1 = 6. The second take scores -1 - 1 + 0 = -2, with Q4 left. In the third, "AA" picks
		// A and takes it back, so nothing is attempted and the score is 0.
		Intent test = testIntent();
		// Picks in any order; a blank as the same number or the same word in another case.
		assertEquals("6/6 Correct: 4 Wrong: 0 Not attempted: 0", summary(take(test, "A", "CA", "2.50", "EVEN")));
		// A wrong pick and a partly right multiple choice cost their negative marks; a wrong
		// blank costs its 0.
		assertEquals("-2/6 Correct: 0 Wrong: 3 Not attempted: 1", summary(take(test, "B", "A", "3", null)));
		// A pick taken back is not attempted; nothing attempted gains or loses nothing.
		assertEquals("0/6 Correct: 0 Wrong: 0 Not attempted: 4", summary(take(test, "AA")));
	}

	@Test
	public void theTestEndsWhenTheTimeIsUp() throws Exception {
		TestStarterKitActivity test = Robolectric.buildActivity(TestStarterKitActivity.class, testIntent()).setup()
				.get();
		pick(test, 'A');
		// 4 min 50 s of the 5 minutes pass. Nothing is submitted yet, and the timer shows 00:09 or
		// 00:10 depending on how its ticks round.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4 * 60 + 50));
		assertNull(nextStarted());
		assertTrue(text(test, R.id.timerTxtView).matches("00:(09|10)"));
		// 11 more seconds pass the 5 minutes and the test submits on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(test.correctAnswerShown);
		Intent result = nextStarted();
		assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
		// Only Q1's right pick counts: 2 marks, 1 correct and 3 not attempted.
		assertEquals("2/6 Correct: 1 Wrong: 0 Not attempted: 3",
				summary(Robolectric.buildActivity(TestResultActivity.class, result).setup().get()));
	}

	/** The lesson chooser of the chapter's test: the lesson list of MulitpleTestViewDialog. */
	private ListView lessonChooser() throws Exception {
		// A chapter whose test has several lessons shows this dialog instead of starting a screen.
		tap();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MulitpleTestViewDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.topicListView);
	}

	@Test
	public void aTestChosenAmongTheChaptersLessonsKeepsItsOwnScore() throws Exception {
		// Module 0's first chapter, 9001, has two test lessons.
		download(0, "9001");
		ListView lessons = lessonChooser();
		assertEquals(2, lessons.getAdapter().getCount());
		// getView builds the row, and clicking it chooses that lesson just as a tap in the list
		// would.
		lessons.getAdapter().getView(0, null, lessons).performClick();
		Intent instructions = nextScreen();
		assertEquals(TestInstructionActivity.class.getName(), instructions.getComponent().getClassName());
		assertEquals("Numbers test", text(Robolectric.buildActivity(TestInstructionActivity.class, instructions).setup()
				.get(), R.id.testNameTxt));
		Intent testIntent = testIntent(instructions);
		TestStarterKitActivity test = Robolectric.buildActivity(TestStarterKitActivity.class, testIntent).setup().get();
		// Every question carries the same marks: none shows them.
		assertTrue(TestStarterKitActivity.testTO.isEqualMarks());
		assertFalse(shadowOf((WebView) test.findViewById(R.id.questionTxtWebView)).getLastLoadDataWithBaseURL().data
				.contains("1 marks"));
		// "B" picks option B and "0" is typed into the second question's blank; both are right,
		// for 2 of 2.
		assertEquals("2/2 Correct: 2 Wrong: 0 Not attempted: 0", summary(take(testIntent, "B", "0")));

		// Stored for this lesson (11), not for the chapter.
		TestScoreTO query = new TestScoreTO();
		query.setBookId("9001");
		query.setTopicId("11");
		assertEquals(2.0, LoginLibUtils.getLastTestScore(context, query).getUserScore(), 0);
		query.setTopicId("0");
		// With no score stored under that key, -10000 comes back.
		assertEquals(-10000.0, LoginLibUtils.getLastTestScore(context, query).getUserScore(), 0);

		lessons = lessonChooser();
		View row = lessons.getAdapter().getView(0, null, lessons);
		// The lesson's row shows the score just stored for it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.lastScoreTxt).getVisibility());
		assertEquals("2/2", ((TextView) row.findViewById(R.id.lastScoreTxt)).getText().toString());
		row.performClick();
		Intent reopened = nextStarted();
		assertEquals(TestResultActivity.class.getName(), reopened.getComponent().getClassName());
		assertEquals("2/2", text(Robolectric.buildActivity(TestResultActivity.class, reopened).setup().get(),
				R.id.scoreTxt));
	}
}
