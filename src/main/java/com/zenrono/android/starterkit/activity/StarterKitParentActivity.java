/*
 * Drives a question-by-question quiz. loadStarterKit fetches the questions in the background, and
 * onPostExecute builds the progress squares and the first question. Each option tap goes through
 * optionClicked, and after a one-second pause nextQuestion shows the next question or calls
 * finishTest. The handler carries that pending step, and quitting or destroying the screen clears
 * it. Subclasses supply the layout tweaks, the cost of a wrong answer and the end of the test.
 * They must call setCommonView after any setContentView of their own and before loading.
 */
package com.zenrono.android.starterkit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrono.android.imageparser.ImageParserUtils;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;
import com.zenrono.reader.sound.AndroidAudio;
import com.zenrono.reader.sound.SoundAssets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The starter kit quiz loop: loads the kit's questions (or a teacher test's, when testId is set),
 * shows one question at a time, checks each answer as it is given and moves on, and hands the
 * answered list to finishTest. Subclasses decide what a wrong answer costs (userAnsweredIncorrect,
 * checkForLivesLeft) and where the test ends.
 */
public abstract class StarterKitParentActivity extends Activity {

	/**
	 * The kit's questions: kit/getKitQuestions, beside the other kit/ endpoints.
	 */
	private static final String KIT_QUESTIONS_URL = "https://backend.quizhost.example/starterkit/kit/getKitQuestions";

	/**
	 * Sent with testId to the question endpoint.
	 */
	protected String groupId;
	/**
	 * Zero requests the kit's questions; any other value marks the parsed questions as a teacher
	 * test.
	 */
	protected int testId;
	protected List<StarterKitQuestionTO> questionList;
	protected float widthInch;
	/**
	 * Stays 0 until a load succeeds; the quit prompt uses it to tell whether there is anything to
	 * submit.
	 */
	protected int questionCount;
	protected View starterProgressLayout;
	protected String quitMessage = "All progress will be lost.";
	/**
	 * One square per question, indexed like the question list; setProgressLayout rebuilds it.
	 */
	protected View[] progressViews;
	protected final Handler handler = new Handler();

	private int currentQuestion;
	private long startTime;
	/**
	 * Set once a question has been checked, so later taps on it are ignored until setOptionsLayout
	 * shows the next one.
	 */
	private boolean answerShown;
	private View[] optionViews;
	private TextView starterKitQuestionTitleTxt;
	private TextView starterKitQuestionTxt;
	private ViewGroup starterOptionsLayout;
	private ScrollView questionHeader;
	private View loadingQuestionProgressBar;
	private View tryViewLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default quiz layout; a subclass may set its own before setCommonView.
		setContentView(R.layout.starter_kit_view);
		// Scale factors are set here, before setProgressLayout reads LoginLibConstants.scaleX.
		LoginLibUtils.setScales(this);
		AndroidAudio audio = new AndroidAudio(this);
		// The sounds go into static SoundAssets slots, which the answer handling here and in the
		// subclasses plays.
		SoundAssets.lessonComplete = audio.newSound("sounds/lesson_complete.mp3");
		SoundAssets.lessonFailed = audio.newSound("sounds/lesson_failed.mp3");
		SoundAssets.correctAnswer = audio.newSound("sounds/right_answer.mp3");
		SoundAssets.wrongAnswer = audio.newSound("sounds/wrong_answer.mp3");
	}

	/**
	 * Looks up the views shared by every quiz layout.
	 */
	protected void setCommonView() {
		starterKitQuestionTitleTxt = (TextView) findViewById(R.id.starterKitQuestionTitleTxt);
		starterKitQuestionTxt = (TextView) findViewById(R.id.starterKitQuestionTxt);
		starterOptionsLayout = (ViewGroup) findViewById(R.id.starterOptionsLayout);
		questionHeader = (ScrollView) findViewById(R.id.questionHeader);
		loadingQuestionProgressBar = findViewById(R.id.loadingQuestionProgressBar);
		tryViewLayout = findViewById(R.id.tryViewLayout);
		starterProgressLayout = findViewById(R.id.starterProgressLayout);
		// The retry panel starts hidden, and tapping it reloads the questions.
		tryViewLayout.setVisibility(View.GONE);
		tryViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStarterKit();
			}
		});
		LoginLibUtils.setProgressAnimation(loadingQuestionProgressBar);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		widthInch = metrics.widthPixels / metrics.xdpi;
		// Only screens wider than three inches get text sized from their width: 4.8 in gives a 0.2
		// in title and 0.192 in question text. Narrower screens keep the layout's sizes.
		if (widthInch > 3) {
			starterKitQuestionTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, widthInch / 24);
			starterKitQuestionTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, widthInch / 25);
		}
	}

	/**
	 * Quitting scores the questions answered so far; with nothing loaded it only closes.
	 */
	protected void showQuitPrompt(Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Are you sure about that?");
		alertDialog.setMessage(quitMessage);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Quit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Drops the pending auto-advance so no further question appears behind the quit.
				handler.removeCallbacksAndMessages(null);
				if (questionCount > 0) {
					submitTest();
				} else {
					finish();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Fetches the questions in the background and starts the first one.
	 */
	protected void loadStarterKit() {
		execute(new LocalGetStarterKitQuestions());
	}

	/**
	 * Runs a loading task on the thread pool where the platform has one.
	 */
	protected static void execute(AsyncTask<Void, ?, ?> task) {
		// From API 11, AsyncTask.execute runs tasks one after another, so the pool executor is
		// named to let loads run alongside other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Ends the test with the questions answered so far; a timed test also stops its clock.
	 */
	protected void submitTest() {
		finishTest();
	}

	protected abstract void finishTest();

	protected abstract void userAnsweredIncorrect();

	protected abstract void setProgressLayoutParams();

	/**
	 * @return true when the test has been ended because no lives are left
	 */
	protected abstract boolean checkForLivesLeft();

	/**
	 * One square per question; each turns green or red once answered.
	 */
	protected void setProgressLayout() {
		ViewGroup tracker = (ViewGroup) starterProgressLayout;
		// Cleared first so a retry does not add a second row of squares.
		tracker.removeAllViews();
		progressViews = new View[questionCount];
		// Squares and gaps scale with the screen: scaleX 1.5 gives 45 px squares and a 10 px left
		// margin, since 10.5 is truncated.
		int side = (int) (LoginLibConstants.scaleX * 30);
		for (int i = 0; i < questionCount; i++) {
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
			params.leftMargin = (int) (7 * LoginLibConstants.scaleX);
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			tracker.addView(view);
			progressViews[i] = view;
		}
		setProgressLayoutParams();
	}

	private void setOptionsLayout() {
		StarterKitQuestionTO questionTO = questionList.get(currentQuestion);
		// A newly shown question accepts taps again.
		answerShown = false;
		questionHeader.scrollTo(0, 0);
		// The question's own title wins; without one, index 2 of ten reads Question 3 of 10.
		starterKitQuestionTitleTxt.setText(questionTO.getQuestionTitle() != null ? questionTO.getQuestionTitle()
				: "Question " + (currentQuestion + 1) + " of " + questionCount);
		ImageParserUtils.setText(starterKitQuestionTxt, questionTO.getQuestionText(), this);
		starterOptionsLayout.removeAllViews();
		// Picks start empty every time a question is shown, discarding any earlier ones.
		questionTO.setUserAnswers(new ArrayList<Integer>());
		optionViews = new View[questionTO.getOptions().size()];
		for (int i = 0; i < optionViews.length; i++) {
			final int option = i;
			View view = View.inflate(this, R.layout.starter_kit_option_item, null);
			ImageParserUtils.setText((TextView) view.findViewById(R.id.optionTextView), questionTO.getOptions().get(i), this);
			view.findViewById(R.id.starter_radio_option_inner_whiteView).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.starterKitOptionLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(option);
				}
			});
			optionViews[i] = view;
			starterOptionsLayout.addView(view);
		}
		// timeTaken is measured from here, so it counts only the time spent on this question.
		startTime = System.currentTimeMillis();
	}

	/**
	 * A single-choice question is answered by its first pick; a multiple-choice one once as many
	 * options are picked as it has answers.
	 */
	private void optionClicked(int option) {
		StarterKitQuestionTO questionTO = questionList.get(currentQuestion);
		// Taps after the check, and repeated taps on a picked option, are ignored, so each option
		// counts once.
		if (answerShown || questionTO.getUserAnswers().contains(option)) {
			return;
		}
		questionTO.getUserAnswers().add(option);
		optionViews[option].findViewById(R.id.starter_radio_option_inner_whiteView).setVisibility(View.VISIBLE);
		// For a multiple-choice question with answers 1 and 3, the first pick only marks the
		// option; the second triggers the check.
		int needed = questionTO.getQuestionType() == StarterKitQuestionTO.QUESTION_TYPE.MCQ ? questionTO.getCorrectAnswers().size() : 1;
		if (questionTO.getUserAnswers().size() < needed) {
			return;
		}
		answerShown = true;
		questionTO.setTimeTaken((System.currentTimeMillis() - startTime) + "");
		List<Integer> picked = new ArrayList<Integer>(questionTO.getUserAnswers());
		List<Integer> answers = new ArrayList<Integer>(questionTO.getCorrectAnswers());
		// Sorted copies compare picks regardless of order. Picks 3 then 0 against answers 1 and 3
		// give [0, 3] and [1, 3], a wrong answer.
		Collections.sort(picked);
		Collections.sort(answers);
		boolean correct = picked.equals(answers);
		questionTO.setUserAnsweredCorrectly(correct);
		questionTO.setStatus(StarterKitQuestionTO.QUESTION_STATUS.ATT);
		// In that example, options 1 and 3 take the right colour, 0 the wrong colour, and the rest
		// grey.
		for (int i = 0; i < optionViews.length; i++) {
			TextView optionTextView = (TextView) optionViews[i].findViewById(R.id.optionTextView);
			if (answers.contains(i)) {
				optionTextView.setTextColor(getResources().getColor(R.color.challengeRightOptionPressed));
			} else if (picked.contains(i)) {
				optionTextView.setTextColor(getResources().getColor(R.color.challengeWrongOptionPressed));
			} else {
				optionTextView.setTextColor(Color.rgb(76, 76, 76));
			}
		}
		progressViews[currentQuestion].setBackgroundResource(correct ? R.drawable.challenge_question_correct_background
				: R.drawable.challenge_question_incorrect_background);
		if (correct) {
			SoundAssets.correctAnswer.play(1);
		} else {
			SoundAssets.wrongAnswer.play(1);
			userAnsweredIncorrect();
			// When checkForLivesLeft reports the test over, the next question is not scheduled.
			if (checkForLivesLeft()) {
				return;
			}
		}
		// Gives one second to see the marked options before the next question.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				nextQuestion();
			}
		}, 1000);
	}

	private void nextQuestion() {
		currentQuestion++;
		// Past the last question, the lesson-complete sound plays and the subclass finishes the
		// test.
		if (currentQuestion >= questionCount) {
			SoundAssets.lessonComplete.play(1);
			finishTest();
		} else {
			setOptionsLayout();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a pending nextQuestion from running on a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Reads {kitId, questions:[{questionId, questionType SC|MC, questionTitle, questionText,
	 * options[], answer | answers[], explaination, subject, wrongAttempt}]}.
	 */
	private class LocalGetStarterKitQuestions extends AsyncTask<Void, Void, List<StarterKitQuestionTO>> {

		/**
		 * Runs on the thread that creates the task and uses views that setCommonView looks up, so
		 * setCommonView must have run first.
		 */
		LocalGetStarterKitQuestions() {
			loadingQuestionProgressBar.setVisibility(View.VISIBLE);
			tryViewLayout.setVisibility(View.GONE);
		}

		@Override
		protected List<StarterKitQuestionTO> doInBackground(Void... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("groupId", groupId));
			pairs.add(new BasicNameValuePair("testId", "" + testId));
			String response = new LoginLibUtils().getDataFromWeb(StarterKitParentActivity.this, KIT_QUESTIONS_URL, pairs,
					3000L, true, 5);
			// A missing or empty response, a rejected user and malformed JSON all give null, which
			// shows the retry panel.
			if (response == null || response.length() == 0) {
				return null;
			}
			if (JsonParser.parseFailedUser(response, StarterKitParentActivity.this)) {
				// A reply that parseFailedUser flags logs the user out instead of showing
				// questions.
				LoginLibUtils.forceLogout(StarterKitParentActivity.this);
				return null;
			}
			try {
				return parseQuestions(new JSONObject(response));
			} catch (JSONException e) {
				LoginLibUtils.printException(e);
				return null;
			}
		}

		private List<StarterKitQuestionTO> parseQuestions(JSONObject kit) throws JSONException {
			ArrayList<StarterKitQuestionTO> list = new ArrayList<StarterKitQuestionTO>();
			// A missing required key throws and fails the whole load. Required keys are questions,
			// questionId, questionText, options, and answer when answers is absent.
			JSONArray questions = kit.getJSONArray("questions");
			for (int i = 0; i < questions.length(); i++) {
				JSONObject json = questions.getJSONObject(i);
				StarterKitQuestionTO questionTO = new StarterKitQuestionTO();
				questionTO.setKitId(kit.optString("kitId"));
				questionTO.setTestId(testId);
				questionTO.setTeacherTest(testId != 0);
				questionTO.setQuestionId(json.getString("questionId"));
				// Only MC, in any letter case, is multiple choice; any other or missing type is
				// single choice.
				questionTO.setQuestionType("MC".equalsIgnoreCase(json.optString("questionType"))
						? StarterKitQuestionTO.QUESTION_TYPE.MCQ : StarterKitQuestionTO.QUESTION_TYPE.SCQ);
				// An absent title stays null, so setOptionsLayout falls back to the numbered
				// title.
				questionTO.setQuestionTitle(json.has("questionTitle") ? json.getString("questionTitle") : null);
				questionTO.setQuestionText(json.getString("questionText").replaceAll("\n", "<br/>"));
				questionTO.setSubject(json.optString("subject"));
				questionTO.setWrongAttempt(json.optString("wrongAttempt"));
				questionTO.setExplaination(json.optString("explaination"));
				List<String> options = new ArrayList<String>();
				JSONArray optionArray = json.getJSONArray("options");
				for (int j = 0; j < optionArray.length(); j++) {
					options.add(optionArray.getString(j));
				}
				questionTO.setOptions(options);
				List<Integer> answers = new ArrayList<Integer>();
				// The answers array wins when present; otherwise the single answer index is used,
				// so {answer: 2} gives [2].
				JSONArray answerArray = json.optJSONArray("answers");
				if (answerArray == null) {
					answers.add(json.getInt("answer"));
				} else {
					for (int j = 0; j < answerArray.length(); j++) {
						answers.add(answerArray.getInt(j));
					}
				}
				questionTO.setCorrectAnswers(answers);
				// The first correct index is also stored as a string.
				questionTO.setSingleAnswer("" + answers.get(0));
				list.add(questionTO);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<StarterKitQuestionTO> result) {
			loadingQuestionProgressBar.setVisibility(View.GONE);
			// An empty question list is treated like a failed load.
			if (result == null || result.isEmpty()) {
				tryViewLayout.setVisibility(View.VISIBLE);
				return;
			}
			questionList = result;
			questionCount = result.size();
			currentQuestion = 0;
			setProgressLayout();
			setOptionsLayout();
		}
	}
}
