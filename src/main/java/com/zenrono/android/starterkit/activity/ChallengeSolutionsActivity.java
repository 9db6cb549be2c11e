/*
 * Shows the explanation of each question in a challenge between a challenger and a receiver,
 * reading the challenge, its question list and the starting index from the intent extras.
 * initializeViews fills both players' name, photo and score areas and builds one progress dot per
 * question for each player. It then creates the pager of explanations. Each page selection calls
 * setCurrentScoreAndProgress, which shows the running scores and marks only the selected
 * question's dot. The progress arrays and score views are assigned by the setup methods and must
 * exist before setCurrentScoreAndProgress first runs.
 */
package com.zenrono.android.starterkit.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.adapter.ChallengeExplanationQuestionListAdapter;
import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.util.BitmapCacheManager;

import java.util.List;

public class ChallengeSolutionsActivity extends Activity {
	private ChallengeTO challengeTO;
	private ImageView challengerImg;
	private ImageView receiverImg;
	private TextView challengerTxtView;
	private TextView receiverTxtView;
	private TextView challengerTxtScoreView;
	private TextView receiverScoreTxtView;
	private View challengerImgLayout;
	private View receiverImgLayout;
	private View challengeCurrentQuestionScoreTxtView;
	private View challengeCurrentQuestionScoreTxtViewWrong;
	private View introTxtViewsLayout;
	private ViewGroup receiverProgressTracker;
	private ViewGroup challengerProgressTracker;
	private View[] receiverProgressViews;
	private View[] challengerProgressViews;
	private ViewPager questionExplanationPager;
	private ChallengeExplanationQuestionListAdapter adapter;
	private List<ChallengeQuestionTO> questionList;
	private int currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starter_kit_challenge_view);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// getExtras must not be null and must carry both serializable entries; a missing
		// currentItem reads as 0.
		challengeTO = (ChallengeTO) getIntent().getExtras().getSerializable("challengeTO");
		questionList = (List<ChallengeQuestionTO>) getIntent().getExtras().getSerializable("questionList");
		currentItem = getIntent().getExtras().getInt("currentItem");
		initializeViews();
		LoginLibUtils.trackPageView(this, "Challenge Solutions");
	}

	private void initializeViewPager() {
		questionExplanationPager = (ViewPager) findViewById(R.id.questionExplanationPager);
		questionExplanationPager.setVisibility(View.VISIBLE);
		// The adapter gets the same questionList that sizes the progress arrays, so a page number
		// is also the index of that question's dots.
		adapter = new ChallengeExplanationQuestionListAdapter(this,questionExplanationPager, questionList);
		questionExplanationPager.setAdapter(adapter);
		questionExplanationPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageSelected(int arg0) {
						setCurrentScoreAndProgress(arg0);
					}

				});
	}

	/**
	 * Order matters: the layout setters assign the image layouts and score views,
	 * setPhotoBackground then reads those layouts and sets their backgrounds again, and the
	 * progress views must exist before the first score update.
	 */
	private void initializeViews() {
		introTxtViewsLayout = findViewById(R.id.introTxtViewsLayout);
		introTxtViewsLayout.setVisibility(View.GONE);
		challengeCurrentQuestionScoreTxtView = findViewById(R.id.challengeCurrentQuestionScoreTxtView);
		challengeCurrentQuestionScoreTxtViewWrong = findViewById(R.id.challengeCurrentQuestionScoreTxtViewWrong);
		challengeCurrentQuestionScoreTxtView.setVisibility(View.GONE);
		challengeCurrentQuestionScoreTxtViewWrong.setVisibility(View.GONE);
		setChallengerLayout();
		setReceiverLayout();
		setPhotoBackground();
		setChallengerProgressView();
		setReceiverProgressView();
		// Called directly so the header matches currentItem without relying on the pager's
		// page-selected callback, which does not fire when the requested page is already the
		// current one, as with index 0.
		setCurrentScoreAndProgress(currentItem);
		initializeViewPager();
		questionExplanationPager.setCurrentItem(currentItem);
	}

	/**
	 * Precondition: currentQuestion lies between 0 and questionList.size() minus 1, and both
	 * progress arrays hold one view per question. Every dot is reset to unattempted, then only the
	 * selected question's dot is coloured. With five questions and page 2, dots 0, 1, 3 and 4 stay
	 * unattempted and dot 2 shows correct or incorrect.
	 */
	private void setCurrentScoreAndProgress(int currentQuestion) {
		ChallengeQuestionTO questionTO = questionList.get(currentQuestion);
		for (int count = 0; count < questionList.size(); count++) {
			challengerProgressViews[count].setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			receiverProgressViews[count].setBackgroundResource(R.drawable.challenge_question_unattempted_background);
		}
		// These are the running totals stored on the question, not the challenge's final scores.
		challengerTxtScoreView.setText(questionTO.getChallengerScoreUptoQuestion() + "");

		// A current tester of 0 shows NA for the receiver and leaves the receiver's dot
		// unattempted.
		if(challengeTO.getCurrentTester() == 0){
			receiverScoreTxtView.setText("NA");
		}else{
			receiverScoreTxtView.setText(questionTO.getReceiverScoreUptoQuestion() + "");
			if (questionTO.isReceiverAnsweredCorrectly()) {
				receiverProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_correct_background);
			} else {
				receiverProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_incorrect_background);
			}
		}

		if (questionTO.isChallengerAnsweredCorrectly()) {
			challengerProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_correct_background);
		} else {
			challengerProgressViews[currentQuestion].setBackgroundResource(R.drawable.challenge_question_incorrect_background);
		}
	}

	/**
	 * Adds one 30 by 30 view with a 7 left margin per question; LinearLayout.LayoutParams takes
	 * raw pixels, so these sizes are not scaled by screen density.
	 */
	private void setChallengerProgressView() {
		challengerProgressTracker = (ViewGroup) findViewById(R.id.challengerProgressTracker);
		challengerProgressViews = new View[questionList.size()];
		for (int count = 0; count < questionList.size(); count++) {
			View view = new View(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
			layoutParams.leftMargin = 7;
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			challengerProgressTracker.addView(view);
			challengerProgressViews[count] = view;
		}
	}

	/**
	 * Mirrors setChallengerProgressView for the receiver's row; both arrays must stay as long as
	 * questionList, since setCurrentScoreAndProgress indexes them together.
	 */
	private void setReceiverProgressView() {
		receiverProgressTracker = (ViewGroup) findViewById(R.id.receiverProgressTracker);
		receiverProgressViews = new View[questionList.size()];
		for (int count = 0; count < questionList.size(); count++) {
			View view = new View(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
			layoutParams.leftMargin = 7;
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.challenge_question_unattempted_background);
			receiverProgressTracker.addView(view);
			receiverProgressViews[count] = view;
		}
	}

	/**
	 * For a completed challenge, the higher scorer's layout gets the correct background and the
	 * lower one gets the incorrect background, so 7 against 5 marks the challenger correct; a tie
	 * or any other status gives both the white circle.
	 */
	private void setPhotoBackground() {
		if (challengeTO.getStatus() == ChallengeTO.ChallengeStatus.COMPLETED) {
			if (challengeTO.getChallengerScore() > challengeTO.getReceiverScore()) {
				challengerImgLayout.setBackgroundResource(R.drawable.challenge_question_correct_background);
				receiverImgLayout.setBackgroundResource(R.drawable.challenge_question_incorrect_background);
			} else if (challengeTO.getChallengerScore() < challengeTO.getReceiverScore()) {
				challengerImgLayout.setBackgroundResource(R.drawable.challenge_question_incorrect_background);
				receiverImgLayout.setBackgroundResource(R.drawable.challenge_question_correct_background);
			} else {
				challengerImgLayout.setBackgroundResource(R.drawable.white_circle_background);
				receiverImgLayout.setBackgroundResource(R.drawable.white_circle_background);
			}
		} else {
			challengerImgLayout.setBackgroundResource(R.drawable.white_circle_background);
			receiverImgLayout.setBackgroundResource(R.drawable.white_circle_background);
		}
	}

	private void setChallengerLayout() {
		challengerImg = (ImageView) findViewById(R.id.challengerImg);
		challengerTxtView = (TextView) findViewById(R.id.challengerTxtView);
		challengerTxtScoreView = (TextView) findViewById(R.id.challengerTxtScoreView);
		challengerImgLayout = findViewById(R.id.challengerImgLayout);
		// A current tester of 1 gives the pick-card circle; any other value gives the throw-card
		// circle.
		if(challengeTO.getCurrentTester() == 1){
			challengerImgLayout.setBackgroundResource(R.drawable.pick_card_color_circle_background);
		}else{
			challengerImgLayout.setBackgroundResource(R.drawable.throw_card_color_circle_background);
		}
		challengerTxtScoreView.setText("0");
		challengerTxtView.setText(challengeTO.getChallengerName());

		// A non-empty picture value containing facebook is used as the full address, and any other
		// value is appended to a fixed host prefix. Both load at 150 by 150 through
		// BitmapCacheManager with the dummy picture as placeholder. A null or empty value shows
		// the dummy picture directly.
		if(challengeTO.getChallengerProfilePic()!=null && challengeTO.getChallengerProfilePic().length()>0){
			Bitmap dummyImage = ((BitmapDrawable) (getResources().getDrawable(R.drawable.dummy_profile_pic_1))).getBitmap();
			if(challengeTO.getChallengerProfilePic().contains("facebook")){
				BitmapCacheManager.getInstance().loadBitmap(
						challengeTO.getChallengerProfilePic(), challengerImg, 150,
						150, dummyImage);
			}else{
				BitmapCacheManager.getInstance().loadBitmap(
						"http://www.learnhost.example/"+challengeTO.getChallengerProfilePic(), challengerImg, 150,
						150, dummyImage);
			}
		}else{
			challengerImg.setImageResource(R.drawable.dummy_profile_pic_1);
		}

	}

	private void setReceiverLayout() {
		receiverImg = (ImageView) findViewById(R.id.receiverImg);
		receiverTxtView = (TextView) findViewById(R.id.receiverTxtView);
		receiverTxtView.setText(challengeTO.getReceiverName());
		receiverScoreTxtView = (TextView) findViewById(R.id.receiverScoreTxtView);
		receiverImgLayout = findViewById(R.id.receiverImgLayout);
		if(challengeTO.getCurrentTester() == 1){
			receiverImgLayout.setBackgroundResource(R.drawable.pick_card_color_circle_background);
		}else{
			receiverImgLayout.setBackgroundResource(R.drawable.throw_card_color_circle_background);
		}
		receiverScoreTxtView.setText("0");


		// Unlike the challenger, the literal text null also counts as no picture, and a non-empty
		// local profile URI is tried before the dummy picture.
		if(challengeTO.getReceiverProfilePic()!=null && challengeTO.getReceiverProfilePic().length()>0 &&
				!challengeTO.getReceiverProfilePic().equalsIgnoreCase("null")){
			Bitmap dummyImage = ((BitmapDrawable) (getResources().getDrawable(R.drawable.dummy_profile_pic_1))).getBitmap();
			if(challengeTO.getReceiverProfilePic().contains("facebook")){
				BitmapCacheManager.getInstance().loadBitmap(
						challengeTO.getReceiverProfilePic(), receiverImg, 150,
						150, dummyImage);
			}else{
				BitmapCacheManager.getInstance().loadBitmap(
						"http://www.learnhost.example/" + challengeTO.getReceiverProfilePic(), receiverImg, 150,
						150, dummyImage);
			}
		}else if(challengeTO.getReceiverProfileUri() != null  && challengeTO.getReceiverProfileUri().length() >0){
			receiverImg.setImageURI(Uri.parse(challengeTO.getReceiverProfileUri()));
		}else{
			receiverImg.setImageResource(R.drawable.dummy_profile_pic_1);
		}

	}

}
