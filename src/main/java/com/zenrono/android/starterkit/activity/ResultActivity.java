/*
 * Shows the result screen for a finished question kit, using the question list passed in the
 * intent extras. It counts correct, wrong and unattempted answers, then draws a pie chart, a pass
 * or fail message, a score and rows of tappable question tiles that open ExplanationActivity.
 * onCreate builds these views in a fixed order, because setPieChart fills the counts that the
 * message and score read. On each resume while no percentile is known, a background task posts the
 * answers as JSON and stores the returned percentile, rank and user total in fields. On the UI
 * thread it then shows a percentile bar, or a refresh icon if nothing came back. Back presses step
 * through a signup prompt, a share popup and an interstitial ad before the screen actually closes.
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
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.graph.view.ChallengePopupDialog;
import com.zenrono.android.graph.view.MyGraphView;
import com.zenrono.android.graph.view.PieChartData;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.android.starterkit.to.UserResponse;
import com.zenrono.android.starterkit.to.UserResponses;
import com.zenrono.android.starterkit.util.ChallengeUtils;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ShareDialog;
import com.zenrono.loginlibrary.parse.JsonParser;
import com.zenrono.loginlibrary.util.AdMobUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends SherlockActivity implements ChallengePopupDialog.ChallengePopupListener {

	private String kitId;

	private TextView resultMessageTxt;

	private TextView scoreTxt;
	private int wrongQuestionCount;
	private int totalQuestionCount;
	private List<StarterKitQuestionTO> questionList;
	private TextView writerNameTxt;
	private Bitmap profileBitmap;
	private ImageViewRounded writerProfileImageView;
	/**
	 * Index 0 is the correct-answer green and index 1 the incorrect red, matching the label order
	 * used in setPieChart.
	 */
	private int[] colors;
	/**
	 * Stays null until a server reply contains "percentile"; while null, onResume and the refresh
	 * icon resend the results.
	 */
	private String percentile;

	/**
	 * Built once in onCreate from the answered questions and sent unchanged by every upload
	 * attempt.
	 */
	private String json;

	private LinearLayout percentileLayout;

	private int correctQuestionCount;

	private String rank;

	private String totalUsers;

	/**
	 * Once a signup prompt has been shown, later back presses skip it; if no prompt appears it
	 * stays false and is checked again next time.
	 */
	private boolean askForSignup;

	private int notAttemptedQuestionCount;

	private View startKitBtn;

	private InterstitialAd interstitial;

	/**
	 * Set on the first back press that shows either the share popup or the ad, so a later press
	 * can leave the screen.
	 */
	boolean adShown = false;

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.starter_kit_pass_layout);

		questionList = (List<StarterKitQuestionTO>) getIntent().getExtras().getSerializable(
				"questionList");

		
		// Every count, the kit id and the score division depend on at least one question, so an
		// empty or missing list closes the screen before any view is built.
		if (questionList == null || questionList.size() < 1) {
			finish();
			return;
		} 
		
		interstitial= AdMobUtils.loadFullPageAd(this);
		// The kit id is read from the first question only and is sent with all responses.
		kitId = questionList.get(0).getKitId();

		percentileLayout = (LinearLayout) findViewById(R.id.percentileLayout);
		percentileLayout.setVisibility(View.GONE);
		colors = new int[2];
		colors[0] = Color.rgb(140, 255, 128);
		colors[1] = Color.rgb(255, 128, 140);

		// setPieChart must run before setResultMessageView, since it computes the counts that the
		// message and score text use.
		setWriterProfileImgView();
		setWriterProfileTxt();
		setPieChart();
		setExplainationBtn();
		setResultMessageView();
		// getJson needs kitId, which was set above.
		json = getJson();
		setQuestionsLayout();
		setStarterKitBtn();
		
		ShareDialog.setPDFOpenCount(this, 1, "starterKit");
		LoginLibUtils.putTaskCompletedForToday(this,true,"practice",1);
		LoginLibUtils.trackPageView(this, "Starter Kit Result Screen");

	}

	PieChartData chartData = new PieChartData();

	private void setPieChart() {

		setCorrectQuestionCount();

		// Unattempted questions are charted as incorrect: with 10 questions, 6 correct, 2 wrong
		// and 2 unattempted, the raw values are {6, 4}.
		float[] values = { correctQuestionCount, wrongQuestionCount+notAttemptedQuestionCount };
		
		
		String[] textArray = { "Correct", "Incorrect" };

		// The slices below use the values returned by calculateData, not the raw counts.
		values=MyGraphView.calculateData(values);
			
		
		chartData.setValues(values);
		chartData.setColors(colors);
		chartData.setText(textArray);

		// The score is a percentage truncated by intValue: 6 correct out of 7 gives 85.71, shown
		// as 85. totalQuestionCount is never zero here because onCreate exits on an empty list.
		Float score = (correctQuestionCount * 100.0f) / totalQuestionCount;
		chartData.setScore(score.intValue());

		PieChart pieChart = (PieChart) findViewById(R.id.piechart);

		// Labels, values and colors are paired by index.
		for (int i = 0; i < values.length; i++) {
			pieChart.addPieSlice(new PieModel(textArray[i], values[i], colors[i]));
		}
		pieChart.score = score.intValue();
		pieChart.setUsePieRotation(false);

		pieChart.startAnimation();
	}

	/**
	 * Recounts from zero, so the three counts always add up to the list size.
	 */
	private void setCorrectQuestionCount() {
		correctQuestionCount = 0;
		wrongQuestionCount = 0;
		notAttemptedQuestionCount=0;
		totalQuestionCount = questionList.size();
		for (int i = 0; i < totalQuestionCount; i++) {
			// A null or empty answer list counts as not attempted before correctness is checked,
			// so isUserAnsweredCorrectly is only consulted for answered questions.
			if(questionList.get(i).getUserAnswers()==null || 
					questionList.get(i).getUserAnswers().size()==0){
				notAttemptedQuestionCount++;
				continue;
			}else if (questionList.get(i).isUserAnsweredCorrectly()) {
				
				correctQuestionCount++;
			} else {
				wrongQuestionCount++;
			}
		}

	}

	private void setResultMessageView() {

		resultMessageTxt = (TextView) findViewById(R.id.resultTxt);

		// Only wrong answers decide the outcome; unattempted ones do not. 4 wrong shows Failed,
		// while 3 wrong plus 5 unattempted still shows Passed.
		if (wrongQuestionCount > 3) {
			resultMessageTxt.setText("Result: Failed");
		} else {
			resultMessageTxt.setText("Result: Passed");
		}

		setScoreTxt();

	}

	private void setScoreTxt() {
		scoreTxt = (TextView) findViewById(R.id.scoreTxt);
		// Uses the same truncated percentage as the pie chart score.
		Float score = (correctQuestionCount * 100.0f) / totalQuestionCount;
		scoreTxt.setText("Score: " + score.intValue() + "%");

	}

	private void setWriterProfileTxt() {
		writerNameTxt = (TextView) findViewById(R.id.writerNameTxt);
		UserLoginData userData = LoginTask.getBookStoreUserLoginData(this);

		writerNameTxt.setText(userData.getName());
	}

	private void setWriterProfileImgView() {

		if (writerProfileImageView == null) {
			writerProfileImageView = (ImageViewRounded) findViewById(R.id.writerProfileImgView);
			
		}

		UserLoginData userData = LoginTask.getBookStoreUserLoginData(this);

		// Loads only when there is a non-empty picture path and no bitmap has been loaded yet, so
		// repeated calls do not reload the picture. The bundled dummy picture is passed as the
		// placeholder.
		if (userData != null && userData.getProfilePicPath() != null
				&& userData.getProfilePicPath().length() > 0 && profileBitmap == null) {

			Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.dummy_profile_pic_1))
					.getBitmap();

			// Paths containing "facebook" are used as full addresses.
			if (userData.getProfilePicPath().contains("facebook")) {
				profileBitmap = BitmapCacheManager
						.getInstance()
						.loadBitmap(userData.getProfilePicPath(), writerProfileImageView, 150, 150,
								bitmap);
			} else if (userData.getProfilePicPath().contains("facebook")) {
				profileBitmap = BitmapCacheManager
						.getInstance()
						.loadBitmap(userData.getProfilePicPath(), writerProfileImageView, 150, 150,
								bitmap);
			} else {
				// Any other path is treated as relative and prefixed with the site's base address.
				profileBitmap = BitmapCacheManager
						.getInstance()
						.loadBitmap("https://www.studyhub.example/" + userData.getProfilePicPath(),
								writerProfileImageView, 150, 150, bitmap);
			}

		}


	}

	private void setExplainationBtn() {

	}

	/**
	 * Passes the whole list plus the tapped index, so the explanation screen can open at that
	 * question. The cast requires the list to be an ArrayList.
	 */
	private void startExplainationActivity(int index) {
		Intent explainationActivityIntent = new Intent(this, ExplanationActivity.class);

		explainationActivityIntent.putExtra("questionList", (ArrayList<StarterKitQuestionTO>) questionList);
		explainationActivityIntent.putExtra("index", index);

		startActivity(explainationActivityIntent);
	}

	/**
	 * Produces one UserResponse per answered question, with every answer turned into a string;
	 * unattempted questions are left out of the payload.
	 */
	private String getJson() {

		UserResponses userResponses = new UserResponses();

		userResponses.setKitId(kitId);

		// ResponseJson Variables
		ArrayList<UserResponse> allResponses = new ArrayList<UserResponse>();

		userResponses.setUserResponses(allResponses);
		for (int i = 0; i < questionList.size(); i++) {
			
			if (questionList.get(i).getUserAnswers() == null
					|| questionList.get(i).getUserAnswers().size() < 1) {
				continue;
			}
			UserResponse userResponse = new UserResponse();
			// The response is added to the list before it is filled, which works because the list
			// holds the same object that the setters below change.
			allResponses.add(userResponse);
			ArrayList<String> reponseList = new ArrayList<String>();
			userResponse.setCorrect(questionList.get(i).isUserAnsweredCorrectly());
			userResponse.setTime(questionList.get(i).getTimeTaken());
			userResponse.setQuestionId(questionList.get(i).getQuestionId());
			for (int j = 0; j < questionList.get(i).getUserAnswers().size(); j++) {

				String temp = "" + questionList.get(i).getUserAnswers().get(j);
				reponseList.add(temp);

			}
			userResponse.setUserAnswers(reponseList);

		}

		Gson gson = new Gson();

		// Serialises the kit id and responses with Gson; the background task posts this string.
		String s = gson.toJson(userResponses, UserResponses.class);
		System.out.println(s + "s");
		return s;

	}

	/**
	 * Starts an upload on every resume until a percentile arrives, so coming back after a failed
	 * attempt retries automatically. From Honeycomb on, the task runs on the thread pool instead
	 * of the serial default executor.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		if (percentile == null) {
			LocalUpdateDataToServer updateTask = new LocalUpdateDataToServer(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				updateTask.execute();
			}
		}
		super.onResume();
	}

	/**
	 * Runs from onPostExecute on the UI thread after each upload attempt, whether or not it
	 * succeeded.
	 */
	private void setPercentileView() {
		findViewById(R.id.percentileLoadingProgressBar).setVisibility(View.GONE);
		final View refreshIconLayout = findViewById(R.id.refreshIconLayout);
		if (percentile == null) {
			LoginLibUtils.showToastInCenter(ResultActivity.this, "Please connect to internet.");
			refreshIconLayout.setVisibility(View.VISIBLE);
			// A tap resends the results only if no percentile has arrived yet, then hides the icon
			// while the new task runs.
			refreshIconLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (percentile == null) {
						LocalUpdateDataToServer updateTask = new LocalUpdateDataToServer(
								ResultActivity.this);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							updateTask.execute();
						}
						refreshIconLayout.setVisibility(View.INVISIBLE);
					}
				}
			});

		} else {
			refreshIconLayout.setVisibility(View.INVISIBLE);

			// The percentile comes back from parseJSON as a decimal string, so it parses back to
			// an int.
			int temp = (int) Integer.parseInt(percentile);
			final TextView percentileView = (TextView) findViewById(R.id.percentileText);
			final TextView rankText = (TextView) findViewById(R.id.rankText);
			String tempText = "Your rank is <b>" + rank + "</b> out of <b>" + totalUsers
					+ "</b> users";
			

			// The texts stay hidden until the scale animation below ends, so they do not show over
			// a half-drawn bar.
			rankText.setVisibility(View.INVISIBLE);
			percentileView.setVisibility(View.INVISIBLE);
			rankText.setText(Html.fromHtml(tempText));
			percentileView.setText(temp+"%");

			// The bar has 20 segments of 5% each; segment i+1 turns grey when (i+1)*5 exceeds the
			// percentile. For 42, segments 1 to 8 keep their colour and 9 to 20 turn grey.
			for (int i = 0; i < 20; i++) {
				final int barId = getResources().getIdentifier("id/bar" + (i + 1), null,
						getPackageName());
				View singleBarItem = findViewById(barId);
				if ((i + 1) * 5 > temp) {
					singleBarItem.setBackgroundColor(Color.rgb(217, 217, 217));
				}
			}

			percentileLayout.setVisibility(View.VISIBLE);
			// Grows the layout horizontally from zero to full width over 800 ms while the height
			// stays fixed.
			Animation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
			animation.setDuration(800);
			percentileLayout.startAnimation(animation);

			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					percentileView.setVisibility(View.VISIBLE);
					rankText.setVisibility(View.VISIBLE);

				}
			});
		}

	}

	/**
	 * Lays the question tiles out in rows of five, each row inflated from question_single_row.
	 */
	private void setQuestionsLayout() {
		LinearLayout solutionLayout = (LinearLayout) findViewById(R.id.solutionLayout);

		int widthPixels = this.getResources().getDisplayMetrics().widthPixels;

		if (widthPixels > 600)
			widthPixels = 600;

		int imageSize = widthPixels / 5;

		// The font size is in inches: screen width in inches divided by 20, clamped to 0.115–0.15,
		// then scaled by 1.2. For example, 1080 px at 420 xdpi gives 0.129, then 0.154.
		float fontSizeForChapter = this.getResources().getDisplayMetrics().widthPixels
				/ this.getResources().getDisplayMetrics().xdpi / 20;
		if (fontSizeForChapter > 0.15f)
			fontSizeForChapter = 0.15f;
		else if (fontSizeForChapter < 0.115f)
			fontSizeForChapter = 0.115f;

		fontSizeForChapter = fontSizeForChapter * 1.2f;

		LinearLayout[] layouts;
		if (questionList.size() % 5 == 0)
			layouts = new LinearLayout[questionList.size()];
		else
			layouts = new LinearLayout[questionList.size() + 1];

		// A new row is inflated at every fifth question, so only the first ceil(n/5) slots of the
		// array are filled.
		int currentLayout = -1;
		for (int i = 0; i < questionList.size(); i++) {
			if (i % 5 == 0) {
				currentLayout = currentLayout + 1;
				layouts[currentLayout] = (LinearLayout) View.inflate(this, R.layout.question_single_row,
						null);
				solutionLayout.addView(layouts[currentLayout]);
			}
			// Each row holds views named question1 to question5; i % 5 picks the position within
			// the current row.
			int questionId = getResources().getIdentifier("id/question" + (i % 5 + 1), null,
					getPackageName());
			final TextView textView = (TextView) layouts[currentLayout].findViewById(questionId);
			textView.setVisibility(View.VISIBLE);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForChapter);
			textView.setGravity(Gravity.CENTER);
			StarterKitQuestionTO questionTO = questionList.get(i);
			// Unattempted questions get the wrong-answer background, as they do in the chart.
			if (questionTO.getUserAnswers() != null
					&& questionTO.getUserAnswers().size() > 0
					&& questionTO.isUserAnsweredCorrectly()) {

				textView.setBackgroundResource(R.drawable.correct_question_background);
			} else {
				textView.setBackgroundResource(R.drawable.wrong_question_background);
			}

			textView.setText("Q" + (i + 1));
			// Copies the loop index into a final local so each tile's listener opens its own
			// question.
			final int tempI = i;
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startExplainationActivity(tempI);

				}
			});

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			LoginLibUtils.setActionBarTitle("Results", actionBar, this);
		}

		return true;

	}

	/**
	 * Starts a new kit only when a network connection is present; otherwise it just shows a toast.
	 */
	private void setStarterKitBtn() {
		startKitBtn = findViewById(R.id.startKitBtn);

		startKitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginLibUtils.isConnected(ResultActivity.this)) {
					starterKitBtnClicked();
				} else {
					LoginLibUtils.showToastInCenter(ResultActivity.this, "Please connect to internet.");
				}
			}
		});

	}

	/**
	 * The screen closes only if StarterKitUtils reports that it started the kit activity.
	 */
	protected void starterKitBtnClicked() {
		boolean b = StarterKitUtils.startStarterKitActivity(LoginLibUtils.getGroupId(this), this);
		if (b) {
			finish();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sends the action bar up arrow through onBackPressed, so it goes through the same popup
		// and ad steps.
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

	/**
	 * Leaving usually takes several presses. A shown signup prompt uses up one press; then a shown
	 * share popup or the first interstitial uses up another. Only when neither popup nor ad is
	 * shown and an ad was already shown does the screen really go back.
	 */
	public void onBackPressed() {
		
		if(!askForSignup){
			askForSignup=LoginLibUtils.askForSignup(this,true,false);
			if(askForSignup){
				return;
			}
			
		}

		boolean popupShown=ShareDialog.showPopup(this,"starterKit",2,true);
		if(popupShown){
			adShown=true;
		}else if(!adShown){
			
			AdMobUtils.displayInterstitial(interstitial, this);
			adShown=true;
			
		}else{
			super.onBackPressed();
		}
		
		
		
	}
	/**
	 * Uploads the answers JSON and stores the percentile, rank and user total in the activity's
	 * fields for setPercentileView.
	 */
	private class LocalUpdateDataToServer extends AsyncTask<Void, Integer, Void> {

		private Context context = null;

		public LocalUpdateDataToServer(Context context) {
			// The constructor shows the loading spinner, so the task must be created on the UI
			// thread, as onResume and the refresh click both do.
			findViewById(R.id.percentileLoadingProgressBar).setVisibility(View.VISIBLE);
			this.context = context;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Always hands over to setPercentileView, which decides from the percentile field
			// whether the upload worked.
			setPercentileView();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			requestCallback();
			return null;
		}

		/**
		 * A null or empty reply leaves the fields untouched; a failed-user reply forces a logout;
		 * any other reply is parsed. Exceptions are caught so onPostExecute still runs.
		 */
		private boolean requestCallback() {
			boolean resultCallback = false;

			try {
				String url = "https://backend.studyhub.example/starterkit/kit/storeKitResult";

				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				// Sends the JSON built by getJson as the responseJson form field.
				postParams.add(new BasicNameValuePair("responseJson", json));

				String response = new LoginLibUtils().getDataFromWeb(context, url, postParams,
						3000L, true, 5);

				if (response == null) {
					resultCallback = false;
				} else if (response.length() == 0) {
					resultCallback = false;
				} else if (JsonParser.parseFailedUser(response, (Activity) context)) {
					LoginLibUtils.forceLogout(context);
				} else {
					parseJSON(response);
					resultCallback = true;
				}

			} catch (Exception e) {
				LoginLibUtils.printException(e);
			}

			return resultCallback;
		}

		/**
		 * Each key is optional, so a missing key leaves its field null. The values are written on
		 * the background thread and read on the UI thread in onPostExecute.
		 */
		private void parseJSON(String response) {
			try {
				JSONObject myJSONObj = new JSONObject(response);

				if (myJSONObj.has("percentile")) {
					percentile = "" + myJSONObj.getInt("percentile");
				}
				if (myJSONObj.has("totalUser")) {
					totalUsers = "" + myJSONObj.getInt("totalUser");
				}
				if (myJSONObj.has("rank")) {
					rank = "" + myJSONObj.getInt("rank");
				}
			} catch (JSONException e) {
				LoginLibUtils.printException(e);
			}
		}

	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Passes results from activities started for a challenge to ChallengeUtils.
		ChallengeUtils.onActivityResult(reqCode, resultCode, data,this);
	}
	
	@Override
	public void onYesClicked() {
		ChallengeUtils.startActivity(this);
	}

	/**
	 * Declining the challenge starts a new starter kit the same way the button does, but without
	 * the connectivity check.
	 */
	@Override
	public void onNoClicked() {
		starterKitBtnClicked();
		
	}


}
