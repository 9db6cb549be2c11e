/*
 * Runs a timed test one question at a time. loadTest fetches it in the background, and
 * onTestLoaded builds the progress squares and the first question and starts the clock. The
 * navigation buttons, the progress squares and the delayed step after each answer all go through
 * showQuestion. The test lives in the static testTO so later screens can read it. The handler
 * shared with the parent carries the pending one-second auto-advance, which every manual jump and
 * submit clears first. setCommonView must have run before a test arrives, because setOptionsLayout
 * and the timer use the views it looks up.
 */
package com.zenrono.android.starterkit.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.adapter.DailyTestQuestionAdapter;
import com.zenrono.android.starterkit.util.DailyTestParserUtil;
import com.zenrono.android.starterkit.util.StarterKitConstants;
import com.zenrono.htmllibrary.to.TestQuestionTO;
import com.zenrono.htmllibrary.to.TestTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.sound.SoundAssets;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timed test loop behind DailyTestActivity: loads the test (by default today's test of the
 * group, tad/getTodaysTestDetails), shows one question at a time through DailyTestQuestionAdapter,
 * shows the right answer after each pick, and ends on submit, quit or time-out. A subclass that
 * tests something else overrides loadTest and hands its test to onTestLoaded.
 */
public abstract class DailyTestParentActivity extends StarterKitParentActivity {

	/**
	 * The test being taken, shared with the result and solution screens.
	 */
	public static TestTO testTO;

	/**
	 * Index into testTO's question list of the question on screen; showQuestion keeps it in range.
	 */
	private int currentQuestion;
	/**
	 * Set once when a test loads, so every timeTaken stored on the test is the total elapsed time,
	 * not the time per question.
	 */
	private long startTime;
	private ViewGroup questionContainer;
	private View checkResultBtn;
	private View prevQuestion;
	private View nextQuestion;
	private TextView timerTxtView;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any test left in the static field by an earlier run, so setProgressLayout and
		// setOptionsLayout return early until a new test has loaded.
		testTO = null;
		quitMessage = "Your answers so far will be submitted.";
		setContentView(R.layout.daily_test_view);
		loadTest();
	}

	/**
	 * Looks up the views shared by the test layouts and wires the navigation.
	 */
	protected void setCommonView() {
		starterProgressLayout = findViewById(R.id.starterProgressLayout);
		questionContainer = (ViewGroup) findViewById(R.id.testQuestionContainer);
		checkResultBtn = findViewById(R.id.checkResultBtn);
		prevQuestion = findViewById(R.id.prevQuestion);
		nextQuestion = findViewById(R.id.nextQuestion);
		timerTxtView = (TextView) findViewById(R.id.timerTxtView);
		checkResultBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitTest();
			}
		});
		prevQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuestion(currentQuestion - 1);
			}
		});
		nextQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuestion(currentQuestion + 1);
			}
		});
		findViewById(R.id.tryViewLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTest();
			}
		});
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		widthInch = metrics.widthPixels / metrics.xdpi;
	}

	/**
	 * Loads today's test of the stored group in the background.
	 */
	protected void loadTest() {
		execute(new LocalGetTodaysTest());
	}

	/**
	 * Starts a loaded test, or offers a retry when it has no questions.
	 */
	protected void onTestLoaded(TestTO test) {
		findViewById(R.id.loadingQuestionProgressBar).setVisibility(View.GONE);
		// A null test, as the loader returns for an empty download, or a test without questions
		// leaves the retry panel showing and starts nothing.
		if (test == null || test.getQuestionList() == null || test.getQuestionList().isEmpty()) {
			findViewById(R.id.tryViewLayout).setVisibility(View.VISIBLE);
			return;
		}
		testTO = test;
		questionCount = test.getQuestionList().size();
		currentQuestion = 0;
		startTime = System.currentTimeMillis();
		setProgressLayout();
		setOptionsLayout();
		if (test.getTotalTime() > 0) {
			// getTotalTime is in minutes: 20 gives 1,200,000 ms with a tick every second. A total
			// of zero or less runs the test without a clock.
			countDownTimer = new CountDownTimer(test.getTotalTime() * 60000L, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Whole seconds left, shown as minutes and seconds: 754,000 ms gives 754 s and
					// the text 12:34.
					long seconds = millisUntilFinished / 1000;
					timerTxtView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
				}

				@Override
				public void onFinish() {
					LoginLibUtils.showToastInCenter(DailyTestParentActivity.this, "Time is up.");
					// Time-out ends the test the same way the submit button does.
					submitTest();
				}
			};
			countDownTimer.start();
		}
	}

	/**
	 * One square per question; a tap opens that question.
	 */
	protected void setProgressLayout() {
		if (testTO == null) {
			return;
		}
		super.setProgressLayout();
		// The parent's setProgressLayout has just sized progressViews to questionCount, so every
		// index here has a view.
		for (int i = 0; i < questionCount; i++) {
			final int index = i;
			progressViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showQuestion(index);
				}
			});
		}
	}

	/**
	 * Shows the current question with its options or its blank.
	 */
	protected void setOptionsLayout() {
		if (testTO == null) {
			return;
		}
		// A new adapter is built on every move and renders only the current question into the
		// container.
		new DailyTestQuestionAdapter(this, testTO.getQuestionList(), testTO.isEqualMarks(), questionContainer)
				.instantiateItem(currentQuestion);
		// The current question's square is set to the unattempted background each time the
		// question is shown.
		progressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_unattempted_background);
		// With five questions, index 0 hides the back arrow and index 4 hides the forward one.
		prevQuestion.setVisibility(currentQuestion > 0 ? View.VISIBLE : View.INVISIBLE);
		nextQuestion.setVisibility(currentQuestion < questionCount - 1 ? View.VISIBLE : View.INVISIBLE);
		setCheckResultStatus();
	}

	private void showQuestion(int index) {
		// Out-of-range jumps are ignored. After the last question, the auto-advance asks for index
		// questionCount, so the last question stays on screen with the submit button.
		if (testTO == null || index < 0 || index >= questionCount) {
			return;
		}
		// Drops a pending auto-advance so it cannot move away from the question the user just
		// chose.
		handler.removeCallbacksAndMessages(null);
		currentQuestion = index;
		setOptionsLayout();
	}

	/**
	 * The submit button shows once any question is attempted.
	 */
	public void setCheckResultStatus() {
		boolean attempted = false;
		for (TestQuestionTO questionTO : testTO.getQuestionList()) {
			// One question marked ATT is enough to show the button; the loop still visits every
			// question.
			attempted |= questionTO.getStatus() == TestQuestionTO.QUESTION_STATUS.ATT;
		}
		checkResultBtn.setVisibility(attempted ? View.VISIBLE : View.INVISIBLE);
	}

	@TargetApi(14)
	public void setupLowProfileWindow() {
		// The low-profile flag exists only from API 14, so older platforms skip it.
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * After a pick: marks the right options in green and the question's square right or wrong, then
	 * moves to the next question (or offers the submit on the last one).
	 */
	public void showCorrectAnswer() {
		TestQuestionTO questionTO = testTO.getQuestionList().get(currentQuestion);
		ArrayList<String> picked = new ArrayList<String>(questionTO.getUserAnswers());
		ArrayList<String> answers = new ArrayList<String>(questionTO.getAnswers());
		// Sorted copies make the order of picks irrelevant: picks 2 then 0 match answers 0 and 2,
		// and the question's own lists stay unsorted.
		Collections.sort(picked);
		Collections.sort(answers);
		boolean correct = picked.equals(answers);
		ViewGroup optionsLayout = (ViewGroup) questionContainer.findViewById(R.id.optionsLayout);
		// Answers are option indices held as strings, so child i turns green when the list holds
		// the string form of i. Answers 0 and 2 colour the first and third options.
		for (int i = 0; i < optionsLayout.getChildCount(); i++) {
			if (answers.contains("" + i)) {
				optionsLayout.getChildAt(i).findViewById(R.id.optionIndexView)
						.setBackgroundColor(getResources().getColor(R.color.correctColor));
			}
		}
		progressViews[currentQuestion].setBackgroundResource(correct ? R.drawable.challenge_question_correct_background
				: R.drawable.challenge_question_incorrect_background);
		// Stores the total time since the test began, overwritten after every answer.
		testTO.setTimeTaken(System.currentTimeMillis() - startTime);
		if (correct) {
			SoundAssets.correctAnswer.play(1);
		} else {
			SoundAssets.wrongAnswer.play(1);
			userAnsweredIncorrect();
			// When checkForLivesLeft reports that the test has ended, no auto-advance is
			// scheduled.
			if (checkForLivesLeft()) {
				return;
			}
		}
		setCheckResultStatus();
		// Gives one second to see the marked answer before moving on; on the last question
		// showQuestion ignores the move.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showQuestion(currentQuestion + 1);
			}
		}, 1000);
	}

	@Override
	protected void submitTest() {
		// The pending advance and the clock are stopped first. Otherwise the advance could still
		// run, or the clock could call submitTest again at time-out, after the test has gone to
		// finishTest.
		handler.removeCallbacksAndMessages(null);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		testTO.setTimeTaken(System.currentTimeMillis() - startTime);
		finishTest();
	}

	@Override
	protected void onDestroy() {
		// Cancelled here so onFinish cannot call submitTest after the screen is gone; the parent's
		// onDestroy clears the handler.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Today's test: {testId, testName, totalTime (minutes), totalMarks, totQues, questions[]}, as
	 * DailyTestParserUtil reads it. Its id is kept as today's test; when today's result is already
	 * stored the result screen opens instead.
	 */
	private class LocalGetTodaysTest extends AsyncTask<Void, Void, TestTO> {

		@Override
		protected void onPreExecute() {
			findViewById(R.id.loadingQuestionProgressBar).setVisibility(View.VISIBLE);
			findViewById(R.id.tryViewLayout).setVisibility(View.GONE);
		}

		@Override
		protected TestTO doInBackground(Void... params) {
			Context context = DailyTestParentActivity.this;
			// The group id is appended to the endpoint, and the request carries an empty parameter
			// list.
			String url = StarterKitConstants.TODAY_TEST_DETAIL_API + LoginLibUtils.getGroupId(context);
			String response = new LoginLibUtils().getDataFromWeb(context, url, new ArrayList<NameValuePair>(), 3000L,
					true, 5);
			// An empty or missing response yields null, which onTestLoaded turns into the retry
			// panel.
			if (response == null || response.length() == 0) {
				return null;
			}
			new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName()).mkdirs();
			TestTO test = new TestTO();
			test.setEqualMarks(true);
			DailyTestParserUtil.parseTestJsonUtil(context, response, test);
			// A reply that is not a JSON object only loses the test name; the test filled by the
			// parser is still returned.
			try {
				test.setTestName(new JSONObject(response).optString("testName"));
			} catch (JSONException e) {
				LoginLibUtils.printException(e);
			}
			return test;
		}

		@Override
		protected void onPostExecute(TestTO test) {
			// The test counts as done when its id equals the stored id and a non-empty rank is
			// stored.
			if (test != null && test.getTestId() != null) {
				boolean done = test.getTestId().equals(LoginLibUtils.getMessageForTodaysTest(DailyTestParentActivity.this, "testId"))
						&& LoginLibUtils.getMessageForTodaysTest(DailyTestParentActivity.this, "rank").length() > 0;
				if (done) {
					Intent intent = new Intent(DailyTestParentActivity.this, DailyTestResultActivity.class);
					intent.putExtra("showResults", true);
					startActivity(intent);
					finish();
					return;
				}
				// Storing the id with an empty rank means the check above skips this test only
				// once a rank has been stored for it.
				LoginLibUtils.putMessageForTodaysTest(DailyTestParentActivity.this, "testId", test.getTestId());
				LoginLibUtils.putMessageForTodaysTest(DailyTestParentActivity.this, "rank", "");
			}
			// Also reached for null or id-less tests, which onTestLoaded handles.
			onTestLoaded(test);
		}
	}
}
