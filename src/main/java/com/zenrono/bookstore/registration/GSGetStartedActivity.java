/*
 * Shows a single-button intro screen whose pieces are sized from LoginLibConstants.scaleX and
 * scaleY, and runs a user-identification task when the button is tapped. setViews lays out the
 * logo, banner image, text and button, and wires the click handler. A tap with a connection hides
 * the button, shows a progress indicator and starts CustomRegisterLoginTask. The task's callbacks
 * route back to authenticationCompleted, which opens PostLoginActivity and closes this screen, or
 * to authenticationFailed, which brings the button back.
 */
package com.zenrono.bookstore.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.login.RegisterLoginTask;

public class GSGetStartedActivity extends Activity {

	/**
	 * Hidden while the identification task runs; authenticationFailed makes it visible again so
	 * the user can retry.
	 */
	private TextView openGradestackBtn;
	private float textSize;
	private float smalltextSize;
	/**
	 * Starts invisible and is shown only while identification is in progress, in place of the
	 * button.
	 */
	private View autologinProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_get_started_screen);
		LoginLibUtils.setScales(this);
		setViews();
		LoginLibUtils.trackPageView(this, "Get Started Signup");
	}

	/**
	 * Runs after setContentView, because every findViewById here needs the inflated layout; all
	 * sizes and margins are scaled from the design values.
	 */
	private void setViews() {
		textSize = LoginLibConstants.scaleX * 50;
		smalltextSize = LoginLibConstants.scaleX * 42;
		View gsIntroLogo = findViewById(R.id.gsIntroLogo);
		autologinProgressBar = findViewById(R.id.autologinProgressBar);
		autologinProgressBar.setVisibility(View.INVISIBLE);
		setGSLogo(gsIntroLogo);
		View gsIntroThirdImage = findViewById(R.id.gsIntroThirdImage);
		RelativeLayout.LayoutParams gsIntroThirdImageParams = (LayoutParams) gsIntroThirdImage
				.getLayoutParams();
		int imageWidth = 801;
		int imageHeight = 178;
		// 801/178 gives an aspect ratio of 4.5, so the height always follows from the chosen
		// width.
		float imageScale = (float)imageWidth/imageHeight;
		// The width is capped at 801 px, for example scaleX 1.5 gives 1200 and is capped to 801
		// with height 801/4.5 = 178, while scaleX 0.5 gives 400 and height (int)(400/4.5) = 88.
		int gsIntroFirstImageParamsWidth = (int) (800 * LoginLibConstants.scaleX);
		if (gsIntroFirstImageParamsWidth > 801) {
            gsIntroFirstImageParamsWidth = 801;
        }        
		gsIntroThirdImageParams.width = gsIntroFirstImageParamsWidth;
		gsIntroThirdImageParams.height = (int) ((float)gsIntroFirstImageParamsWidth/imageScale);
		gsIntroThirdImageParams.topMargin = (int) (120 * LoginLibConstants.scaleY);
		gsIntroThirdImage.setLayoutParams(gsIntroThirdImageParams);
		TextView dummyWatchTxt = (TextView) findViewById(R.id.dummyWatchTxt);
		dummyWatchTxt.setText("Welcome to GradeStack");
		TextView dummyFlashTxt = (TextView) findViewById(R.id.dummyFlashTxt);
		dummyFlashTxt.setText("Access 100+ courses for test prep,");
		TextView dummyFlashSubTxt = (TextView) findViewById(R.id.dummyFlashSubTxt);
		dummyFlashSubTxt.setText("programming, skills.");
		openGradestackBtn = (TextView) findViewById(R.id.openGradestackBtn);
		View openGradestackBtnLayout = findViewById(R.id.openGradestackBtnLayout);
		dummyWatchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyFlashTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		dummyFlashSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		RelativeLayout.LayoutParams dummyWatchTxtParams = (LayoutParams) dummyWatchTxt
				.getLayoutParams();
		RelativeLayout.LayoutParams dummyFlashTxtParams = (LayoutParams) dummyFlashTxt
				.getLayoutParams();
		dummyWatchTxtParams.topMargin = (int) (110 * LoginLibConstants.scaleY);
		dummyFlashTxtParams.topMargin = (int) (40 * LoginLibConstants.scaleY);
		getButton(openGradestackBtn, this);
		RelativeLayout.LayoutParams openGradestackBtnParams = (LayoutParams) openGradestackBtnLayout
				.getLayoutParams();
		openGradestackBtnParams.topMargin = (int) (130 * LoginLibConstants.scaleY);
		openGradestackBtnLayout.setLayoutParams(openGradestackBtnParams);
		
		// Without a connection only a toast is shown and the button stays usable; with one, the
		// button is swapped for the progress indicator so a second tap can't start a second task.
		openGradestackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (LoginLibUtils.isConnected(GSGetStartedActivity.this)) {
					autologinProgressBar.setVisibility(View.VISIBLE);
					openGradestackBtn.setVisibility(View.INVISIBLE);
					doUseridentification();
				} else {
					LoginLibUtils.showToastInCenter(GSGetStartedActivity.this, "Please connect to internet for getting started.");
				}				
			}
		});
	}

	private void setGSLogo(View gsIntroLogo) {
		RelativeLayout.LayoutParams gsIntroLogoImageParams = (LayoutParams) gsIntroLogo
				.getLayoutParams();
		gsIntroLogoImageParams.height = (int) (100 * LoginLibConstants.scaleY);
		gsIntroLogoImageParams.topMargin = (int) (90 * LoginLibConstants.scaleY);
		gsIntroLogo.setLayoutParams(gsIntroLogoImageParams);
	}

	/**
	 * Converts a scaled pixel size to inches using the screen's horizontal dpi and caps it at 0.15
	 * in, for example scaleX 1 on a 320 dpi screen gives 45/320 ≈ 0.14 in, while scaleX 2 gives
	 * 0.28 and is capped.
	 */
	private void getButton(TextView openGradestackBtn,
			Context context) {
		float smalltextSize = LoginLibConstants.scaleX * 45;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = (smalltextSize / xdpi);
		if (textSizeInInch > 0.15) {
            textSizeInInch = 0.15f;
        }
		openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN,
				textSizeInInch);
		getResizedView(openGradestackBtn, context);
	}

	/**
	 * The button width scales freely at 740·scaleX, but the height is capped at 160 px, so scaleY
	 * 2 gives 230 and is cut to 160.
	 */
	private void getResizedView(View openGradestackBtn,
			Context context) {
		RelativeLayout.LayoutParams openGradestackBtnParams = (LayoutParams) openGradestackBtn
				.getLayoutParams();
		openGradestackBtnParams.height = (int) (70 * LoginLibConstants.scaleY);
		int btnWidth = (int) (740 * LoginLibConstants.scaleX);
		int btnHeight = (int) (115 * LoginLibConstants.scaleY);
		if (btnHeight > 160) {
            btnHeight = 160;
        }
		openGradestackBtnParams.width = btnWidth;
		openGradestackBtnParams.height = btnHeight;
		openGradestackBtn.setLayoutParams(openGradestackBtnParams);
	}
	

	

	
	/**
	 * Starts the registration/login task with the group id "-1"; its outcome arrives through the
	 * inner class's callbacks.
	 */
	protected void doUseridentification() {
		CustomRegisterLoginTask registerLoginTask = new CustomRegisterLoginTask("-1", this);
		registerLoginTask.execute();
	}
	
	/**
	 * Adapts the library task to this screen by sending its success and failure callbacks to the
	 * activity's own methods of the same name.
	 */
	private class CustomRegisterLoginTask extends RegisterLoginTask {

		public CustomRegisterLoginTask(String groupId, Context context) {
			super(groupId, context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			super.doInBackground(params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void authenticationCompleted() {
			GSGetStartedActivity.this.authenticationCompleted();
		}

		@Override
		protected void authenticationFailed() {
			GSGetStartedActivity.this.authenticationFailed();
		}
		
	}
	
	/**
	 * Stores the store group id before launching PostLoginActivity with a title extra, then calls
	 * finish so this screen leaves the back stack.
	 */
	private void startPostLoginActivity() {
		LoginLibUtils.setGroupId(PostLoginActivity.STORE_GROUP_ID, GSGetStartedActivity.this);
		Intent loginActivityIntent = new Intent(GSGetStartedActivity.this, PostLoginActivity.class);
		loginActivityIntent.putExtra("title", "Gradestack Store");
		startActivity(loginActivityIntent);
		finish();
	}

	protected void authenticationCompleted() {
		startPostLoginActivity();
	}
	
	/**
	 * Reverses the changes made by the click handler: hides the progress indicator and shows the
	 * button again, then reports the error.
	 */
	protected void authenticationFailed() {
		autologinProgressBar.setVisibility(View.INVISIBLE);
		openGradestackBtn.setVisibility(View.VISIBLE);
		LoginLibUtils.showToastInCenter(GSGetStartedActivity.this, "Some error occurred.");
	}
	
}
