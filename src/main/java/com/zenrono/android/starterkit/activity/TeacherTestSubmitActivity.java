/*
 * Shows the results of a finished test and reports the answers to a server. onCreate reads the
 * serialized question list from the intent, counts correct, wrong and unattempted questions, and
 * fills the pie chart, pass/fail text, score and a grid of question buttons. Each button opens the
 * explanation screen at its index. The answers are turned into JSON once. A timer then starts a
 * background post of that JSON every three seconds, and stops once a server reply of "1" sets
 * dataSubmitted. onDestroy cancels the timer so no further posts start.
 */
package com.zenrono.android.starterkit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.graph.view.MyGraphView;
import com.zenrono.android.graph.view.PieChartData;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.android.starterkit.to.TeacherTestUserResponses;
import com.zenrono.android.starterkit.to.UserResponse;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.parse.JsonParser;
import com.zenrono.loginlibrary.util.BitmapCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

public class TeacherTestSubmitActivity extends SherlockActivity {

	/**
	 * Received through the intent. An empty or missing list finishes the activity before any other
	 * field is set.
	 */
	private List<StarterKitQuestionTO> questionList;
	private TextView writerNameTxt, resultMessageTxt, scoreTxt;
	private ImageViewRounded writerProfileImageView;
	private String json;
	/**
	 * Filled by setCorrectQuestionCount. totalQuestionCount equals the list size, and the other
	 * three always add up to it.
	 */
	private int testId, correctQuestionCount, wrongQuestionCount,
			totalQuestionCount, notAttemptedQuestionCount;
	private int[] colors;
	private Bitmap profileBitmap;
	/**
	 * Holds the same values, colors, labels and score that are drawn on the PieChart view.
	 */
	PieChartData chartData = new PieChartData();
	/**
	 * Set only in onPostExecute after a "1" reply. The timer reads it to decide between posting
	 * again and cancelling itself.
	 */
	private boolean dataSubmitted;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.teacher_test_pass_layout);
		questionList = (List<StarterKitQuestionTO>) getIntent().getExtras()
				.getSerializable("questionList");

		// At least one question is required: the test id comes from the first question, and the
		// score divides by the list size, which therefore cannot be zero.
		if (questionList != null && questionList.size() >= 1) {
			testId = questionList.get(0).getTestId();
			// Index 0 colours the "Correct" slice and index 1 the "Incorrect" slice, matching
			// textArray in setPieChart.
			colors = new int[2];
			colors[0] = Color.rgb(140, 255, 128);
			colors[1] = Color.rgb(255, 128, 140);

			// setPieChart must run before setResultMessageView, because it fills the counters that
			// the pass/fail message and the score read.
			setWriterProfileImgView();
			setWriterProfileTxt();
			setPieChart();
			setResultMessageView();
			// The JSON is built once here, and every retry posts this same string.
			json = getJson();
			setQuestionsLayout();

			// retry the submission every 3 seconds until the server confirms it
			timer = new Timer();
			// The first run has no delay. Each tick only checks the flag, so a tick can launch a
			// new task while an earlier one is still running.
			timer.scheduleAtFixedRate(new TimerTask() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					if (!dataSubmitted) {
						LocalUpdateDataToServer updateTask = new LocalUpdateDataToServer(
								TeacherTestSubmitActivity.this);
						// From API 11 the task is put on the thread pool so that it runs in
						// parallel rather than on the serial default executor.
						if (Build.VERSION.SDK_INT >= 11) {
							updateTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[0]);
						} else {
							updateTask.execute(new Void[0]);
						}
					} else {
						timer.cancel();
					}
				}
			}, 0, 3000);

		} else {
			finish();
		}

	}

	private void setPieChart() {
		setCorrectQuestionCount();
		// Unattempted questions are shown in the "Incorrect" slice together with wrong ones, but
		// the pass/fail rule counts only wrong ones.
		float[] values = { correctQuestionCount, wrongQuestionCount + notAttemptedQuestionCount };
		String[] textArray = { "Correct", "Incorrect" };

		values = MyGraphView.calculateData(values);
		chartData.setValues(values);
		chartData.setColors(colors);
		chartData.setText(textArray);
		// Example: 7 correct out of 10 gives 70.0F, and intValue truncates it to 70. 2 out of 3
		// gives 66.66 and shows as 66.
		Float score = correctQuestionCount * 100.0F / totalQuestionCount;
		chartData.setScore(score.intValue());

		PieChart mPieChart = (PieChart) findViewById(R.id.piechart);

		for (int i = 0; i < values.length; i++) {
			mPieChart.addPieSlice(new PieModel(textArray[i], values[i],
					colors[i]));
		}

		mPieChart.score = score.intValue();
		mPieChart.setUsePieRotation(false);
		mPieChart.startAnimation();
	}

	private void setCorrectQuestionCount() {
		// The counters are reset first so that calling this again does not add to the earlier
		// totals.
		correctQuestionCount = 0;
		wrongQuestionCount = 0;
		notAttemptedQuestionCount = 0;
		totalQuestionCount = questionList.size();
		for (int i = 0; i < totalQuestionCount; i++) {
			// A question counts as attempted only when its answer list is non-null and non-empty.
			// Otherwise it is unattempted, whatever isUserAnsweredCorrectly returns.
			if (questionList.get(i).getUserAnswers() != null
					&& questionList.get(i).getUserAnswers().size() != 0) {
				if (questionList.get(i).isUserAnsweredCorrectly()) {
					correctQuestionCount++;
				} else {
					wrongQuestionCount++;
				}
			} else {
				notAttemptedQuestionCount++;
			}
		}
	}

	private void setResultMessageView() {

		resultMessageTxt = (TextView) findViewById(R.id.resultTxt);
		// Four or more wrong answers fail the test. Example: 2 wrong and 3 unattempted still shows
		// "Passed".
		if (wrongQuestionCount > 3) {
			resultMessageTxt.setText("Result: Failed");
		} else {
			resultMessageTxt.setText("Result: Passed");
		}
		setScoreTxt();
	}

	private void setScoreTxt() {
		scoreTxt = (TextView) findViewById(R.id.scoreTxt);
		Float score = correctQuestionCount * 100.0F / totalQuestionCount;
		scoreTxt.setText("Score: " + score.intValue() + "%");
	}

	private void setWriterProfileTxt() {

		writerNameTxt = (TextView) findViewById(R.id.writerNameTxt);
		UserLoginData bookStoreUser = LoginTask
				.getBookStoreUserLoginData(this);
		writerNameTxt.setText(bookStoreUser.getName());

	}

	private void setWriterProfileImgView() {
		if (writerProfileImageView == null) {
			writerProfileImageView = (ImageViewRounded) findViewById(R.id.writerProfileImgView);
		}

		UserLoginData bookStoreUser = LoginTask
				.getBookStoreUserLoginData(this);
		LoginLibUtils.log("profilepic", bookStoreUser.getProfilePicPath() + "s");
		// A null or empty picture path loads nothing, and the view keeps whatever its layout sets.
		if (bookStoreUser != null && bookStoreUser.getProfilePicPath() != null
				&& bookStoreUser.getProfilePicPath().length() > 0) {
			// Once profileBitmap is set, the picture is not requested again.
			if (profileBitmap == null) {
				Bitmap defaultBitmap = ((BitmapDrawable) getResources()
						.getDrawable(R.drawable.dummy_profile_pic_1))
						.getBitmap();

				// A path containing "facebook" is used as a full URL. Any other path is appended
				// to the site base URL. In both cases the image is requested at 150 by 150 with
				// the dummy picture as the default.
				if (bookStoreUser.getProfilePicPath().contains("facebook")) {
					profileBitmap = BitmapCacheManager.getInstance().loadBitmap(
							bookStoreUser.getProfilePicPath(),
							writerProfileImageView, 150, 150, defaultBitmap);
				} else if (bookStoreUser.getProfilePicPath()
						.contains("facebook")) {
					profileBitmap = BitmapCacheManager.getInstance().loadBitmap(
							bookStoreUser.getProfilePicPath(),
							writerProfileImageView, 150, 150, defaultBitmap);
				} else {
					profileBitmap = BitmapCacheManager
							.getInstance()
							.loadBitmap(
									"https://www.learnsite.example/"
											+ bookStoreUser.getProfilePicPath(),
									writerProfileImageView, 150, 150,
									defaultBitmap);
				}

			}

		}
	}

	private void startExplainationActivity(int index) {
		Intent explanationActivityIntent = new Intent(this,
				ExplanationActivity.class);
		// The whole list goes along with the tapped index. The cast assumes the list deserialized
		// in onCreate is an ArrayList.
		explanationActivityIntent.putExtra("questionList",
				(ArrayList<StarterKitQuestionTO>) questionList);
		explanationActivityIntent.putExtra("index", index);
		startActivity(explanationActivityIntent);

	}

	private String getJson() {
		TeacherTestUserResponses teacherTestUserResponses = new TeacherTestUserResponses();
		teacherTestUserResponses.setTestId(testId);
		ArrayList<UserResponse> allResponses = new ArrayList<UserResponse>();
		teacherTestUserResponses.setUserResponses(allResponses);
		// Only attempted questions become UserResponse entries, so a test with nothing answered
		// sends the test id with an empty response list.
		for (int i = 0; i < questionList.size(); i++) {
			if (questionList.get(i).getUserAnswers() != null
					&& questionList.get(i).getUserAnswers().size() >= 1) {
				UserResponse response = new UserResponse();
				allResponses.add(response);
				ArrayList<String> t = new ArrayList<String>();
				response.setCorrect(questionList.get(i)
						.isUserAnsweredCorrectly());
				response.setTime(questionList.get(i).getTimeTaken());
				response.setQuestionId(questionList.get(i).getQuestionId());
				for (int j = 0; j < questionList.get(i).getUserAnswers().size(); j++) {
					// Each answer is turned into a string by concatenation, whatever its element
					// type.
					String temp = "" + questionList.get(i).getUserAnswers()
							.get(j);
					t.add(temp);
				}
				response.setUserAnswers(t);
			}
		}
		Gson gson = new Gson();
		String myJson = gson.toJson(teacherTestUserResponses,
				TeacherTestUserResponses.class);
		System.out.println(myJson + "s");
		return myJson;

	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
	}

	private void setQuestionsLayout() {
		LinearLayout solutionLayout = (LinearLayout) findViewById(R.id.solutionLayout);
		int width = getResources().getDisplayMetrics().widthPixels;
		width = width > 600 ? 600 : width;

		width = width / 5;

		// widthPixels divided by xdpi gives the screen width in inches, and one twentieth of that
		// becomes the text height. The size is clamped to 0.115–0.15 inches and then scaled by
		// 1.2. Example: 1080 px at 400 xdpi is 2.7 in, giving 0.135, then 0.162 inches.
		float textSize = (float) ((float) getResources()
				.getDisplayMetrics().widthPixels / getResources()
				.getDisplayMetrics().xdpi) / 20;
		if (textSize > 0.15f) {
			textSize = 0.15f;
		} else if (textSize < 0.115f) {
			textSize = 0.115f;
		}

		textSize *= 1.2f;

		LinearLayout[] layouts = new LinearLayout[questionList.size() % 5 == 0 ? questionList.size() : questionList.size() + 1];
		int layoutNumber = -1;
		for (int i = 0; i < questionList.size(); i++) {
			// five question buttons per row
			if (i % 5 == 0) {
				layoutNumber++;
				layouts[layoutNumber] = (LinearLayout) View.inflate(this, R.layout.question_single_row, null);
				solutionLayout.addView(layouts[layoutNumber]);
			}

			// The cell inside the row is found by its resource name, question1 to question5.
			// Example: i = 7 is in row 1 and uses the view named question3.
			int resID = getResources().getIdentifier("id/question" + ((i % 5) + 1), null, getPackageName());
			TextView txt = (TextView) layouts[layoutNumber].findViewById(resID);
			txt.setVisibility(View.VISIBLE);
			txt.setTextColor(Color.WHITE);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSize);
			txt.setGravity(Gravity.CENTER);

			StarterKitQuestionTO question = questionList.get(i);
			boolean correct = false;
			// Unattempted questions get the wrong-answer background, the same as incorrect ones.
			if (question.getUserAnswers() != null && question.getUserAnswers().size() > 0) {

				if (question.isUserAnsweredCorrectly()) {
					correct = true;
				}
			}

			if (correct) {

				txt.setBackgroundResource(R.drawable.correct_question_background);
			}

			else {

				txt.setBackgroundResource(R.drawable.wrong_question_background);
			}

			txt.setText("Q" + (i + 1));
			// The loop index is copied into a final local so the click listener can capture it.
			final int tempI = i;
			txt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startExplainationActivity(tempI);

				}
			});

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			LoginLibUtils.setActionBarTitle("Results", actionBar, this);

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar's up arrow behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The timer is only created when the question list was non-empty, so it can still be null
		// here.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private class LocalUpdateDataToServer extends AsyncTask<Void, Integer, Void> {
		/**
		 * Written on the background thread by requestCallback and read in onPostExecute on the UI
		 * thread once the task completes.
		 */
		private String response;
		private Context context;

		public LocalUpdateDataToServer(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (response != null) {

				// Only an exact reply of "1", in any case, counts as confirmation. Any other reply
				// leaves the flag false, so the next timer tick posts again.
				if (response.equalsIgnoreCase("1")) {
					dataSubmitted = true;
					LoginLibUtils.showToastInCenter(context, "Test Submitted");
				}

			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			requestCallback();
			return null;
		}

		private boolean requestCallback() {
			// The returned flag is not used by doInBackground. The outcome reaches onPostExecute
			// only through the response field.
			boolean sucess = false;
			try {
				String url = "https://backend.learnsite.example/mobile/assessment/starterKitAsTest";

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("responseJson", json));

				// The JSON is sent as the single form parameter responseJson.
				response = new LoginLibUtils().getDataFromWeb(context, url,
						nameValuePairs, 3000l, true, 5);
				if (response == null) {
					sucess = false;
				} else if (response.length() == 0) {
					sucess = false;
				} else {
					// If JsonParser.parseFailedUser flags the reply as a failed user, the user is
					// logged out. The response field keeps its value, so it still does not equal
					// "1" unless the server sent exactly that.
					if (JsonParser.parseFailedUser(response, (Activity) context)) {
						LoginLibUtils.forceLogout(context);
					} else {
						sucess = true;
					}
				}

			} catch (Exception e) {
				// Any exception is only logged. If it happens before response is assigned,
				// response stays null, so the post is retried on the next tick.
				LoginLibUtils.printException(e);
			}

			return sucess;
		}

	}

}
