/*
 * Builds the store's intro screen with a sign-in button, a sign-up button and a Facebook login
 * button, each sized from LoginLibConstants.scaleX and scaleY. Sign-in and sign-up both open
 * GSBookStoreSignupActivity and differ only in the loginType extra. A Facebook login passes the
 * current access token to CustomLoginTask, whose callbacks either fetch the user's store data and
 * move on to category selection or hide the loading bar and show a message. Facebook results
 * arrive through onActivityResult and callbackManager, and a "CLOSE_SIGNUP" broadcast receiver,
 * registered in onCreate and removed in onDestroy, closes this screen.
 */
package com.zenrono.bookstore.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zenrono.bookstore.FirstTimeCategorySelectionActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.login.RegisterLoginTask;

public class GSStoreGetStartedActivity extends SherlockActivity {

	private float textSize;
	private float smalltextSize;
	private TextView signupBtn;
	private TextView signInBtn;
	/**
	 * Facebook login widget; its read permissions and callback are set in setFacebookButton.
	 */
	private LoginButton signupWithFacebookBtn;	
	/**
	 * Created in setFacebookButton and fed by onActivityResult; the Facebook callback only fires
	 * if results are forwarded to it.
	 */
	private CallbackManager callbackManager;
	/**
	 * Shown after a Facebook login succeeds and hidden by both CustomLoginTask callbacks; they
	 * null-check it before use.
	 */
	private View facebookLoadingBar;
	/**
	 * Kept in a field so onDestroy can unregister the same instance registered in
	 * registerReceivers.
	 */
	private BroadcastReceiver closeSignupBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialized before setContentView because the layout inflates the
		// Facebook LoginButton.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.store_intro_get_started_screen);
		// Runs before setViews, which reads LoginLibConstants.scaleX and scaleY for every size and
		// margin.
		LoginLibUtils.setScales(this);
		setViews();
		setSignInBtn();
		setSignUpBtn();
		registerReceivers();
		LoginLibUtils.trackPageView(this, "Get Started Signup");
	}

	private void setSignInBtn() {
		signInBtn = (TextView) findViewById(R.id.signInBtn);		
		signInBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sign-in passes loginType 0 and sign-up passes 1; both go to the same signup
				// screen.
				startGSBookStoreSignupActivity("", 0);
			}
		});
	}
	

	private void setSignUpBtn() {
		signupBtn = (TextView) findViewById(R.id.signupBtn);		
		signupBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startGSBookStoreSignupActivity("", 1);				
			}


		});
	}	

	/**
	 * Lays out logo, banner and text with the same scaled sizes as the single-button intro screen,
	 * and sets up the Facebook button along the way.
	 */
	private void setViews() {
		textSize = LoginLibConstants.scaleX * 50;
		smalltextSize = LoginLibConstants.scaleX * 42;
		View gsIntroLogo = findViewById(R.id.gsIntroLogo);
		setGSLogo(gsIntroLogo);
		View gsIntroThirdImage = findViewById(R.id.gsIntroThirdImage);
		RelativeLayout.LayoutParams gsIntroThirdImageParams = (LayoutParams) gsIntroThirdImage
				.getLayoutParams();
		int imageWidth = 801;
		int imageHeight = 178;
		// Aspect ratio 801/178 = 4.5; a width capped at 801 px gets height width/4.5, for example
		// scaleX 0.5 gives 400 × 88.
		float imageScale = (float)imageWidth/imageHeight;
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
		setFacebookButton();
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
		
		// Looked up here so CustomLoginTask can hide it; onSuccess looks it up again before
		// showing it.
		facebookLoadingBar = findViewById(R.id.facebookLoadingBar);		
	}

	
	/**
	 * Sizes the Facebook button, asks for the public profile and email permissions, and registers
	 * the login callback on a new CallbackManager.
	 */
	private void setFacebookButton() {
		signupWithFacebookBtn = (LoginButton) findViewById(R.id.signupWithFacebook);		
		getFacebookButton(signupWithFacebookBtn, this);
		ViewGroup.LayoutParams params = signupWithFacebookBtn.getLayoutParams();
		params.width = -1; // Match parent.
		signupWithFacebookBtn
				.setReadPermissions(
						"public_profile",
						"email");
		callbackManager = CallbackManager.Factory.create();
		signupWithFacebookBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
				facebookLoadingBar = findViewById(R.id.facebookLoadingBar);
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				String token = accessToken.getToken();
				LoginLibUtils.showToastInCenter(GSStoreGetStartedActivity.this, "Signing in.. Please Wait.");
				facebookLoadingBar.setVisibility(View.VISIBLE);
				LoginTask loginTask = new CustomLoginTask(token, GSStoreGetStartedActivity.this, 2);
				loginTask.execute();		        
		    }

		    @Override
		    public void onCancel() {
		    }

		    @Override
		    public void onError(FacebookException exception) {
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
	 * Converts 45·scaleX pixels to inches by the screen's x dpi, capped at 0.15 in, and applies
	 * the pixel size cap of getResizedView.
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
	 * Same inch conversion with 47·scaleX and a 0.16 in cap, for example scaleX 1 at 320 dpi gives
	 * 47/320 ≈ 0.147 in, under the cap.
	 */
	private void getFacebookButton(TextView openGradestackBtn,
			Context context) {
		float smalltextSize = LoginLibConstants.scaleX * 47;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = (smalltextSize / xdpi);
		if (textSizeInInch > 0.16) {
            textSizeInInch = 0.16f;
        }
		openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN,
				textSizeInInch);
		getResizedFacebookView(openGradestackBtn, context);
	}

	/**
	 * The Facebook button fills its parent's width; its height 190·scaleY is capped at 260 px, so
	 * scaleY 1.5 gives 285 and is cut to 260.
	 */
	private void getResizedFacebookView(View openGradestackBtn,
			Context context) {
		RelativeLayout.LayoutParams openGradestackBtnParams = (LayoutParams) openGradestackBtn
				.getLayoutParams();
		int btnWidth = LayoutParams.MATCH_PARENT;
		int btnHeight = (int) (190 * LoginLibConstants.scaleY);
		if (btnHeight > 260) {
            btnHeight = 260;
        }
		openGradestackBtnParams.width = btnWidth;
		openGradestackBtnParams.height = btnHeight;
		openGradestackBtn.setLayoutParams(openGradestackBtnParams);
	}
	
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
	 * Starts the registration/login task with group id "-1"; its callbacks reach
	 * authenticationCompleted or authenticationFailed below.
	 */
	protected void doUseridentification() {
		CustomRegisterLoginTask registerLoginTask = new CustomRegisterLoginTask("-1", this);
		registerLoginTask.execute();
	}
	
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
			GSStoreGetStartedActivity.this.authenticationCompleted();
		}

		@Override
		protected void authenticationFailed() {
			GSStoreGetStartedActivity.this.authenticationFailed();
		}
		
	}
	
	/**
	 * Sets the store group id, opens PostLoginActivity with a title extra and finishes this
	 * screen.
	 */
	private void startPostLoginActivity() {
		LoginLibUtils.setGroupId(PostLoginActivity.STORE_GROUP_ID, GSStoreGetStartedActivity.this);
		Intent loginActivityIntent = new Intent(GSStoreGetStartedActivity.this, PostLoginActivity.class);
		loginActivityIntent.putExtra("title", "Gradestack Store");
		startActivity(loginActivityIntent);
		finish();
	}

	protected void authenticationCompleted() {
		startPostLoginActivity();
	}
	
	/**
	 * Makes the Facebook button visible again and shows a generic error toast.
	 */
	protected void authenticationFailed() {
		signupWithFacebookBtn.setVisibility(View.VISIBLE);
		LoginLibUtils.showToastInCenter(GSStoreGetStartedActivity.this, "Some error occurred.");
	}
	
	/**
	 * Because categoryCompleted is set to "-10", the check passes and
	 * FirstTimeCategorySelectionActivity replaces DrawerContainerActivity as the target; this
	 * screen is not finished here.
	 */
	private void startUserLibraryActivity() {
		Intent postSplashIntent = new Intent(this, DrawerContainerActivity.class);
		String categoryCompleted = "-10";
		if (categoryCompleted.equalsIgnoreCase("-10")) {
			postSplashIntent = new Intent(this, FirstTimeCategorySelectionActivity.class);
		}
		startActivity(postSplashIntent);
	}
	
	/**
	 * Hooks the library login task to this screen's loading bar, messages and navigation.
	 */
	protected class CustomLoginTask extends LoginTask {

		public CustomLoginTask(String accessToken, Context context,
				int isLogin) {
			super(accessToken, context, isLogin);
		}
		
		@Override
		public void authenticationFailed() {
			if (facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			if (userLoginData != null) {
				Toast toast = Toast.makeText(GSStoreGetStartedActivity.this, userLoginData.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast.makeText(GSStoreGetStartedActivity.this, "Some error occured. Unable to login", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void authenticationCompleted() {
			if (facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			subscribeUser();
			startUserLibraryActivity();
		}		
	}
	
	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows a centred toast when offline; otherwise LoginTask loads the user's store data.
	 */
	private void subscribeUser() {
		if (!LoginLibUtils.isConnected(GSStoreGetStartedActivity.this))
		{
			Toast toast = Toast.makeText(GSStoreGetStartedActivity.this, "Please connect to network!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			LoginTask.getBookStoreUserLoginData(this);
		}
	}

	/**
	 * Pre-fills the email from UserEmailFetcher, replacing null or empty with "", marks it
	 * editable and passes the loginType chosen by the pressed button.
	 */
	private void startGSBookStoreSignupActivity(String infoText, int loginType) {				
		Intent intent = new Intent(GSStoreGetStartedActivity.this, GSBookStoreSignupActivity.class);
		String emailOnly = UserEmailFetcher.getEmailOnly(this);
		intent.putExtra("email", (emailOnly == null || emailOnly.length() == 0) ? "" : emailOnly);
		intent.putExtra("loginType", loginType);
		intent.putExtra("emailEditable", true);
		startActivity(intent);
	}

	/**
	 * Any "CLOSE_SIGNUP" broadcast finishes this activity, so another screen can close it after
	 * signup.
	 */
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_SIGNUP");
		closeSignupBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(closeSignupBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeSignupBroadcastReceiver);
		super.onDestroy();
	}

}
