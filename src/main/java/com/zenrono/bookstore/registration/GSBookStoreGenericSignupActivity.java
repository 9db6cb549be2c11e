/*
 * Builds and submits the shared login and registration form. onCreate reads loginType and an
 * optional email from the launching intent. It builds the email, password and progress views, then
 * calls the subclass's setDataViews, which adds the mode-specific views. Submission runs through
 * onRegistrationClick, which checks name, phone, password and the network, and then through
 * setOnClick, which checks the email and starts a CustomLoginTask. While that task runs, the
 * progress bar replaces the button. On failure the button comes back. On success the user is
 * subscribed, the category-selection screen opens, this form finishes, and push registration
 * starts.
 */
package com.zenrono.bookstore.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.bookstore.FirstTimeCategorySelectionActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.util.SubscribeUserToCourseUtil;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.ServerUtil;

/**
 * The touch listener on the reveal icon handles presses itself without calling performClick, which
 * is the lint check suppressed here.
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class GSBookStoreGenericSignupActivity extends Activity
		 {

	/**
	 * nameEdt and phoneEdt are assigned only by the subclass in setDataViews. onRegistrationClick
	 * reads both in every mode, so a subclass must assign them even when their layouts are hidden.
	 */
	protected EditText nameEdt, phoneEdt, emailEdt,
			passwordEdt;

	protected View cancelNameIcon, cancelPhoneIcon, cancelIcon,
			showPasswordIcon;

	/**
	 * Read from the launching intent. 0 gives the login form, any other value gets the
	 * registration layout, and only 1 also turns on the name and phone checks.
	 */
	protected int loginType;

	/**
	 * Assigned by the subclass. setOnClick hides it while a login task runs, and
	 * authenticationFailed shows it again.
	 */
	protected TextView signInBtn;

	protected boolean emailEditable;

	View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gs_new_signup);
		// getExtras() must be non-null and carry loginType, because every layout branch built
		// below depends on it.
		loginType = getIntent().getExtras().getInt("loginType");
		
		// Must follow setContentView, since every findViewById call below searches the inflated
		// layout.
		setView();
	}

	public void setView() {
		View gsIntroLogo = findViewById(R.id.gsIntroLogo);
		ViewUtils.setGSLogo(gsIntroLogo);
		// Common for Register and Login
		setEmailEdtTxt();
		setPasswordEdtTxt();
		setProgressBar();
		// Runs after the shared views are built, and must assign signInBtn before any submission
		// can happen.
		setDataViews();
	}

	private void setProgressBar() {
		progressBar = findViewById(R.id.loginBtnProgressBar);
		DiscussUtils.setProgressAnimation(progressBar);
		// Stays hidden until setOnClick starts a login task.
		progressBar.setVisibility(View.INVISIBLE);
	}

	private void setEmailEdtTxt() {

		// Prefills the field from the intent's email extra; a missing extra leaves it empty.
		emailId = getIntent().getExtras().getString("email");
		emailEdt = (EditText) findViewById(R.id.usernameEdtTxt);
		emailEdt.setText(emailId);
		// The size is in pixels scaled by scaleX: 45 px at scaleX 1.0, 90 px at 2.0.
		float smalltextSize = 45.0F
				* LoginLibConstants.scaleX;
		emailEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewUtils.getResizedView(emailEdt, this);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) emailEdt
				.getLayoutParams();
		// In login mode the subclass hides the name and phone layouts, and the email takes a 90
		// scaled top margin. Registration uses 30 with a phone field and 40 without.
		if (loginType == 0) {
			viewParams.topMargin = (int) (90 * LoginLibConstants.scaleY);
		} else {
			if(LoginLibConstants.APP_REQUIRES_PHONE) {
				viewParams.topMargin = (int) (30 * LoginLibConstants.scaleY);
			} else {
				viewParams.topMargin = (int) (40 * LoginLibConstants.scaleY);
			}
		}
		emailEdt.setLayoutParams(viewParams);
	}

	int cursorPostion = 0;


	private void setPasswordEdtTxt() {
		passwordEdt = (EditText) findViewById(R.id.passwordEditText);
		View passwordLayout = findViewById(R.id.passwordLayout);
		showPasswordIcon = findViewById(R.id.showPasswordIcon);
		float smalltextSize = 45.0F
				* LoginLibConstants.scaleX;
		passwordEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewUtils.getResizedView(passwordLayout, this);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) passwordLayout
				.getLayoutParams();
			if(LoginLibConstants.APP_REQUIRES_PHONE) {
				viewParams.topMargin = (int) (30 * LoginLibConstants.scaleY);
			} else {
				viewParams.topMargin = (int) (40 * LoginLibConstants.scaleY);
			}
		passwordLayout.setLayoutParams(viewParams);
		setPasswordField();
		setShowPasswordIcon();

		// The Enter label and handler follow the form's last field. Login and phone-less
		// registration submit from the password field. Registration with a phone only relabels it
		// Next, leaving submission to the phone field's Enter handler in the subclass.
		if(loginType == 0) {
			passwordEdt.setImeActionLabel("Login", KeyEvent.KEYCODE_ENTER);
			setPasswordOnKeyListener(passwordEdt);
		} else {
			if(LoginLibConstants.APP_REQUIRES_PHONE) {
				passwordEdt.setImeActionLabel("Next", KeyEvent.KEYCODE_ENTER);
			} else {
				passwordEdt.setImeActionLabel("Register", KeyEvent.KEYCODE_ENTER);
				setPasswordOnKeyListener(passwordEdt);
			}
		}

	}

	protected void setPasswordOnKeyListener(View view) {
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter submits and is consumed, so the matching key-up does
				// not submit a second time.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						onRegistrationClick();
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
	}

	// to check if all digits in the given string are same
	private boolean checkIfAllDigitsAreSame(String number) {

		// charAt(0) throws on an empty string. The caller only passes numbers longer than seven
		// characters, and it also catches RuntimeException. For example, 99999999 returns true,
		// while 99999998 returns false at the last index.
		char digit = number.charAt(0);
		boolean allDigitsAreSame = false;
		for (int i = 1; i < number.length(); i++) {
				if (number.charAt(i) != digit) {
					return allDigitsAreSame;
				}
		}
		allDigitsAreSame = true;
		return allDigitsAreSame;

	}

	// on Registration Button Click
	protected void onRegistrationClick() {
		// Both fields are read in every mode, but they are checked only for loginType 1. In login
		// mode their text passes straight through to setOnClick.
		String phoneNumber = phoneEdt.getText().toString();
		String name = nameEdt.getText().toString();

		if (loginType == 1) {
			if(name == null || name.length() == 0) {
				LoginLibUtils.showToastInCenter(this, "Please enter your name.");
				return;
			}
			if(LoginLibConstants.APP_REQUIRES_PHONE) {
				// A number needs at least 8 characters and must not be one repeated digit: 1234567
				// fails on length and 11111111 fails the repeat check.
				if (phoneNumber == null || phoneNumber.length() <= 7) {
					LoginLibUtils.showToastInCenter(this,
							"Please enter a valid mobile number");
					return;
				} else {
					try {
					if (checkIfAllDigitsAreSame(phoneNumber)) {
						LoginLibUtils.showToastInCenter(this,
								"Please enter a valid mobile number");
						return;
					}
					} catch(RuntimeException e) {
							LoginLibUtils.showToastInCenter(this,
								"Please enter a valid mobile number");
						return;
					}
				}
			}
		}
			// The password check applies in every mode.
			String password = passwordEdt.getText().toString();
			if (password == null || password.length() == 0) {
				LoginLibUtils.showToastInCenter(this,
						"Please enter password.");
				return;
			}
			if (LoginLibUtils.isConnected(this) == true) {
				// This path always passes an empty access token.
				setOnClick(loginType, phoneNumber, "", name);
			} else {
				LoginLibUtils.showToastInCenter(this, "Please connect to network.");
			}
	}

	private void setPasswordField() {
		passwordEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().length() > 0) {
					showPasswordIcon.setVisibility(View.VISIBLE);
				} else {
					showPasswordIcon.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void setShowPasswordIcon() {
		showPasswordIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing the icon shows the password as plain text, and releasing it masks it
				// again. Each time, the selection is moved to the end so the cursor stays after
				// the last character.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					passwordEdt.setTransformationMethod(null);
					passwordEdt.setSelection(passwordEdt.getText().toString()
							.length());
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					passwordEdt
							.setTransformationMethod(new PasswordTransformationMethod());
					passwordEdt.setSelection(passwordEdt.getText().toString()
							.length());
				}
				// Returning true keeps the rest of the touch gesture, including ACTION_UP, coming
				// to this listener.
				return true;
			}
		});
	}

	private String emailId;

	/**
	 * Runs after login succeeded. Subscription is skipped when there is no stored login data or
	 * the username is empty.
	 */
	private void subscribeUser() {
		if (!LoginLibUtils.isConnected(this)) {
			Toast toast = Toast.makeText(this, "Please connect to network!",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			UserLoginData userLoginData = LoginTask
					.getBookStoreUserLoginData(this);
			if (userLoginData != null
					&& userLoginData.getUserName().length() > 0) {
				new SubscribeUserToCourseUtil(userLoginData.getUserName(),
						userLoginData.getPassword(),
						"-10", true, this).execute();
			}
		}
	}

	private void startUserLibraryActivity() {
		Intent postSplashIntent = new Intent(this,
				DrawerContainerActivity.class);
		// The two compared strings are equal, so the category-selection intent replaces the drawer
		// one and is the one started.
		if ("-10".equalsIgnoreCase("-10")) {
			postSplashIntent = new Intent(this,
					FirstTimeCategorySelectionActivity.class);
		}
		postSplashIntent.putExtra("openDiscover", true);
		startActivity(postSplashIntent);
		// finish removes this form from the back stack, so Back does not return to it.
		finish();
	}

	// set onclick
	public void setOnClick(final int login, String phoneNumber, String accessToken, String name) {

		String email = emailEdt.getText().toString();
		String password = passwordEdt.getText().toString();
		if (email == null || email.length() <= 0 || password == null
				|| password.length() <= 0) {
			LoginLibUtils.showToastInCenter(this,"Please enter email-id and password.");
		} else {
			// Traced examples: a@b (length 3) fails the length check. abcd@x fails because the @
			// at index 4 is past length minus 3, which is 3. ab@cd and ab@c both pass.
			int indexOf = email.indexOf("@");
			if (!email.contains("@")) {
				LoginLibUtils.showToastInCenter(this,"Please enter valid email-id.");
			} else if (email.length() > 4 && indexOf > email.length() - 3) {
				Toast toast = Toast.makeText(this,
						"Please enter valid email-id.",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (email.length() < 4) {
				Toast toast = Toast.makeText(this,
						"Please enter valid email-id.",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				if (LoginLibUtils.isConnected(this)) {
					if (loginType == 0) {
					}
					// The button stays hidden and the progress bar visible until
					// authenticationFailed reverses this; on success the activity finishes
					// instead.
					new CustomLoginTask(email, password, phoneNumber, this,
							login, accessToken, name).execute();
					progressBar.setVisibility(View.VISIBLE);
					signInBtn.setVisibility(View.INVISIBLE);
				} else {
					Toast toast = Toast.makeText(this,
							"Please connect to network.",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	/**
	 * Binds the LoginTask callbacks to this activity. userLoginData and isLogin are fields
	 * inherited from LoginTask.
	 */
	protected class CustomLoginTask extends LoginTask {

		public CustomLoginTask(String username, String password,
				String phoneNumber, Context context, int isLogin,
				String accessToken, String name) {
			super(username, password, phoneNumber, context, isLogin,
					accessToken, name);
		}

		@Override
		public void authenticationFailed() {
			// Shows the message from the returned login data when there is any, else a generic
			// text.
			if (userLoginData != null) {
				LoginLibUtils.showToastInCenter(
						GSBookStoreGenericSignupActivity.this,
						userLoginData.getMessage());
			} else {
				LoginLibUtils.showToastInCenter(
						GSBookStoreGenericSignupActivity.this,
						"Some error occured. Unable to login");

			}
			progressBar.setVisibility(View.INVISIBLE);
			signInBtn.setVisibility(View.VISIBLE);
		}

		@Override
		public void authenticationCompleted() {
			// Subscription starts before navigation. The finish inside startUserLibraryActivity
			// does not stop the push registration that follows, which still uses this activity as
			// its context.
			subscribeUser();


			if (isLogin == 0) {
				startUserLibraryActivity();
			} else {
				startUserLibraryActivity();
			}
			new ServerUtil().registerForPushNotification(GSBookStoreGenericSignupActivity.this);

		}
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
	 * Called at the end of setView. Implementations build the mode-specific views and must assign
	 * nameEdt, phoneEdt and signInBtn.
	 */
	public abstract void setDataViews();

	
}
