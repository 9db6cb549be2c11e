/*
 * Builds one signup screen that offers Facebook login and an email field. Pressing Continue, or
 * Enter in the field, runs CheckUserExists in the background. It posts the address to the backend
 * and stores in the shared loginType field whether the account exists; back on the UI thread, the
 * result either opens GSBookStoreSignupActivity or shows an error toast. A Facebook login success
 * starts CustomLoginTask with the current access token, and its completion callback fetches user
 * data, opens the next screen and finishes this one. A "CLOSE_SIGNUP" broadcast, registered in
 * onCreate and unregistered in onDestroy, also closes the screen.
 */
package com.zenrono.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.bookstore.adapter.GSIntroAppAdapter;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.registration.GSBookStoreSignupActivity;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GSGetStartedSignupActivity extends SherlockActivity {

	private GSIntroAppAdapter adapter;

	private ViewPager gsIntroPager;
	
	
	private EditText emailEdtTxt;
	
	private View continueButton, facebookLoadingBar, loginBtnProgressBar;
	
	/**
	 * Page index taken from the "turnToPage" extra (default 0), or set to 3 by onResume after a
	 * register notification.
	 */
	private int turnToPage;

	private CallbackManager callbackManager;
	
	/**
	 * Answer of the last username check. CheckUserExists writes it on the background thread and
	 * reads it in onPostExecute: 0 when the account exists, 1 when it does not, -1 when no answer
	 * was understood.
	 */
	private int loginType = -1;
	private BroadcastReceiver broadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before the layout is inflated, because the layout contains a
		// Facebook LoginButton.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.intro_signup_new_last_slide);
		try {
			// getExtras() returns null when the intent carries no extras; the exception is
			// swallowed, so turnToPage stays 0.
			turnToPage = getIntent().getExtras().getInt("turnToPage", 0);
		} catch (RuntimeException e) {
		}
		// Scales must be set before setView, which multiplies every text size and margin by
		// LoginLibConstants.scaleX or scaleY.
		LoginLibUtils.setScales(this);
		
		setView();
		LoginLibUtils.trackPageView(this, "Get Started Signup");
		
		registerReceivers();
	}
	

	private void setView() {
		View gsIntroLogo = findViewById(R.id.gsIntroLogo);
		ViewUtils.setGSLogo(gsIntroLogo);
		
		setSignupFacebook();
		
		setorBackgroundTempView();
		
		setEmailEdtTxt();
		
		setContinueBtn();
		
		setSkipRegBtn(); 
		
		// The spinner sits in the Continue button's place and stays hidden until a username check
		// is running.
		loginBtnProgressBar = findViewById(R.id.loginBtnProgressBar);
		DiscussUtils.setProgressAnimation(loginBtnProgressBar);
		loginBtnProgressBar.setVisibility(View.INVISIBLE);
	}
	
	
	private void setSkipRegBtn() {
		TextView skipRegBtn = (TextView) findViewById(R.id.skipRegBtn);
		skipRegBtn.setVisibility(View.INVISIBLE);
	}


	private void setorBackgroundTempView() {
		View orBackgroundTempView = findViewById(R.id.orBackgroundTempView);
		TextView orText = (TextView) findViewById(R.id.orText);
		// The size is in raw pixels, scaled from a base of 45; with a scaleX of 1.5 it becomes
		// 67.5 px.
		float smalltextSize = 45*LoginLibConstants.scaleX;
		orText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		
		ViewUtils.getResizedView(orBackgroundTempView, this);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) orBackgroundTempView.getLayoutParams();
		// The int cast truncates: with a scaleY of 1.33, 40 becomes 53.2 and then 53 px.
		viewParams.topMargin = (int) (40*LoginLibConstants.scaleY);
		orBackgroundTempView.setLayoutParams(viewParams);
	}


	private void setEmailEdtTxt() {
		emailEdtTxt = (EditText) findViewById(R.id.emailEdtTxt);
		
		//To set the lables to Continue
		emailEdtTxt.setImeActionLabel("Continue", KeyEvent.KEYCODE_ENTER);
		
		float smalltextSize = 45*LoginLibConstants.scaleX;
		emailEdtTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		
		ViewUtils.getResizedView(emailEdtTxt, this);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) emailEdtTxt.getLayoutParams();
		viewParams.topMargin = (int) (40*LoginLibConstants.scaleY);
		emailEdtTxt.setLayoutParams(viewParams);
		
		// Only the key-down of Enter starts the check, and returning true consumes it; every other
		// key, and the key-up, returns false so normal handling goes on.
		emailEdtTxt.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // Perform action on key press 
		        	onContinueClick();
		          return true;
		        }
		        return false;
		    }
		});
		
		// Prefills the field with an address found on the device, so the user can press Continue
		// directly.
		String emailOnly = UserEmailFetcher.getEmailOnly(this);
        emailEdtTxt.setText(emailOnly);
		
	}
	
	private void setSignupFacebook() {
		View view = findViewById(R.id.signupWithFacebook);
		ViewUtils.getRealButton((Button)view, this);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		viewParams.topMargin = (int) (90*LoginLibConstants.scaleY);
		view.setLayoutParams(viewParams);
		// The manager must exist before registerCallback; login results reach it only through
		// onActivityResult.
		callbackManager = CallbackManager.Factory.create();
		((LoginButton) view).registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// On success the current token goes to CustomLoginTask with isLogin 2. onCancel
				// and onError do nothing, so the screen simply stays as it was.
				new CustomLoginTask(AccessToken.getCurrentAccessToken().getToken(), GSGetStartedSignupActivity.this, 2).execute();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
			}
		});
	}

	private void setContinueBtn() {
		continueButton = findViewById(R.id.contineButton);
		View continueButtonLayout = findViewById(R.id.contineButtonLayout);
		RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams) continueButtonLayout.getLayoutParams();
		// Example: with a scaleY of 2, the button block sits 160 px below the view above it.
		temp.topMargin = (int) (80 * LoginLibConstants.scaleY);
		continueButtonLayout.setLayoutParams(temp);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) continueButton.getLayoutParams();
		continueButton.setLayoutParams(viewParams);
		ViewUtils.getButton((TextView)continueButton, this);
		continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onContinueClick();
			}
		});
	}
	
	
	public void onContinueClick() {
		// When offline, a toast is shown and no request is made; the button and spinner are left
		// unchanged.
		if(!LoginLibUtils.isConnected(this)) {
			LoginLibUtils.showToastInCenter(this, "Network not found. Please connect to internet.");
			return;
			
		}
		Editable text = emailEdtTxt.getText();
		if(text != null && text.toString() != null && text.toString().length() > 0) {
			
			// The reset keeps a 0 or 1 left over from an earlier check from being read as this
			// check's answer.
			loginType = -1;
			CheckUserExists checkUserTask = new CheckUserExists(text.toString());
			// From Honeycomb on, execute() runs tasks one at a time; the thread pool lets this
			// check run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				checkUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				checkUserTask.execute();
			}
			// The button is swapped for the spinner until onPostExecute swaps them back, so it
			// cannot be pressed again meanwhile.
			loginBtnProgressBar.setVisibility(View.VISIBLE);
	    	continueButton.setVisibility(View.INVISIBLE);        	
		} else {
			LoginLibUtils.showToastInCenter(this, "Please enter your email-id.");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared as soon as it is read, so each register notification causes only one
		// jump to page 3.
		if(CommonPushNotificationActivity.getRegisterNotification(this)) {
			CommonPushNotificationActivity.putRegisterNotification(this, false);
			turnToPage = 3;
			// The page is moved only when a pager has been assigned; the flag is cleared either
			// way.
			if(gsIntroPager != null) {
				gsIntroPager.setCurrentItem(turnToPage);
			}
		}
	}
	
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_SIGNUP");
		
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private void startUserLibraryActivity() { //In case of login, open up user library directly
		Intent postSplashIntent = new Intent(this, DrawerContainerActivity.class);
		if("-10".equalsIgnoreCase("-10")) {
			postSplashIntent = new Intent(this, FirstTimeCategorySelectionActivity.class);
		}
		// The next screen gets openDiscover set to true, and this activity finishes so Back does
		// not return to signup.
		postSplashIntent.putExtra("openDiscover", true);
		startActivity(postSplashIntent);
		finish();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the Facebook LoginButton deliver onSuccess to the callback
        // registered in setSignupFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

	
	private void subscribeUser() {
		// When offline, this shows a toast and skips fetching user data, but
		// authenticationCompleted still goes on to the next screen.
		if(!LoginLibUtils.isConnected(this)) {
			Toast toast = Toast.makeText(this, "Please connect to network!", Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
	        return;
		}  
		LoginTask.getBookStoreUserLoginData(this);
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
    	// Pairs with registerReceivers in onCreate; a receiver left registered would outlive the
    	// activity.
    	unregisterReceiver(broadcastReceiver);
    	super.onDestroy();
    }
	
	private class CheckUserExists extends AsyncTask<Void, Integer, Void> {
		
		private String username;

		public CheckUserExists(String username) {
			this.username = username;
		}

		protected void onPostExecute(Void result) {
			// This runs on the UI thread after doInBackground. Any loginType other than -1 moves
			// on, and the spinner and button are restored in both cases.
			if(loginType != -1) {
				startGSBookStoreSignupActivity(username);
			} else {
				LoginLibUtils.showToastInCenter(GSGetStartedSignupActivity.this, "Some error occurred. Please try again");
			}
			
			loginBtnProgressBar.setVisibility(View.INVISIBLE);
			continueButton.setVisibility(View.VISIBLE);
			
			
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String url = "https://backend.bookstore.example/mobile/user/checkUserNameExist";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", username));
				String result = new LoginLibUtils().getDataFromWebWithoutCookie(GSGetStartedSignupActivity.this, url, nameValuePairs, 3000L, true, 5);
				if(result != null) {
					// Example: a reply of "1" sets loginType to 0, a reply of "0" sets it to 1. A
					// null reply, any other text, or an exception such as a network failure leaves
					// -1, which ends in the error toast.
					if(result.equalsIgnoreCase("1")){ //Login case
						loginType = 0;
					} else if(result.equalsIgnoreCase("0")) { //Register case
						loginType = 1;
					}
				}
			} catch(Exception e) {
				LoginLibUtils.printException(e);
			}
			return null;
		}
	}
	
	private void startGSBookStoreSignupActivity(String email) {
		Intent intent = new Intent(this, GSBookStoreSignupActivity.class);
		intent.putExtra("email", email);
		// Passes 0 for the login case or 1 for the register case, as marked in doInBackground.
		intent.putExtra("loginType", loginType);
		startActivity(intent);
	}
	
	protected class CustomLoginTask extends LoginTask {

		public CustomLoginTask(String accessToken, Context context, int isLogin) {
			super(accessToken, context, isLogin);
		}
		
		@Override
		public void authenticationFailed() {
			// The loading bar is touched only when it has been set.
			if(facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			if(userLoginData != null) {
				// The server's message is shown when user data came back; otherwise a generic
				// message is shown.
				Toast toast = Toast.makeText(GSGetStartedSignupActivity.this, userLoginData.getMessage(), Toast.LENGTH_SHORT);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			} else {
				Toast.makeText(GSGetStartedSignupActivity.this, "Some error occured. Unable to login", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void authenticationCompleted() {
			if(facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			// User data is requested first, then the next screen opens and this activity finishes.
			subscribeUser();
			startUserLibraryActivity();
		}
	}

}
