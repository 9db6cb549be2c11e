/*
 * Fills in the shared form's mode-specific views: the name and phone fields, the submit button,
 * the welcome banner and the forgot-password button. loginType and APP_REQUIRES_PHONE decide
 * whether each of these is shown and how far it sits from the view above. The button and the Enter
 * key on the phone field both route to the inherited onRegistrationClick, so every submission gets
 * the same checks. Login mode swaps the name field for a forgot-password button that starts a
 * reset task. A receiver registered on each resume and removed on destroy closes the form when a
 * CLOSE_SIGNUP broadcast arrives.
 */
package com.zenrono.bookstore.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.bookstore.login.ForgotPasswordTask;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSBookStoreSignupActivity extends
		GSBookStoreGenericSignupActivity {

	/**
	 * Held so it can be unregistered before each re-registration in onResume and again in
	 * onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver;

	@Override
	public void setDataViews() {
		setNameEdtTxt();
		setPhoneEdtTxt();
		setLoginBtn();
		// The welcome banner appears only for loginType 1.
		if (loginType == 1) {
			setWelcomeTxt();
		}
		LoginLibUtils.trackPageView(this, "Registration Form");
	}

	private void setWelcomeTxt() {
		View newRegisterTxtLayout = findViewById(R.id.newRegisterTxtLayout);
		newRegisterTxtLayout.setVisibility(View.VISIBLE);
		float smalltextSize = 45.0F
				* LoginLibConstants.scaleX;
		// The pixel size is converted to inches and capped at 0.15. With scaleX 1.0 and an xdpi of
		// 240, 45/240 = 0.1875 is cut to 0.15, while on a 480 xdpi screen 0.09375 stays as it is.
		float xdpi = getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = smalltextSize / xdpi;
		if (textSizeInInch > 0.15) {
			textSizeInInch = 0.15f;
		}
		TextView welcomeTxt = (TextView) findViewById(R.id.welcomeTxt);
		welcomeTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
		String actualStringToDisplay = "<font COLOR=\"#f37a81\">Welcome, </font><font COLOR=\"#191818\">we need some basic information to get you started </font>";
		// Html.fromHtml renders the two font spans, each in its own color.
		welcomeTxt.setText(Html.fromHtml(actualStringToDisplay));
		ViewUtils.getResizedWelcomeView(newRegisterTxtLayout);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) newRegisterTxtLayout
				.getLayoutParams();
		// Without a phone field the banner sits lower, at a 90 scaled margin instead of 50.
		if (!LoginLibConstants.APP_REQUIRES_PHONE) {
			viewParams.topMargin = (int) (90 * LoginLibConstants.scaleY);
		} else {
			viewParams.topMargin = (int) (50 * LoginLibConstants.scaleY);
		}
		newRegisterTxtLayout.setLayoutParams(viewParams);
	}

	// Login Field
	public void setLoginField() {
		JSONObject props = new JSONObject();
		if (loginType == 0) {
			signInBtn.setText("Login");
			try {
				props.put("Type", "Login");
			} catch (JSONException e) {

			}
		} else {
			try {
				props.put("Type", "Register");
			} catch (JSONException e) {

			}
		}

		// Clicks go through the same inherited validation as the Enter key handlers.
		signInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// register
				onRegistrationClick();
			}
		});
	}

	// Login Button
	private void setLoginBtn() {
		// Must be assigned here before any submission, since setOnClick and authenticationFailed
		// toggle its visibility.
		signInBtn = (TextView) findViewById(R.id.signupBtn);
		if (loginType == 0) {
			signInBtn.setText("Login");
		}
		View signInBtnLayout = findViewById(R.id.signInBtnLayout);
		float smalltextSize = 45.0F
				* LoginLibConstants.scaleX;
		signInBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewUtils.getResizedView(signInBtnLayout, this);
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) signInBtnLayout
				.getLayoutParams();

		// Without a phone field the button gets a 60 scaled top margin, and 40 with one.
		if (!LoginLibConstants.APP_REQUIRES_PHONE) {
			viewParams.topMargin = (int) (60 * LoginLibConstants.scaleY);
		} else {
			viewParams.topMargin = (int) (40 * LoginLibConstants.scaleY);
		}

		signInBtnLayout.setLayoutParams(viewParams);
		// The click handler is attached after the button is sized and placed.
		setLoginField();
	}


	private void setNameEdtTxt() {
		nameEdt = (EditText) findViewById(R.id.nameEdtTxt);
		View nameEdtTxtLayout = findViewById(R.id.nameEdtTxtLayout);
		cancelNameIcon = findViewById(R.id.cancelNameIcon);

		// Login mode hides the name field and shows the forgot-password button instead.
		// cancelNameIcon is looked up but gets no listener in this mode.
		if (loginType == 0) {
			nameEdtTxtLayout.setVisibility(View.GONE);
			View forgotPasswordBtn = findViewById(R.id.forgotPasswordBtn);
			forgotPasswordBtn.setVisibility(View.VISIBLE);
			forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (LoginLibUtils.isConnected(GSBookStoreSignupActivity.this)) {
						// The reset task is sent whatever email is currently typed. The dialog is
						// shown right away, without waiting for the task's result.
						new ForgotPasswordTask(emailEdt.getText().toString(),
								GSBookStoreSignupActivity.this).execute();
						showForgotPasswordPrompt(
								GSBookStoreSignupActivity.this,
								"An email has been sent to "
										+ emailEdt.getText().toString()
										+ ". Please reset your password.");

					} else {
						LoginLibUtils.showToastInCenter(
								GSBookStoreSignupActivity.this,
								"Please connect to internet.");
					}
				}
			});

		} else {
			float smalltextSize = 45.0F
					* LoginLibConstants.scaleX;
			nameEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
			ViewUtils.getResizedView(nameEdtTxtLayout, this);
			RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) nameEdtTxtLayout
					.getLayoutParams();
			if (!LoginLibConstants.APP_REQUIRES_PHONE) {
				viewParams.topMargin = (int) (80 * LoginLibConstants.scaleY);
			} else {
				viewParams.topMargin = (int) (50 * LoginLibConstants.scaleY);
			}

			nameEdtTxtLayout.setLayoutParams(viewParams);
			setNameField();
		}
	}

	/**
	 * The dialog has a single OK button, which only dismisses it.
	 */
	private void showForgotPasswordPrompt(Context context, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("Forgot Password!");
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();

	}

	// Phone number field
	private void setPhoneEdtTxt() {
		phoneEdt = (EditText) findViewById(R.id.phoneEditText);
		View phoneLayout = findViewById(R.id.phoneLayout);
		cancelPhoneIcon = findViewById(R.id.showPhoneIcon);

		// The phone layout shows only in registration mode with APP_REQUIRES_PHONE set. phoneEdt
		// is still assigned in every mode, so onRegistrationClick can read it.
		if (loginType == 0) {
			phoneLayout.setVisibility(View.GONE);
		} else {
			if (!LoginLibConstants.APP_REQUIRES_PHONE) {
				phoneLayout.setVisibility(View.GONE);
			} else {
				float smalltextSize = 45.0F
						* LoginLibConstants.scaleX;
				phoneEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
				ViewUtils.getResizedView(phoneLayout, this);
				RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) phoneLayout
						.getLayoutParams();

				// Inside this branch APP_REQUIRES_PHONE is true, so the margin taken is 30 scaled.
				if (!LoginLibConstants.APP_REQUIRES_PHONE) {
					viewParams.topMargin = (int) (40 * LoginLibConstants.scaleY);
				} else {
					viewParams.topMargin = (int) (30 * LoginLibConstants.scaleY);
				}

				phoneLayout.setLayoutParams(viewParams);
				setPhoneField();
			}
		}
	}

	private void setPhoneField() {
		phoneEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// The clear icon is visible only while the field has text.
		phoneEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() > 0) {
					cancelPhoneIcon.setVisibility(View.VISIBLE);
				} else {
					cancelPhoneIcon.setVisibility(View.INVISIBLE);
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
		cancelPhoneIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with length 0, which hides the icon again.
				phoneEdt.setText("");
			}
		});
		// In registration mode Enter on the phone field submits. This pairs with the password
		// field's Next label when a phone is required.
		if (loginType == 1) {
			phoneEdt.setImeActionLabel("Signup", KeyEvent.KEYCODE_ENTER);
			phoneEdt.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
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

	}

	private void setNameField() {
		nameEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// Same pattern as the phone field: the clear icon tracks whether the name has text, and
		// clicking it empties the field.
		nameEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() > 0) {
					cancelNameIcon.setVisibility(View.VISIBLE);
				} else {
					cancelNameIcon.setVisibility(View.INVISIBLE);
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
		cancelNameIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameEdt.setText("");
			}
		});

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
	protected void onResume() {
		super.onResume();
		registerReceivers();
		// The receiver and the login check run on every resume, not only on the first creation;
		// the receiver stays registered while the form is stopped, until it is destroyed.
		checkForLogin();
	}

	private void checkForLogin() {
		Map<String, String> cookies = LoginTask.getCookies(this);
		if (cookies != null && cookies.size() > 0) {
			UserLoginData userLoginData = LoginTask
					.getBookStoreUserLoginData(this);
			if (userLoginData.getUserName() != null
					&& userLoginData.getUserName().length() > 0) {
			}
		}

	}

	private void registerReceivers() {
		// A receiver from an earlier resume is unregistered first, so repeated resumes keep a
		// single registration.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_SIGNUP");
		// A CLOSE_SIGNUP broadcast finishes this form.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();

			}
		};
		registerReceiver(broadcastReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		// Ends the registration made in onResume before the activity is destroyed.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
}
