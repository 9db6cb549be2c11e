/*
 * Runs the daily test screen on top of DailyTestParentActivity, adding a quit control, hiding the
 * heart images, and choosing where the progress bar sits. Both the quit text and the back key open
 * the quit prompt instead of closing the screen. When the test ends, finishTest hands testTO to
 * DailyTestResultActivity through its static field and closes this activity.
 */
package com.zenrono.android.starterkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrono.android.starterkit.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.sound.SoundAssets;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTestActivity extends DailyTestParentActivity {

	private ImageView[] heartViews;
	private int livesLeft = 3;

	@Override
	protected void onCreate(	Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//code for daily test view
		setView();
		setHeartLayout();
		setProgressLayout();
		setOptionsLayout();
		LoginLibUtils.trackPageView(this, "Daily Test");
	}

	protected void setView() {
		// setCommonView runs first so the shared views exist; the heart layout is then raised so
		// it draws above overlapping siblings.
		super.setCommonView();
		View heartLayout = findViewById(R.id.heartLayout);
		View quitText = findViewById(R.id.quitText);
		
		quitText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showQuitPrompt(DailyTestActivity.this);
			}
		});
		heartLayout.bringToFront();
	}

	/**
	 * Reads testId into the inherited field when present and returns groupId as text; with no
	 * groupId or on a parse error it returns the stored group id, so {"testId":7} sets testId to 7
	 * and returns that stored id.
	 */
	private String parseJson(String message) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			if (jsonObject.has("testId")) {
				testId = jsonObject.getInt("testId");
			}
			if (jsonObject.has("groupId")) {
				 return jsonObject.getString("groupId");
			}

		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
		return "" + LoginLibUtils.getGroupId(this);
	}

	/**
	 * Looks up heartImg1 to heartImg3 and heartImgGrey1 to heartImgGrey3 by name, one of each per
	 * starting life, and hides both sets; each id must exist in the layout or the lookup yields
	 * null.
	 */
	private void setHeartLayout() {
		heartViews = new ImageView[livesLeft];
		int size = livesLeft;
		for (int count = 0; count < size; count++) {
			int resourceId = getResources().getIdentifier(
					"id/" + "heartImg" + (count + 1), null, getPackageName());
			heartViews[count] = (ImageView) findViewById(resourceId);
			heartViews[count].setVisibility(View.GONE);
		}

		heartViews = null;
		for (int count = 0; count < size; count++) {
			int resourceId = getResources().getIdentifier(
					"id/" + "heartImgGrey" + (count + 1), null,
					getPackageName());
			 View imageView = findViewById(resourceId);
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void finishTest() {
		Intent intent = new Intent(this, DailyTestResultActivity.class);
		// testTO is set on the static field before startActivity so the result screen can read it;
		// finish removes this screen so back does not return to the test.
		DailyTestResultActivity.testTO = this.testTO;
		startActivity(intent);
		finish();
	}

	@Override
	protected void userAnsweredIncorrect() {
	}

	@Override
	public void onBackPressed() {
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

	@Override
	protected void setProgressLayoutParams() {
		// Screens wider than 3 inches with fewer than 20 questions put the progress bar on the top
		// row between the quit text and the hearts, with ten_dp side margins; at 4 inches, 10
		// questions takes that row while 25 moves it below the quit text.
		if (widthInch > 3 && questionCount < 20) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starterProgressLayout
					.getLayoutParams();
			layoutParams.topMargin = 0;
			layoutParams.leftMargin = (int) getResources().getDimension(
					R.dimen.ten_dp);
			layoutParams.rightMargin = (int) getResources().getDimension(
					R.dimen.ten_dp);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.quitText);
			layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.heartLayout);
			starterProgressLayout.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starterProgressLayout
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.quitText);
			starterProgressLayout.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected boolean checkForLivesLeft(	) {
		// Returns true only when this call ended the test, which happens once livesLeft is below
		// 0, after the failure sound plays.
		if (livesLeft < 0) {
			SoundAssets.lessonFailed.play(1.0f);
			finishTest();
			return true;
		}else{
			return false;
		}
	}
}
