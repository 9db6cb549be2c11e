package com.zenrono.htmllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestQuestionTO.QUESTION_STATUS;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A chapter's test as CustomLoadPDFTask opens it (its extras, the chapter unzipped on disk, the
 * test lesson's topic read from the topic store through the commonHandler): instructions, test,
 * result with the stored score, solutions; the scoring rules and the time-out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterTestTest {

	/** A single-choice, a multiple-choice and two fill-in questions of 2 marks, -1 for a wrong pick. */
	static final String TEST_JSON = "{\"testId\":41,\"totalTime\":1,\"totalMarks\":8,\"totQues\":4,\"questions\":["
			+ "{\"questionText\":\"Which number is odd?\",\"positiveMarks\":\"2\",\"negativeMarks\":\"1\",\"type\":\"SC\","
			+ "\"solution\":\"5 leaves one over.\",\"options\":[{\"option\":\"5\",\"isAnswer\":\"yes\"},{\"option\":\"8\",\"isAnswer\":\"no\"}]},"
			+ "{\"questionText\":\"Which are even?\",\"positiveMarks\":\"2\",\"negativeMarks\":\"1\",\"type\":\"MC\",\"options\":["
			+ "{\"option\":\"2\",\"isAnswer\":\"yes\"},{\"option\":\"3\",\"isAnswer\":\"no\"},{\"option\":\"4\",\"isAnswer\":\"yes\"}]},"
			+ "{\"questionText\":\"Half of five?\",\"positiveMarks\":\"2\",\"negativeMarks\":\"0\",\"type\":\"Fill\",\"matchStr\":\"2.5\"},"
			+ "{\"questionText\":\"The cell's power house?\",\"positiveMarks\":\"2\",\"negativeMarks\":\"0\",\"type\":\"Fill\","
			+ "\"matchStr\":\"Mitochondria\"}]}";

	private final Application context = RuntimeEnvironment.getApplication();
	private File root;

	@Before
	public void setUp() {
		root = new File(context.getFilesDir(), "books/88");
		new File(root, "json").mkdirs();
		FileUtils.setRootPathOfChapter(context, "88", root.getPath() + "_1.zip");
		TestStarterKitActivity.testTO = null;
	}

	/** The topic store's part (BookRenderingActivity.getTopicFromDatabase): the lesson's test JSON. */
	private static CommonHandler handler() {
		return (CommonHandler) Proxy.newProxyInstance(ChapterTestTest.class.getClassLoader(),
				new Class<?>[] { CommonHandler.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getTopicFromDatabase")) {
							((GSTopic) args[0]).setTopicContent(TEST_JSON);
						}
						return null;
					}
				});
	}

	/** CustomLoadPDFTask's extras for a chapter whose first lesson is its test. */
	private Intent testIntent(Class<?> screen) {
		GSLesson lesson = new GSLesson();
		lesson.setLessonId(401);
		lesson.setLessonTitle("Numbers test");
		lesson.setChapterId("p88");
		lesson.setActionType(OpenAction.OPEN_TEST);
		GSTopic topic = new GSTopic();
		topic.setTopicId("0");
		topic.setLessonId("401");
		topic.setChapterId("p88");
		topic.setContentType(UserSelection.TEST);
		lesson.setTopicArray(new ArrayList<GSTopic>(Arrays.asList(topic)));
		GSBookContent content = new GSBookContent();
		content.setLessonList(new ArrayList<GSLesson>(Arrays.asList(lesson)));
		return new Intent(context, screen).putExtra("bookContent", content).putExtra("current_open_book_book_id", "88")
				.putExtra("selection", UserSelection.TEST.getCode()).putExtra("commonHandler", (Serializable) handler())
				.putExtra("userId", "9").putExtra("projectId", "p88");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		return shadowOf(context).getNextStartedActivity();
	}

	private static void tap(View option) {
		option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static View option(TestStarterKitActivity activity, int index) {
		ViewGroup options = (ViewGroup) activity.findViewById(R.id.optionsLayout);
		return options.getChildAt(index).findViewById(R.id.optionWebViewLayout);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void instructionsShowTheFiguresAndStartTheTest() {
		TestInstructionActivity activity = Robolectric.buildActivity(TestInstructionActivity.class,
				testIntent(TestInstructionActivity.class)).setup().get();
		assertEquals("Numbers test", text(activity, R.id.testNameTxt));
		assertEquals("4 questions", text(activity, R.id.questionCountTxt));
		assertEquals("1 minutes", text(activity, R.id.totalTimeTxt));
		assertEquals("8 marks", text(activity, R.id.totalMarksTxt));
		activity.findViewById(R.id.takeTestBtn).performClick();
		Intent started = nextStarted();
		assertEquals(TestStarterKitActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("88", started.getStringExtra("current_open_book_book_id"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theTestIsTakenScoredStoredAndItsSolutionsShown() {
		TestStarterKitActivity test = Robolectric.buildActivity(TestStarterKitActivity.class,
				testIntent(TestStarterKitActivity.class)).setup().get();
		TestTO testTO = TestStarterKitActivity.testTO;
		assertEquals(4, testTO.getQuestionList().size());
		assertTrue(testTO.isEqualMarks());
		assertTrue(shadowOf((android.webkit.WebView) test.findViewById(R.id.questionTxtWebView)).getLastLoadDataWithBaseURL().data
				.contains("Which number is odd?"));
		tap(option(test, 1));
		tap(option(test, 0));
		assertEquals(Arrays.asList("0"), testTO.getQuestionList().get(0).getUserAnswers());
		assertEquals("Attempted 1/4 (2 marks)", text(test, R.id.attemptedMarksTxt));
		test.findViewById(R.id.nextQuestion).performClick();
		assertEquals("Q 2/4", text(test, R.id.questionNumberTxt));
		tap(option(test, 2));
		tap(option(test, 0));
		test.findViewById(R.id.nextQuestion).performClick();
		((EditText) test.findViewById(R.id.fillInEdt)).setText("2.50");
		test.findViewById(R.id.nextQuestion).performClick();
		((EditText) test.findViewById(R.id.fillInEdt)).setText("Golgi");
		assertEquals("Attempted 4/4 (8 marks)", text(test, R.id.attemptedMarksTxt));
		test.findViewById(R.id.submitTestBtn).performClick();
		assertTrue(test.correctAnswerShown);
		assertTrue(test.isFinishing());
		Intent toResult = nextStarted();
		assertEquals(TestResultActivity.class.getName(), toResult.getComponent().getClassName());

		TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, toResult).setup().get();
		assertEquals("6/8", text(result, R.id.scoreTxt));
		assertEquals("Correct: 3", text(result, R.id.correctCountTxt));
		assertEquals("Wrong: 1", text(result, R.id.wrongCountTxt));
		TestScoreTO query = new TestScoreTO();
		query.setBookId("88");
		query.setTopicId("0");
		assertEquals(6.0, LoginLibUtils.getLastTestScore(context, query).getUserScore(), 0);
		result.findViewById(R.id.viewSolutionsBtn).performClick();
		Intent toSolutions = nextStarted();
		assertEquals(3, toSolutions.getIntExtra("correctQuestionCount", -1));

		TestExplanationActivity solutions = Robolectric.buildActivity(TestExplanationActivity.class, toSolutions).setup().get();
		idle();
		ViewPager pager = (ViewPager) solutions.findViewById(R.id.questionViewPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("01/04", text(solutions, R.id.currentQuestionStatusTxt));
		assertEquals("YOUR ANS: A", text(solutions, R.id.addToRevisionBtnMainTxt));
		solutions.findViewById(R.id.nextQuestion).performClick();
		idle();
		assertEquals("YOUR ANS: C,A", text(solutions, R.id.addToRevisionBtnMainTxt));
		assertEquals("3", text(solutions, R.id.attemptedQuestionsCountTxt));
		assertEquals("Q4", solutions.questionIndexTextViews[3].getText().toString());
		solutions.findViewById(R.id.shareQuestionTxtView).performClick();
		Intent share = nextStarted();
		assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT).toString().length() > 0);
	}

	/** A stored score sends a reopened chapter to the result: the score, no counts. */
	@Test
	public void aReopenedChapterShowsTheStoredScore() {
		LoginLibUtils.putUserScore(context, "88", 5, UserSelection.TEST);
		TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class,
				testIntent(TestResultActivity.class)).setup().get();
		assertEquals("5/8", text(result, R.id.scoreTxt));
		assertEquals(View.GONE, result.findViewById(R.id.countsLayout).getVisibility());
		assertEquals(4, TestStarterKitActivity.testTO.getQuestionList().size());
	}

	private String score(String... picks) {
		TestTO testTO = TestStarterKitActivity.loadTest(context, testIntent(TestResultActivity.class));
		for (int i = 0; i < picks.length; i++) {
			TestQuestionTO question = testTO.getQuestionList().get(i);
			if (picks[i] == null) {
				continue;
			}
			question.setStatus(QUESTION_STATUS.ATT);
			if (question.getType() == TestQuestionTO.QUESTION_TYPE.FILL) {
				question.setUserAnswerForFill(picks[i]);
			} else {
				question.setUserAnswers(new ArrayList<String>(Arrays.asList(picks[i].split(","))));
			}
		}
		testTO.setTestStatus(TestTO.TEST_STATUS.ATT);
		TestStarterKitActivity.testTO = testTO;
		TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class,
				testIntent(TestResultActivity.class)).setup().get();
		return text(result, R.id.scoreTxt) + " " + text(result, R.id.correctCountTxt) + " "
				+ text(result, R.id.wrongCountTxt) + " " + text(result, R.id.unattemptedCountTxt);
	}

	@Test
	public void scoringRules() {
		// Picks in any order, a fill-in as the same number or the same text in another case.
		assertEquals("8/8 Correct: 4 Wrong: 0 Not attempted: 0", score("0", "2,0", "2.50", "MITOCHONDRIA"));
		// Wrong picks cost their negative marks, a partial multiple choice is wrong, a wrong
		// fill-in costs nothing here.
		assertEquals("-2/8 Correct: 0 Wrong: 3 Not attempted: 1", score("1", "0", null, "Golgi"));
		// Nothing attempted: nothing gained or lost.
		assertEquals("0/8 Correct: 0 Wrong: 0 Not attempted: 4", score());
	}

	@Test
	public void theTestEndsWhenTheTimeIsUp() {
		TestStarterKitActivity test = Robolectric.buildActivity(TestStarterKitActivity.class,
				testIntent(TestStarterKitActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(nextStarted());
		assertTrue(text(test, R.id.timerTxtView).matches("00:(29|30)"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(test.correctAnswerShown);
		assertEquals(TestResultActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(TestStarterKitActivity.testTO.getQuestionList().isEmpty());
	}
}
