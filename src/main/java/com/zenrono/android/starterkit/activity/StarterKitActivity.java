package com.zenrono.android.starterkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.sound.SoundAssets;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quiz screen with a row of hearts. Each wrong answer greys one heart, and the test ends once
 * lives drop below zero. A non-zero testId marks a teacher test, which hides the hearts and gets
 * 100 lives.
 */
public class StarterKitActivity extends StarterKitParentActivity {

	/**
	 * Number of lives user has
	 */
	private int livesLeft = 3;
	
	/**
	 * Maximum number of lives a user can have
	 */
	private int totalLives = 3;
	
	/**
	 * View which holds each of this heart in objects
	 */
	private ImageView[] heartViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setView();		
		
		// The stored group id is the default. A push payload can replace it. A missing extras
		// bundle lands in the catch below.
		groupId = LoginLibUtils.getGroupId(this) + "";
		try {			
			String pushNotificationJson = getIntent().getExtras().getString("pushNotificationJson");
			if(pushNotificationJson != null && pushNotificationJson.length() > 0)
			{
				// parseJson may also set testId, so the heart setup and lives override must come
				// after this call.
				groupId = parseJson(pushNotificationJson);
				LoginLibUtils.setGroupId(Integer.parseInt(groupId), this);
			}
		} catch (RuntimeException e) {
			//record not found
		}
		
		// This must run before lives are raised to 100. It sizes the heart array and looks up
		// views from livesLeft, so it should see 3, not 100.
		setHeartLayout();
		
		if(testId != 0)
		{
			totalLives = 100;
			livesLeft = 100;
		}
			

		loadStarterKit();
		
		//update counter
		StarterKitUtils.updateCounter(this, groupId, 1);
		
		//Trackpoint
		LoginLibUtils.trackPageView(this,"Starter Kit First Screen");
	}

	/**
	 * Sets the common view, the quit action and brings the hearts to the front
	 */
	protected void setView() {
		
		super.setCommonView();
		View heartLayout = findViewById(R.id.heartLayout);
		View quitText = findViewById(R.id.quitText);
		quitText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQuitPrompt(StarterKitActivity.this);
			}
		});
		
		//bring heart layout to the front
		heartLayout.bringToFront();
	}
	
	
	/**
	 * parse JSON string.
	 * @param jsonString
	 * @return groupId
	 */
	private String parseJson(String jsonString)
	{
		try {
			
			JSONObject jsonObj;
			jsonObj = new JSONObject(jsonString);
			
			if(jsonObj.has("testId"))
				testId = jsonObj.getInt("testId");
			
			if(jsonObj.has("groupId"))
				return jsonObj.getString("groupId");
			
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
		
		return LoginLibUtils.getGroupId(this) + "";
	}
	
	/**
	 * Collects the heart views; for a teacher test all hearts are hidden
	 */
	private void setHeartLayout()
	{
		heartViews = new ImageView[livesLeft];
		
		int id;
		View view;
		for(int i =0;i<livesLeft;i++)
		{
			// Hearts are found by name, heartImg1 to heartImgN. The layout needs one per starting
			// life, or the view lookup yields null.
			id = getResources().getIdentifier("id/heartImg" + (i+1),null,getPackageName());
			heartViews[i] = (ImageView)findViewById(id);
			
			if(testId != 0)
			{
				heartViews[i].setVisibility(View.GONE);
			}
		}
		
		if(testId != 0)
		{
			//gone those grey hearts
			heartViews = null;
			for(int i =0;i<livesLeft;i++)
			{
				id = getResources().getIdentifier("id/heartImgGrey" + (i+1),null,getPackageName());
				view = findViewById(id);
				view.setVisibility(View.GONE);
			}
		}
			
	}
	
	
	
	/**
	 * Change heart image accordingly
	 */
	private void setHeartStatus()
	{
		// livesLeft is already decremented, so it indexes the heart just lost. From 3 lives, the
		// first miss gives 2, which is heartViews[2], the rightmost heart. At -1 the range check
		// skips it.
		if(heartViews != null && (livesLeft < totalLives && livesLeft >= 0))
		{
			setHeartAnimation(heartViews[livesLeft]);
		}
	}
	
	/**
	 *Set heart animation 
	 * @param view
	 */
	private void setHeartAnimation(final ImageView view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Drops the heart by its screen y plus 70 px while fading it. Fill-after is off, so it
		// snaps back and is then swapped to the grey icon.
		TranslateAnimation trans = new TranslateAnimation(0, 0, 0, location[1]+70);
		AlphaAnimation alpha = new AlphaAnimation(1, 0.1f);
		AnimationSet set = new AnimationSet(true);
		set.setDuration(1000);
		set.setInterpolator(this, android.R.anim.accelerate_interpolator);	
		set.addAnimation(trans);
		set.addAnimation(alpha);
		set.setFillAfter(false);
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setImageResource(R.drawable.starter_kit_heart_icon_grey);
			}
		});
	}

	
	/* (non-Javadoc)
	 * @see com.zenrono.android.starterkit.activity.StarterKitParentActivity#finishTest()
	 */
	@Override
	protected void finishTest() {

		Intent intent  = new Intent(this,ResultActivity.class);
		
		if(testId != 0)
		{
			//throw intent to teacher test submit activity
			intent  = new Intent(this, TeacherTestSubmitActivity.class);
		}
			
		// The cast selects the Serializable overload of putExtra, so questionList must really be
		// an ArrayList.
		intent.putExtra("questionList", (ArrayList)questionList);
		startActivity(intent);
		finish();
	}
	
	/* (non-Javadoc)
	 * @see com.zenrono.android.starterkit.activity.StarterKitParentActivity#userAnsweredIncorrect()
	 */
	@Override
	protected void userAnsweredIncorrect() {
		
		//reduce lives by 1
		livesLeft --;
		setHeartStatus();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		
		// Back goes through the quit prompt instead of closing the quiz directly.
		showQuitPrompt(this);
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	/* (non-Javadoc)
	 * @see com.zenrono.android.starterkit.activity.StarterKitParentActivity#setProgressLayoutParams()
	 */
	@Override
	protected void setProgressLayoutParams() {
		//Width greater than 3 inchs and question count less than 20 to display in a single line
		if(widthInch > 3 && questionCount < 20)
		{
			//Single line progress display
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) starterProgressLayout.getLayoutParams();
			params.topMargin = 0;
			params.leftMargin = (int) getResources().getDimension(R.dimen.ten_dp);
			params.rightMargin = (int) getResources().getDimension(R.dimen.ten_dp);;
			params.addRule(RelativeLayout.RIGHT_OF,R.id.quitText);
			params.addRule(RelativeLayout.LEFT_OF,R.id.heartLayout);
			starterProgressLayout.setLayoutParams(params);
		}
		else
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) starterProgressLayout.getLayoutParams();
			params.addRule(RelativeLayout.BELOW,R.id.quitText);
			starterProgressLayout.setLayoutParams(params);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zenrono.android.starterkit.activity.StarterKitParentActivity#checkForLivesLeft()
	 */
	@Override
	protected boolean checkForLivesLeft() {
		
		// The check is strictly below zero. With 3 lives the test ends on the fourth wrong answer,
		// not the third.
		if(livesLeft < 0)
		{
			//lesson failed play sound
			SoundAssets.lessonFailed.play(1.0f);
			
			//finish course
			finishTest();
			return true;
		}
		else
			return false;
	}
}
