/*
 * Runs one player's turn of a two-player multiple-choice challenge. The challenge comes from the
 * launching intent, or is rebuilt from push-notification JSON, and the panels show both players'
 * names, pictures and running scores. setOptionsLayout builds the current question, and a chain of
 * view animations and Timer delays (animateUserDetailViews, animateIntroViews, animateOptions)
 * leads from the intro text to the options. A click records the answer, pops a score badge, flies
 * it into that question's progress square, updates the scores and then either lays out the next
 * question or calls finishTest. currentTester chooses whose answer is written: 0 the challenger's,
 * 1 the receiver's. When no questions arrive with the intent, onResume fetches them in the
 * background.
 */
package com.zenrono.android.starterkit.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.zenrono.android.imageparser.ImageParserUtils;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.task.GetChallengeQuestions;
import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.android.starterkit.util.ChallengeAnimationUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;
import com.zenrono.reader.sound.AndroidAudio;
import com.zenrono.reader.sound.SoundAssets;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All per-turn state lives in instance fields shared between click handlers, animation listeners
 * and Timer callbacks, so each callback reads whatever question currentQuestion points at when it
 * runs.
 */
@SuppressLint("NewApi")
public class ChallengeActivity extends Activity {

	/**
	 * Stays 0 until a question list is in hand; onResume treats that 0 as the signal to fetch
	 * questions.
	 */
	public int questionCount;
	/**
	 * Questions in play order; the click handlers write answers, times and correctness flags into
	 * these objects, and the same list is passed on to the result screen.
	 */
	public List<ChallengeQuestionTO> questionList;
	/**
	 * Index of the question on screen, also used to index both progress-view arrays; it advances
	 * only when the score badge animation ends.
	 */
	public int currentQuestion;

	ChallengeTO challengeTO;
	/**
	 * Option count of the current question; it sizes optionViewArray and optionStates and bounds
	 * the answer scan in the check methods.
	 */
	private int questionOptionsCount;

	/**
	 * Milliseconds when the current question's options were built; answer time is click time minus
	 * this, so it includes the intro and fade-in delays.
	 */
	private long startTime;

	/**
	 * Option rows and their selected flags are parallel arrays, rebuilt together for every
	 * question.
	 */
	private View[] optionViewArray;
	private boolean[] optionStates;
	private ViewGroup starterOptionsLayout;
	private String groupId;
	private TextView groupName;
	private TextView roundCount;
	private TextView getReadyTxt;
	private View loadingQuestionProgressBar;
	private View introTxtViewsLayout;

	private float fontSizeForOptions;
	private float fontSizeForQuestionText;
	private float fontSizeForQuestionTitle;
	/**
	 * Screen width in inches (widthPixels / xdpi); the inch-based font sizes below are applied
	 * only when this exceeds 3.
	 */
	private float widthInch;

	private TextView starterKitQuestionTitleTxt;
	private TextView starterKitQuestionTxt;
	private ScrollView questionHeader;
	private View tryViewLayout;

	private ImageView receiverImg;
	private TextView receiverTxtView;
	private TextView receiverScoreTxtView;
	private View receiverImgLayout;
	private ImageView challengerImg;
	private TextView challengerTxtView;
	private TextView challengerTxtScoreView;
	private View challengerImgLayout;

	private View challengerViewLayout;
	private View receiverViewLayout;
	private View gameStatusLayout;
	private TextView challengeCurrentQuestionScoreTxtView;
	private TextView challengeCurrentQuestionScoreTxtViewWrong;

	/**
	 * Index of the option clicked for the current question, reset to -1 each time a question is
	 * laid out.
	 */
	int currentSelectedOption = -1;
	private boolean optionItemSelected;
	/**
	 * Set by the first option click and cleared in setOptionsLayout, so only one answer per
	 * question is accepted.
	 */
	private boolean correctAnswerShown;
	private ViewGroup receiverProgressTracker;
	private ViewGroup challengerProgressTracker;

	/**
	 * One square per question for each player, created on question 0; square i is recoloured when
	 * question i is scored.
	 */
	private View[] challengerProgressViews;
	private View[] receiverProgressViews;
	/**
	 * JSON text from the "pushNotificationJson" extra, read only when a ChallengeTO cannot be
	 * taken from the "challengeTO" extra.
	 */
	private String pushNotificationJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starter_kit_challenge_view);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LoginLibUtils.setScales(this);

		try {
			// A RuntimeException here, such as a ClassCastException when the extra holds another
			// type, sends control to the push-JSON fallback.
			challengeTO = (ChallengeTO) getIntent().getExtras().getSerializable("challengeTO");

		} catch (RuntimeException e) {
			pushNotificationJson = getIntent().getExtras().getString("pushNotificationJson");
			parsePushNotificationJson();
		}

		// Covers the case where the extra is simply absent, which yields null rather than an
		// exception.
		if (challengeTO == null) {
			pushNotificationJson = getIntent().getExtras().getString("pushNotificationJson");
			parsePushNotificationJson();
		}

		try {
			// The question list is optional; if it is missing or unreadable, questionList stays
			// null and the questions are fetched later.
			questionList = (List<ChallengeQuestionTO>) getIntent().getExtras().getSerializable("questionList");
		} catch (RuntimeException e) {}

		// challengeTO is non-null here on every path that reaches this line, because
		// parsePushNotificationJson always assigns a new object before it parses.
		groupId = challengeTO.getGroupId();
		LoginLibUtils.setScales(this);

		// setViews must run before any fetch starts, because the fetch task's constructor shows
		// loadingQuestionProgressBar, which is looked up here.
		setViews();

		// With questions supplied by the intent, play starts at once and questionCount becomes
		// non-zero, so onResume will not fetch.
		if (questionList != null && questionList.size() > 0) {
			questionCount = questionList.size();
			currentQuestion = 0;
			loadingQuestionProgressBar.setVisibility(View.GONE);
			this.setOptionsLayout();
		}

		LoginLibUtils.trackPageView(this, "Challenge Test");
	}

	/**
	 * Builds a ChallengeTO for a receiver playing after the challenger has finished. currentTester
	 * 1 and status CHALLENGER_COMPLETED are set before parsing, so they survive a bad JSON string.
	 * Each key is copied only when present, and a missing key leaves that setter uncalled. On
	 * JSONException the trace is printed and the partly filled object is kept.
	 */
	private void parsePushNotificationJson() {
		try {
			challengeTO = new ChallengeTO();
			challengeTO.setCurrentTester(1);
			challengeTO.setStatus(ChallengeTO.ChallengeStatus.CHALLENGER_COMPLETED);
			JSONObject jsonObject = new JSONObject(pushNotificationJson);
			if (jsonObject.has("challengeId")) {
				challengeTO.setChallengeId(jsonObject.getString("challengeId"));
			}
			if (jsonObject.has("groupId")) {
				challengeTO.setGroupId(jsonObject.getString("groupId"));
			}
			if (jsonObject.has("challengerId")) {
				challengeTO.setChallengerId(jsonObject.getString("challengerId"));
			}
			if (jsonObject.has("challengerName")) {
				challengeTO.setChallengerName(jsonObject.getString("challengerName"));
			}
			if (jsonObject.has("challengerProfilePic")) {
				challengeTO.setChallengerProfilePic(jsonObject.getString("challengerProfilePic"));
			}
			if (jsonObject.has("receiverId")) {
				challengeTO.setReceiverId(jsonObject.getString("receiverId"));
			}
			if (jsonObject.has("receiverName")) {
				challengeTO.setReceiverName(jsonObject.getString("receiverName"));
			}
			if (jsonObject.has("receiverProfilePic")) {
				challengeTO.setReceiverProfilePic(jsonObject.getString("receiverProfilePic"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one square per question to the challenger tracker, each 30 * scaleX px with a 7 *
	 * scaleX px left margin; with scaleX 1.5 that gives 45 px squares 10 px apart. It needs
	 * questionList set and adds fresh views on every call.
	 */
	private void setChallengerProgressView() {
		challengerProgressTracker = (ViewGroup) findViewById(R.id.challengerProgressTracker);
		challengerProgressViews = new View[questionList.size()];
		for (int i = 0; i < questionList.size(); i++) {
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (LoginLibConstants.scaleX * 30),
					(int) (LoginLibConstants.scaleX * 30));
			params.leftMargin = (int) (7 * LoginLibConstants.scaleX);
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			challengerProgressTracker.addView(view);
			challengerProgressViews[i] = view;
		}
	}

	/**
	 * Mirror of setChallengerProgressView for the receiver's tracker, with the same sizes and
	 * starting background.
	 */
	private void setReceiverProgressView() {
		receiverProgressTracker = (ViewGroup) findViewById(R.id.receiverProgressTracker);
		receiverProgressViews = new View[questionList.size()];
		for (int i = 0; i < questionList.size(); i++) {
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (LoginLibConstants.scaleX * 30),
					(int) (LoginLibConstants.scaleX * 30));
			params.leftMargin = (int) (7 * LoginLibConstants.scaleX);
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			receiverProgressTracker.addView(view);
			receiverProgressViews[i] = view;
		}
	}

	/**
	 * Binds the challenger panel. The circle background depends on currentTester, and the score
	 * text starts at "0" because the score animation parses this text and adds 10 to it.
	 */
	private void setChallengerLayout() {
		challengerImg = (ImageView) findViewById(R.id.challengerImg);
		challengerTxtView = (TextView) findViewById(R.id.challengerTxtView);
		challengerTxtScoreView = (TextView) findViewById(R.id.challengerTxtScoreView);
		challengerImgLayout = findViewById(R.id.challengerImgLayout);

		if (challengeTO.getCurrentTester() == 1) {
			challengerImgLayout.setBackgroundResource(R.drawable.pick_card_color_circle_background);
		} else {
			challengerImgLayout.setBackgroundResource(R.drawable.throw_card_color_circle_background);
		}

		challengerTxtScoreView.setText("0");
		challengerTxtView.setText(challengeTO.getChallengerName());
		// A null, empty or literal "null" picture value falls through to the bundled placeholder
		// image.
		if (challengeTO.getChallengerProfilePic() != null && challengeTO.getChallengerProfilePic().length() > 0
				&& !challengeTO.getChallengerProfilePic().equalsIgnoreCase("null")) {
			Bitmap deafultIcon = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.dummy_profile_pic_1))
					.getBitmap();
			// Values containing that marker substring are loaded as complete URLs; any other value
			// is treated as a path and appended to the site's base address, with the placeholder
			// bitmap passed to loadBitmap as its default.
			if (challengeTO.getChallengerProfilePic().contains("facebook")) {
				BitmapCacheManager.getInstance().loadBitmap(challengeTO.getChallengerProfilePic(), challengerImg, 150,
						150, deafultIcon);
			} else {
				BitmapCacheManager.getInstance().loadBitmap(
						"http://www.learning-site.example/" + challengeTO.getChallengerProfilePic(), challengerImg, 150, 150,
						deafultIcon);
			}
		} else {
			challengerImg.setImageResource(R.drawable.dummy_profile_pic_1);
		}
	}

	/**
	 * Binds the receiver panel the same way as the challenger's, but it has an extra fallback to a
	 * local image URI before the placeholder.
	 */
	private void setReceiverLayout() {
		receiverImg = (ImageView) findViewById(R.id.receiverImg);
		receiverTxtView = (TextView) findViewById(R.id.receiverTxtView);
		receiverTxtView.setText(challengeTO.getReceiverName());
		receiverScoreTxtView = (TextView) findViewById(R.id.receiverScoreTxtView);
		receiverImgLayout = findViewById(R.id.receiverImgLayout);
		if (challengeTO.getCurrentTester() == 1) {
			receiverImgLayout.setBackgroundResource(R.drawable.pick_card_color_circle_background);
		} else {
			receiverImgLayout.setBackgroundResource(R.drawable.throw_card_color_circle_background);
		}
		receiverScoreTxtView.setText("0");
		if (challengeTO.getReceiverProfilePic() != null && challengeTO.getReceiverProfilePic().length() > 0
				&& !challengeTO.getReceiverProfilePic().equalsIgnoreCase("null")) {
			Bitmap deafultIcon = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.dummy_profile_pic_1))
					.getBitmap();
			if (challengeTO.getReceiverProfilePic().contains("facebook")) {
				BitmapCacheManager.getInstance().loadBitmap(challengeTO.getReceiverProfilePic(), receiverImg, 150, 150,
						deafultIcon);
			} else {
				BitmapCacheManager.getInstance().loadBitmap(
						"http://www.learning-site.example/" + challengeTO.getReceiverProfilePic(), receiverImg, 150, 150,
						deafultIcon);
			}
		} else if (challengeTO.getReceiverProfileUri() != null && challengeTO.getReceiverProfileUri().length() > 0) {
			receiverImg.setImageURI(Uri.parse(challengeTO.getReceiverProfileUri()));
		} else {
			receiverImg.setImageResource(R.drawable.dummy_profile_pic_1);
		}
	}

	/**
	 * Looks up and initialises every view used later. The intro and player panels are set first,
	 * and the status panel and question title start hidden until the animations reveal them.
	 */
	private void setViews() {
		this.setIntroViews();
		this.setChallengerLayout();
		this.setReceiverLayout();
		receiverViewLayout = findViewById(R.id.receiverViewLayout);
		challengerViewLayout = findViewById(R.id.challengerViewLayout);
		gameStatusLayout = findViewById(R.id.gameStatusLayout);
		gameStatusLayout.setVisibility(View.INVISIBLE);
		starterKitQuestionTitleTxt = (TextView) findViewById(R.id.starterKitQuestionTitleTxt);
		starterKitQuestionTitleTxt.setVisibility(View.GONE);
		starterKitQuestionTxt = (TextView) findViewById(R.id.starterKitQuestionTxt);

		loadingQuestionProgressBar = findViewById(R.id.loadingQuestionProgressBar);
		questionHeader = (ScrollView) findViewById(R.id.questionHeader);
		tryViewLayout = findViewById(R.id.tryViewLayout);
		tryViewLayout.setVisibility(View.INVISIBLE);
		// Retry view shown by postFailed; a tap restarts the fetch only when a connection is
		// present, otherwise it shows a toast and stays visible.
		tryViewLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (LoginLibUtils.isConnected(ChallengeActivity.this)) {
					loadChallenge();
					tryViewLayout.setVisibility(View.INVISIBLE);
				} else {
					LoginLibUtils.showToastInCenter(ChallengeActivity.this, "Please connect to internet.");
				}
			}
		});

		LoginLibUtils.setProgressAnimation(loadingQuestionProgressBar);

		// Example: a screen 1600 px wide at 213 xdpi is about 7.5 in, giving option text of 7.5 /
		// 26 ≈ 0.29 in; a 1080 px screen at 420 xdpi is about 2.6 in, so the layout's own sizes
		// are kept.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		widthInch = metrics.widthPixels / metrics.xdpi;

		fontSizeForOptions = widthInch / 26;
		fontSizeForQuestionText = widthInch / 25;
		fontSizeForQuestionTitle = widthInch / 24;

		if (widthInch > 3) {
			starterKitQuestionTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForQuestionTitle);
			starterKitQuestionTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForQuestionText);
		}

		this.loadAudio();
		hideBottomBar();
		// Both score badges stay hidden until an answer is scored.
		challengeCurrentQuestionScoreTxtView = (TextView) findViewById(R.id.challengeCurrentQuestionScoreTxtView);
		challengeCurrentQuestionScoreTxtViewWrong = (TextView) findViewById(R.id.challengeCurrentQuestionScoreTxtViewWrong);
		challengeCurrentQuestionScoreTxtView.setVisibility(View.GONE);
		challengeCurrentQuestionScoreTxtViewWrong.setVisibility(View.GONE);
	}

	/**
	 * Stores four sounds in shared static SoundAssets fields; generateScoreForCurrentQuestion
	 * plays the right-answer and wrong-answer ones, so loading has to finish before the first
	 * click.
	 */
	protected void loadAudio() {
		AndroidAudio aa = new AndroidAudio(this);
		SoundAssets.lessonComplete = aa.newSound("sounds/lesson_complete.mp3");
		SoundAssets.lessonFailed = aa.newSound("sounds/lesson_failed.mp3");
		SoundAssets.correctAnswer = aa.newSound("sounds/right_answer.mp3");
		SoundAssets.wrongAnswer = aa.newSound("sounds/wrong_answer.mp3");
	}

	/**
	 * Puts the system bars in low-profile mode on API 14 and above; option clicks call this again.
	 */
	private void hideBottomBar() {
		if (Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
			setupLowProfileWindow();
		}
	}

	/**
	 * Clears all system UI visibility flags by setting them to 0.
	 */
	@TargetApi(14)
	private void setupHighProfileWindow() {
		if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
	}

	/**
	 * Sets only SYSTEM_UI_FLAG_LOW_PROFILE, which dims the system bars without hiding them.
	 */
	@TargetApi(14)
	private void setupLowProfileWindow() {
		if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Prepares the intro texts hidden, with pixel sizes scaled from a base of 56 or 46 (e.g. 56 *
	 * 1.5 = 84 px), so animateIntroViews only has to reveal them.
	 */
	private void setIntroViews() {
		introTxtViewsLayout = findViewById(R.id.introTxtViewsLayout);
		groupName = (TextView) findViewById(R.id.groupName);
		roundCount = (TextView) findViewById(R.id.roundCount);
		getReadyTxt = (TextView) findViewById(R.id.getReadyTxt);

		roundCount.setVisibility(View.INVISIBLE);
		getReadyTxt.setVisibility(View.INVISIBLE);

		float groupNameTextSize = 56 * LoginLibConstants.scaleX;
		float getReadyTxtSize = 46 * LoginLibConstants.scaleX;
		float roundCountTextSize = 46 * LoginLibConstants.scaleX;

		groupName.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupNameTextSize);
		getReadyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getReadyTxtSize);
		roundCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, roundCountTextSize);

		introTxtViewsLayout.setVisibility(View.GONE);
	}

	/**
	 * Variant of the entry animation that slides the two player panels in from the left and the
	 * right over 600 ms on question 0 and starts animateIntroViews when the right-hand slide ends;
	 * for later questions it goes straight to the intro.
	 */
	private void animateUserDetailViewsOld() {
		if (currentQuestion == 0) {
			gameStatusLayout.setVisibility(View.VISIBLE);
			Animation slideInLeftAnimation = AnimationUtils.loadAnimation(ChallengeActivity.this,
					R.anim.gamestatus_anim_fromleft);
			Animation slideInRightAnimation = AnimationUtils.loadAnimation(ChallengeActivity.this,
					R.anim.gamestatus_anim_fromright);
			AnimationSet slideInLeftRightSet = new AnimationSet(true);
			slideInLeftRightSet.addAnimation(slideInLeftAnimation);
			slideInLeftRightSet.addAnimation(slideInRightAnimation);
			receiverViewLayout.setAnimation(slideInRightAnimation);
			challengerViewLayout.setAnimation(slideInLeftAnimation);
			slideInLeftAnimation.setDuration(600);
			slideInRightAnimation.setDuration(600);
			slideInLeftRightSet.setDuration(600);
			slideInLeftRightSet.setInterpolator(new DecelerateInterpolator());
			slideInLeftRightSet.start();
			slideInRightAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					ChallengeActivity.this.animateIntroViews();
				}
			});
		} else {
			animateIntroViews();
		}
	}

	/**
	 * Sizes a score badge in inches: 70 * scaleX px divided by xdpi, capped at 0.3 in. Example:
	 * scaleX 1.5 gives 105 px; at 320 xdpi that is 0.33 in, which is capped to 0.3.
	 */
	private void getSocreTextSize(TextView welcomeTxt) {
		LoginLibUtils.setScales(this);
		float textSize = 70 * LoginLibConstants.scaleX;
		float xdpi = getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = textSize / xdpi;
		if (textSizeInInch > 0.3) {
			textSizeInInch = 0.3f;
		}
		welcomeTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
	}

	/**
	 * Scores the current question for whoever is playing: it picks the right or wrong badge and
	 * its sound from the current tester's correctness flag, pops the badge in over 600 ms, and one
	 * second later hands it to translateScoreViewToUserProgress.
	 */
	private void generateScoreForCurrentQuestion() {

		final ChallengeQuestionTO questionTO = questionList.get(currentQuestion);
		final View tempView;
		if (this.challengeTO.getCurrentTester() == 0) {
			if (questionTO.isChallengerAnsweredCorrectly()) {
				tempView = this.challengeCurrentQuestionScoreTxtView;
				SoundAssets.correctAnswer.play(1);
			} else {
				tempView = this.challengeCurrentQuestionScoreTxtViewWrong;
				SoundAssets.wrongAnswer.play(1);
			}
		} else {
			if (questionTO.isReceiverAnsweredCorrectly()) {
				tempView = this.challengeCurrentQuestionScoreTxtView;
				SoundAssets.correctAnswer.play(1);
			} else {
				tempView = this.challengeCurrentQuestionScoreTxtViewWrong;
				SoundAssets.wrongAnswer.play(1);
			}
		}

		// Width and height are both set to the measured cell width, so the badge is square; the
		// fly-in step relies on this when it uses half the width as the vertical centre offset.
		LayoutParams layoutParams = tempView.getLayoutParams();
		getSocreTextSize((TextView) tempView);
		int cellWidth = LoginLibUtils.measureCellWidth(this, tempView);
		layoutParams.width = cellWidth;
		layoutParams.height = cellWidth;

		tempView.setVisibility(View.VISIBLE);
		ObjectAnimator animX = ObjectAnimator.ofFloat(tempView, "scaleX", 0f, 1f);
		ObjectAnimator animY = ObjectAnimator.ofFloat(tempView, "scaleY", 0f, 1f);
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.setDuration(600);
		animY.setDuration(600);
		animX.setDuration(600);
		animSetXY.play(animX).with(animY);
		animSetXY.setInterpolator(new BounceInterpolator());
		animSetXY.start();
		// TimerTask runs on a background thread, so the view work is posted back with
		// runOnUiThread; the 1000 ms delay covers the 600 ms pop-in plus a pause.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ChallengeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ChallengeActivity.this.translateScoreViewToUserProgress(tempView, questionTO);
					}
				});
			}
		}, 1000);
	}

	/**
	 * Sums getTop up the parent chain until the parent is the root view, giving the view's top in
	 * root coordinates; a view at 10 inside a parent at 40 that sits in the root returns 50.
	 */
	public static int getCorrectTop(View aView) {
		if (aView.getParent() == aView.getRootView()) {
			return aView.getTop();
		} else {
			return aView.getTop() + getCorrectTop((View) aView.getParent());
		}
	}

	/**
	 * Horizontal counterpart of getCorrectTop, summing getLeft up to the root view.
	 */
	public static int getCorrectLeft(View aView) {
		if (aView.getParent() == aView.getRootView()) {
			return aView.getLeft();
		} else {
			return aView.getLeft() + getCorrectLeft((View) aView.getParent());
		}
	}

	/**
	 * Flies the badge from its own centre to the centre of the current question's progress square
	 * while shrinking it to the square's size, then updates the scores and moves play on when the
	 * animation ends.
	 */
	private void translateScoreViewToUserProgress(final View view, final ChallengeQuestionTO questionTO) {

		View finalView;
		if (challengeTO.getCurrentTester() == 0) {
			finalView = challengerProgressViews[currentQuestion];
		} else {
			finalView = receiverProgressViews[currentQuestion];
		}
		// Scale factor that shrinks the badge to the square's width; a 120 px badge flying to a 30
		// px square ends at 0.25.
		float scalewidth = (float) finalView.getWidth() / (float) view.getWidth();
		ObjectAnimator posX = ObjectAnimator.ofFloat(view, "scaleX", 1f, scalewidth);
		ObjectAnimator posY = ObjectAnimator.ofFloat(view, "scaleY", 1f, scalewidth);

		int[] finalCoord = new int[2];
		finalCoord[0] = getCorrectLeft(finalView) + finalView.getWidth() / 2;
		finalCoord[1] = getCorrectTop(finalView) + finalView.getWidth() / 2;

		int[] initialCoord = new int[2];
		initialCoord[0] = getCorrectLeft(view) + view.getWidth() / 2;
		initialCoord[1] = getCorrectTop(view) + view.getWidth() / 2;

		// Translation is the target centre minus the start centre; a badge centred at (540, 900)
		// going to a square centred at (100, 200) moves by (-440, -700).
		int xTranslationValue = -1 * (initialCoord[0] - finalCoord[0]);
		int yTranslationValue = -1 * (initialCoord[1] - finalCoord[1]);

		ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", xTranslationValue);
		ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", yTranslationValue);
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.setDuration(600);
		posX.setDuration(600);
		posY.setDuration(600);
		translationX.setDuration(600);
		translationY.setDuration(600);
		animSetXY.play(posX).with(posY).with(translationX).with(translationY);
		animSetXY.setInterpolator(new DecelerateInterpolator());
		animSetXY.start();
		animSetXY.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {}

			@Override
			public void onAnimationRepeat(Animator arg0) {}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// A receiver answer of -1 is taken as not given, and in that case the receiver
				// square and score are left untouched.
				if (questionTO.getReceiverAnswer() != -1) {
					if (questionTO.isReceiverAnsweredCorrectly()) {
						String receiverTxtViewScoreText = receiverScoreTxtView.getText().toString();
						int receiverTxtViewScore = Integer.parseInt(receiverTxtViewScoreText);
						receiverTxtViewScore += 10;
						receiverScoreTxtView.setText("" + receiverTxtViewScore);
						receiverProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_correct_background);
					} else {
						receiverProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_incorrect_background);
					}
				}

				// Evaluated on every turn: during the receiver's turn this recolours the
				// challenger's square from the stored result and adds 10 to the challenger's
				// displayed score when that answer was correct.
				if (questionTO.isChallengerAnsweredCorrectly()) {
					String challengerTxtViewScoreText = challengerTxtScoreView.getText().toString();
					int challengerTxtViewScore = Integer.parseInt(challengerTxtViewScoreText);
					challengerTxtViewScore += 10;
					challengerTxtScoreView.setText("" + challengerTxtViewScore);
					challengerProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_correct_background);
				} else {
					challengerProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_incorrect_background);
				}
				// currentQuestion is advanced before the next layout, so setOptionsLayout reads
				// the new question; after the last one, finishTest runs instead.
				currentQuestion++;
				if (currentQuestion >= questionCount) {
					finishTest();
				} else {
					setOptionsLayout();
				}

				// The badge is hidden and its scale and translation are reset, so the same view
				// starts from its laid-out position the next time it is shown.
				view.setVisibility(View.GONE);
				ViewHelper.setScaleX(view, 1f);
				ViewHelper.setScaleY(view, 1f);
				ViewHelper.setTranslationX(view, 0);
				ViewHelper.setTranslationY(view, 0);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
	}

	/**
	 * Entry step for every question. On question 0 it reveals the status panel, slides it down
	 * from the top over 400 ms, and starts animateIntroViews when that slide ends; later questions
	 * go straight to the intro.
	 */
	private void animateUserDetailViews() {
		if (currentQuestion == 0) {
			gameStatusLayout.setVisibility(View.VISIBLE);
			Animation slideInTopAnimation = AnimationUtils.loadAnimation(ChallengeActivity.this,
					R.anim.gamestatus_anim_fromtop);
			Animation slideInBottomAnimation = AnimationUtils.loadAnimation(ChallengeActivity.this,
					R.anim.checkresult_anim_frombottom);
			AnimationSet slideInLeftRightSet = new AnimationSet(true);
			slideInLeftRightSet.addAnimation(slideInTopAnimation);
			slideInLeftRightSet.addAnimation(slideInBottomAnimation);
			gameStatusLayout.setAnimation(slideInTopAnimation);
			slideInBottomAnimation.setDuration(400);
			slideInTopAnimation.setDuration(400);
			slideInLeftRightSet.setDuration(400);
			slideInLeftRightSet.setInterpolator(new DecelerateInterpolator());
			slideInLeftRightSet.start();
			slideInTopAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					ChallengeActivity.this.animateIntroViews();
				}
			});
		} else {
			animateIntroViews();
		}
	}

	/**
	 * Shows the pre-question text, then after a delay starts animateOptions. Question 0 builds
	 * both progress trackers and fades in the whole intro for 2000 ms; later questions hide the
	 * group name and get-ready text and fade in only "ROUND n" for 1000 ms, e.g. index 2 shows
	 * "ROUND 3".
	 */
	private void animateIntroViews() {
		AnimatorSet animSetXY;
		int delay = 2000;

		if (currentQuestion == 0) {
			// Trackers are built here, once, before any option can be clicked, because
			// translateScoreViewToUserProgress indexes them by currentQuestion.
			setChallengerProgressView();
			setReceiverProgressView();
			introTxtViewsLayout.setVisibility(View.VISIBLE);
			roundCount.setVisibility(View.VISIBLE);
			getReadyTxt.setVisibility(View.VISIBLE);
			animSetXY = ChallengeAnimationUtils
					.setAnimation(introTxtViewsLayout, 500, ChallengeAnimationUtils.ANIMATION_TECHNIQUES.ALPHA);
			animSetXY.start();
		} else {
			groupName.setVisibility(View.GONE);
			getReadyTxt.setVisibility(View.GONE);
			roundCount.setText("ROUND " + (currentQuestion + 1));
			delay = 1000;
			introTxtViewsLayout.setVisibility(View.VISIBLE);
			roundCount.setVisibility(View.VISIBLE);
			animSetXY = ChallengeAnimationUtils.setAnimation(roundCount, 500,
					ChallengeAnimationUtils.ANIMATION_TECHNIQUES.ALPHA);
			animSetXY.start();
		}

		// The Timer fires off the UI thread, so animateOptions is posted back to it.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ChallengeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ChallengeActivity.this.animateOptions();
					}
				});
			}
		}, delay);
	}

	/**
	 * Hides the intro, sets every option invisible so the fade starts from nothing, and fades the
	 * question in over 300 ms. 1500 ms later the first option fades in over 150 ms, with each
	 * later option chained to the end of the one before; four options take about 600 ms. Index 0
	 * is read directly, so a question needs at least one option.
	 */
	private void animateOptions() {
		introTxtViewsLayout.setVisibility(View.GONE);
		for (int i = 0; i < optionViewArray.length; i++) {
			optionViewArray[i].setVisibility(View.INVISIBLE);
		}
		questionHeader.setVisibility(View.VISIBLE);
		starterKitQuestionTxt.setVisibility(View.VISIBLE);
		AnimatorSet animSetXY = ChallengeAnimationUtils.setAnimation(starterKitQuestionTxt, 300,
				ChallengeAnimationUtils.ANIMATION_TECHNIQUES.ALPHA);
		animSetXY.start();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				ChallengeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ChallengeActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AnimatorSet animSetXY = ChallengeAnimationUtils.setAnimation(optionViewArray[0], 150,
										ChallengeAnimationUtils.ANIMATION_TECHNIQUES.ALPHA);
								optionViewArray[0].setVisibility(View.VISIBLE);
								animSetXY.start();
								for (int i = 1; i < optionViewArray.length; i++) {
									animSetXY = ChallengeAnimationUtils.animateViewOnEnd(animSetXY,
											optionViewArray[i], 150,
											ChallengeAnimationUtils.ANIMATION_TECHNIQUES.ALPHA);
								}
							}
						});

					}
				});
			}
		}, 1500);
	}

	/**
	 * Starts the background fetch only when no questions are loaded yet. On API 11 and above it
	 * uses the thread-pool executor, because plain execute there runs tasks one at a time on a
	 * serial executor.
	 */
	private void loadChallenge() {
		if (questionList == null || questionList.size() == 0) {
			LocalGetStarterKitQuestions localGetStarterKitQuestions = new LocalGetStarterKitQuestions(
					this.challengeTO.getChallengeId(), this.groupId, this);
			if (Build.VERSION.SDK_INT >= 11) {
				localGetStarterKitQuestions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				localGetStarterKitQuestions.execute(new Void[] {});
			}
		}
	}

	/**
	 * questionCount is still 0 until a list arrives, so each resume before then retries the fetch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (questionCount == 0) {
			loadChallenge();
		}
	}

	protected void setAnimation() {}

	/**
	 * Ends the turn. With no questions it just closes. Otherwise it sets the status from
	 * currentTester, adds 10 per correct answer to each player's stored score, and after 500 ms
	 * opens the result screen and closes this one.
	 */
	protected void finishTest() {
		if (questionList == null) {
			finish();
			return;
		}
		if (challengeTO.getCurrentTester() == 0) {
			challengeTO.setStatus(ChallengeTO.ChallengeStatus.CHALLENGER_COMPLETED);
		} else if (challengeTO.getCurrentTester() == 1) {
			challengeTO.setStatus(ChallengeTO.ChallengeStatus.COMPLETED);
		}
		// Scores are added to whatever challengeTO already holds; for example, 3 correct
		// challenger answers add 30 to the existing challenger score.
		for (int i = 0; i < questionList.size(); i++) {
			ChallengeQuestionTO q = questionList.get(i);
			if (q.isChallengerAnsweredCorrectly()) {
				challengeTO.setChallengerScore(challengeTO.getChallengerScore() + 10);
			}
			if (q.isReceiverAnsweredCorrectly()) {
				challengeTO.setReceiverScore(challengeTO.getReceiverScore() + 10);
			}
		}
		// The result screen is started from the Timer thread 500 ms later, which lets the last
		// badge update stay on screen briefly.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(ChallengeActivity.this, ChallengeResultActivity.class);
				intent.putExtra("challengeTO", challengeTO);
				// The cast requires questionList to be an ArrayList; any other List type throws
				// ClassCastException here.
				intent.putExtra("questionList", (ArrayList<ChallengeQuestionTO>) questionList);
				ChallengeActivity.this.startActivity(intent);
				ChallengeActivity.this.finish();
			}
		}, 500);
	}

	/**
	 * On the challenger's turn, records the elapsed time and the lowest-index selected option. On
	 * every turn it then sets the correct flag when the stored challenger answer equals the
	 * correct one; the flag is only ever set to true, never cleared.
	 */
	private void checkForChallenger() {
		ChallengeQuestionTO questionTO = questionList.get(currentQuestion);
		boolean b;
		if (challengeTO.getCurrentTester() == 0) {
			questionTO.setTimeTakenByChallenger(System.currentTimeMillis() - startTime + "");
			for (int i = 0; i < questionOptionsCount; i++) {
				b = optionStates[i];
				if (b) {
					questionTO.setChallengerAnswer(i);
					break;
				}
			}
		}
		// On the receiver's turn this compares the challenger's earlier stored answer, so that
		// flag is rebuilt from existing data rather than changed by this click.
		if (questionTO.getCorrectAnswer() == questionTO.getChallengerAnswer()) {
			questionTO.setChallengerAnsweredCorrectly(true);
		}
	}

	/**
	 * Receiver counterpart of checkForChallenger: it records time and answer only when
	 * currentTester is 1, then checks the stored receiver answer against the correct one.
	 */
	private void checkForReceiver() {
		ChallengeQuestionTO questionTO = questionList.get(currentQuestion);
		boolean b;
		if (challengeTO.getCurrentTester() == 1) {
			questionTO.setTimeTakenByReceiver(System.currentTimeMillis() - startTime + "");
			for (int i = 0; i < questionOptionsCount; i++) {
				b = optionStates[i];
				if (b) {
					questionTO.setReceiverAnswer(i);
					break;
				}
			}
		}
		if (questionTO.getCorrectAnswer() == questionTO.getReceiverAnswer()) {
			questionTO.setReceiverAnsweredCorrectly(true);
		}
	}

	protected void showCorrectAnswer() { this.generateScoreForCurrentQuestion(); }

	/**
	 * setBackgroundResource can replace a view's padding with the drawable's own padding, so the
	 * four padding values are saved first and restored afterwards.
	 */
	private void resetPadding(View theView, int resource) {
		int bottom = theView.getPaddingBottom();
		int top = theView.getPaddingTop();
		int right = theView.getPaddingRight();
		int left = theView.getPaddingLeft();
		theView.setBackgroundResource(resource);
		theView.setPadding(left, top, right, bottom);
	}

	/**
	 * Returns one option row to its unselected look (default backgrounds, hidden inner dot, grey
	 * text) and clears its flag in optionStates.
	 */
	private void resetPreviousSelected(int tempI) {
		View optionLayout = optionViewArray[tempI].findViewById(R.id.starterKitOptionLayout);
		View outerView = optionViewArray[tempI].findViewById(R.id.starter_radio_option_outer_whiteView);
		View innerView = optionViewArray[tempI].findViewById(R.id.starter_radio_option_inner_whiteView);
		TextView optionTextView = (TextView) optionViewArray[tempI].findViewById(R.id.optionTextView);

		resetPadding(optionLayout, R.drawable.starter_kit_item_option_background);
		resetPadding(outerView, R.drawable.starter_radio_option_outer_grey);
		innerView.setVisibility(View.INVISIBLE);
		optionTextView.setTextColor(Color.rgb(76, 76, 76));
		optionStates[tempI] = false;
	}

	/**
	 * Lays out the current question: it hides the header, clears the answered guard, sets the
	 * question text, replaces the option rows, starts the answer clock and begins the entry
	 * animation. It does nothing else when questionList is null or empty.
	 */
	protected void setOptionsLayout() {
		questionHeader.setVisibility(View.GONE);
		correctAnswerShown = false;
		if (questionList != null && questionList.size() > 0) {
			questionHeader.scrollTo(0, 0);
			ChallengeQuestionTO questionTO = questionList.get(currentQuestion);

			String questionTxt = questionTO.getQuestionText();
			try {
				byte[] spbyte = questionTxt.getBytes("UTF-8");
				questionTxt = new String(spbyte, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			ImageParserUtils.setText(starterKitQuestionTxt, questionTxt, this);

			currentSelectedOption = -1;
			questionOptionsCount = questionTO.getOptions().size();
			// Old rows are removed from their parent first; without this, each question's options
			// would pile up under the previous ones in starterOptionsLayout.
			if (optionViewArray != null) {
				for (int i = 0; i < optionViewArray.length; i++) {
					ViewGroup parent = (ViewGroup) optionViewArray[i].getParent();
					parent.removeView(optionViewArray[i]);
					optionViewArray[i] = null;
				}
			}
			optionViewArray = new View[questionOptionsCount];
			optionStates = new boolean[questionOptionsCount];
			starterOptionsLayout = (ViewGroup) findViewById(R.id.starterOptionsLayout);
			for (int i = 0; i < questionOptionsCount; i++) {
				// Each row is inflated with no parent and then added to the options container, so
				// its layout parameters come from that addView call.
				final View view = View.inflate(ChallengeActivity.this, R.layout.starter_kit_option_item, null);
				optionStates[i] = false;
				optionViewArray[i] = view;
				TextView optionTextView = (TextView) view.findViewById(R.id.optionTextView);
				String optionTxt = (String) questionTO.getOptions().get(i);
				try {
					byte[] spbyte = optionTxt.getBytes("UTF-8");
					optionTxt = new String(spbyte, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ImageParserUtils.setText(optionTextView, optionTxt, this);
				// Inch-based option text size applies only on screens wider than 3 in, matching
				// the question text rule in setViews.
				if (widthInch > 3) {
					optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForOptions);
				}
				starterOptionsLayout.addView(view);
			}
			setOptionClickListner();
			// The clock starts before the intro and option animations, so measured answer times
			// include those delays.
			startTime = System.currentTimeMillis();
			animateUserDetailViews();
		}
	}

	/**
	 * Gives each option row a click handler that captures its own index, since the loop variable
	 * cannot be used inside the anonymous class.
	 */
	private void setOptionClickListner() {
		for (int i = 0; i < optionViewArray.length; i++) {
			final int tempI = i;
			View starterKitOptionLayoutView = optionViewArray[i].findViewById(R.id.starterKitOptionLayout);
			starterKitOptionLayoutView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ChallengeActivity.this.hideBottomBar();
					// Only the first click after a layout is handled; later clicks on the same
					// question do nothing until setOptionsLayout clears the flag.
					if (!ChallengeActivity.this.correctAnswerShown) {
						correctAnswerShown = true;
						// The flag is set before both checks run, because they find the answer by
						// scanning optionStates for the first true entry.
						optionStates[tempI] = true;
						checkForChallenger();
						checkForReceiver();
						TextView optionTextView = ((TextView) optionViewArray[tempI].findViewById(R.id.optionTextView));
						ChallengeQuestionTO questionTO = questionList.get(currentQuestion);
						// Text colour follows the current tester's correctness flag, so the
						// clicked option turns the right or the wrong colour.
						if (ChallengeActivity.this.challengeTO.getCurrentTester() == 0) {
							if (questionTO.isChallengerAnsweredCorrectly()) {
								optionTextView.setTextColor(getResources().getColor(R.color.challengeRightOptionPressed));
							} else {
								optionTextView.setTextColor(getResources().getColor(R.color.challengeWrongOptionPressed));
							}
						} else {
							if (questionTO.isReceiverAnsweredCorrectly()) {
								optionTextView.setTextColor(getResources().getColor(R.color.challengeRightOptionPressed));
							} else {
								optionTextView.setTextColor(getResources().getColor(R.color.challengeWrongOptionPressed));
							}
						}
						currentSelectedOption = tempI;
						showCorrectAnswer();
					}
				};
			});
		}
	}

	/**
	 * Asks before quitting. Cancel only dismisses; Quit calls finishTest, which still totals the
	 * answers given so far and opens the result screen.
	 */
	protected void showQuitPrompt(Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Are you sure about that?");
		alertDialog.setMessage("All progress will be lost.");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Quit", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ChallengeActivity.this.finishTest();
			}
		});
		alertDialog.show();
	}

	/**
	 * Back never closes directly; it always goes through the quit prompt.
	 */
	@Override
	public void onBackPressed() { this.showQuitPrompt(this); }

	/**
	 * Fetch task bound to this activity: it shows the loading indicator when created and, on
	 * completion, either starts play or shows the retry view.
	 */
	private class LocalGetStarterKitQuestions extends GetChallengeQuestions {

		public LocalGetStarterKitQuestions(String challengeId, String groupId, Context context) {
			super(challengeId, groupId, context);
			// The indicator is shown in the constructor, which runs wherever the task is created;
			// loadChallenge creates it from onResume or from the retry click.
			ChallengeActivity.this.loadingQuestionProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void postSuccessful() {
			// Resets play to the first question and lays it out, exactly as onCreate does when the
			// questions arrive with the intent.
			ChallengeActivity.this.questionCount = questionList.size();
			ChallengeActivity.this.questionList = questionList;
			ChallengeActivity.this.currentQuestion = 0;
			ChallengeActivity.this.loadingQuestionProgressBar.setVisibility(View.GONE);
			ChallengeActivity.this.setOptionsLayout();
			Intent intent = new Intent("CHALLENGE_ACCEPTED");
			// The challenge id must be a decimal integer string, or parseInt throws
			// NumberFormatException before the broadcast is sent.
			intent.putExtra("challengeId", Integer.parseInt(challengeTO.getChallengeId()));
			sendBroadcast(intent);
		}

		@Override
		public void postFailed() {
			// Leaves questionCount at 0, so besides the retry tap, the next onResume also tries
			// the fetch again.
			ChallengeActivity.this.loadingQuestionProgressBar.setVisibility(View.GONE);
			ChallengeActivity.this.tryViewLayout.setVisibility(View.VISIBLE);
		}
	}
}
