/*
 * Builds a sign-in or sign-up screen, chosen by the launching intent's "isRegister" flag, and
 * sends the entered details to LoginPresenter. onCreate reads the flag and then runs setFields,
 * whose first step computes the row height, font sizes and typeface that every later setup step
 * reads. The fields are stacked by giving each row a top margin that is a multiple of that row
 * height. A submit hides the button and shows a progress view. The activity implements the
 * presenter's callback interface: onFailure restores the button, and onSuccess opens
 * TagSelectionActivity and closes this screen.
 */
package com.gs.loginlibrary.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gs.apputil.constants.AppConstants;
import com.gs.apputil.ui.view.TypeFaceProvider;
import com.gs.apputil.util.AppUtils;
import com.gs.loginlibrary.presenter.LoginPresenter;
import com.gs.loginlibrary.ui.utils.CustomArrayAdapter;
import com.gs.something.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;

import java.util.List;

public class LoginActivity extends Activity implements LoginPresenter.LoginPresenterInterface {

    /**
     * Row height in pixels after the inch clamp in setEditTxtHeight; row margins are multiples of
     * it, so changing it moves every field.
     */
    private int       edtTxtHeight;
    private int       edtTxtWidth;
    private int       topViewMargin;
    private Typeface  openSansRegular;
    /**
     * Text size in inches, applied with COMPLEX_UNIT_IN, so it scales with the clamped row height
     * rather than with screen density.
     */
    private float     fontSize;
    private float     forgotPasswordfontSize;
    private EditText  nameEdt;
    private EditText  passwordEdt;
    private TextView  signupBtn;
    /**
     * True for sign-up mode, which shows the name row and hides the forgot-password link. nameEdt
     * is only assigned when this is true.
     */
    private boolean   isRegister;
    private int       heightToBeSubtracted = 0;
    private AutoCompleteTextView emailEdt;
    private View loginBtnProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setScales(this);
        setContentView(R.layout.fragment_signin);
        // The entry animation runs only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.anim_slide_in_top_login_screen, R.anim.anim_slide_out_bottom_login_screen);
        }
        // The launching intent must carry an extras bundle; when the key is absent the screen
        // opens in sign-in mode.
        isRegister = getIntent().getExtras().getBoolean("isRegister", false);
        setFields();
        LoginLibUtils.trackPageView(this,"New Login Screen");
    }

    private void showKeyboard() {
        if (isRegister) {
            nameEdt.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameEdt, InputMethodManager.SHOW_IMPLICIT);
        } else {
            emailEdt.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(emailEdt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same animation pair on leaving as on entry.
        overridePendingTransition(R.anim.anim_slide_in_top_login_screen, R.anim.anim_slide_out_bottom_login_screen);
    }

    private void setFields() {
        // Must run first: the later steps read edtTxtHeight, edtTxtWidth, topViewMargin, fontSize
        // and openSansRegular, which are still zero or null before this.
        setEditTxtHeight();
        setNameEdtTxt();
        setEmailEdtTxt();
        setPasswordEdtTxt();
        setLoginButton();
        setForgotPassword();
        setProgressBar();
    }

    private void setProgressBar() {
        loginBtnProgressBar = findViewById(R.id.loginBtnProgressBar);
        loginBtnProgressBar.setVisibility(View.INVISIBLE);
    }

    private void setEditTxtHeight() {
        edtTxtHeight = (int) (110 * AppConstants.scaleY);
        float xdpi = getResources().getDisplayMetrics().xdpi;
        // The scaled pixel height is turned into inches so it can be clamped and then turned back
        // into pixels.
        float edtTxtHeightInInch = edtTxtHeight / xdpi;
        AppUtils.log("edtTxtHeight before ", "" + edtTxtHeightInInch);
        // Keep the field height between 0.3 and 0.4 inch
        if (edtTxtHeightInInch < 0.3) {
            edtTxtHeightInInch = 0.30f;
        } else if (edtTxtHeightInInch > 0.4) {
            edtTxtHeightInInch = 0.40f;
        }
        // Font sizes are fixed fractions of the clamped height. Example: 132 px at 320 dpi is
        // 0.4125 in, clamped to 0.40 in, giving a 0.128 in field font, a 0.1 in link font and a
        // 128 px row.
        fontSize = edtTxtHeightInInch * (0.32f);
        forgotPasswordfontSize = edtTxtHeightInInch * (0.25f);
        edtTxtHeight = (int) (edtTxtHeightInInch * xdpi);
        edtTxtWidth = (int) (680 * AppConstants.scaleX);
        topViewMargin = (int) (20 * AppConstants.scaleY);
        int bottomPadding = (int) (50 * AppConstants.scaleY);
        AppUtils.log("edtTxtHeight ", "" + edtTxtHeightInInch);
        AppUtils.log("topViewMargin ", "" + topViewMargin);
        AppUtils.log("bottomPadding ", "" + bottomPadding);
        openSansRegular = TypeFaceProvider.getOpenSansRegular(this);
        findViewById(R.id.formContainer).setPadding(0, 0, 0, bottomPadding);
    }

    private void setNameEdtTxt() {
        View nameLayout = findViewById(R.id.nameLayout);
        // In sign-in mode the name row is removed from layout and nameEdt stays null.
        if (!isRegister) {
            nameLayout.setVisibility(View.GONE);
        } else {
            nameEdt = (EditText) findViewById(R.id.nameEdtTxt);
            nameEdt.setTypeface(openSansRegular);
            nameEdt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSize);
            View cancelNameIcon = findViewById(R.id.cancelNameIcon);
            setTextWatcher(nameEdt, cancelNameIcon);
            // Writes into the existing LayoutParams object, which the layout reads on its next
            // pass; no setLayoutParams call is made.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameLayout.getLayoutParams();
            layoutParams.topMargin = topViewMargin;
            layoutParams.height = edtTxtHeight;
            layoutParams.width = edtTxtWidth;
        }
    }

    private void setEmailEdtTxt() {
        emailEdt = (AutoCompleteTextView) findViewById(R.id.emailEdtTxt);

        List<String> allAccounts = UserEmailFetcher.getAllAccounts(this);
        // Prefills the first account found, and the adapter below offers the full list as
        // suggestions.
        if(allAccounts.size()>0){
            emailEdt.setText(allAccounts.get(0));

        }
        CustomArrayAdapter<String> adapter =new CustomArrayAdapter<>(this ,
                android.R.layout.select_dialog_item, allAccounts);


        emailEdt.setThreshold(-1);
        emailEdt.setAdapter(adapter);
        emailEdt.setTypeface(openSansRegular);
        emailEdt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSize);
        View cancelEmailIcon = findViewById(R.id.cancelEmailIcon);
        setTextWatcher(emailEdt, cancelEmailIcon);
        cancelEmailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which hides this clear icon again.
                emailEdt.setText("");
            }
        });
        View emailLayout = findViewById(R.id.emailLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emailLayout.getLayoutParams();
        // In sign-up mode the name row sits above, so the email row is pushed down by one row
        // height.
        if (isRegister) {
            layoutParams.topMargin = edtTxtHeight + topViewMargin;
        } else {
            layoutParams.topMargin = topViewMargin;
        }
        layoutParams.height = edtTxtHeight;
        layoutParams.width = edtTxtWidth;
    }

    private void setPasswordEdtTxt() {
        passwordEdt = (EditText) findViewById(R.id.passwordEdtTxt);
        passwordEdt.setTypeface(openSansRegular);
        passwordEdt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSize);

        View passwordLayout = findViewById(R.id.passwordLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) passwordLayout.getLayoutParams();
        if (isRegister) {
            layoutParams.topMargin = edtTxtHeight * 2 + topViewMargin;
        } else {
            layoutParams.topMargin = edtTxtHeight + topViewMargin;

        }
        layoutParams.height = edtTxtHeight;
        layoutParams.width = edtTxtWidth;
        if (!isRegister) {
            // Sets the label shown on the soft keyboard's action key to match the mode.
            passwordEdt.setImeActionLabel("Sign In", KeyEvent.KEYCODE_ENTER);
        } else {
            passwordEdt.setImeActionLabel("Sign Up", KeyEvent.KEYCODE_ENTER);

        }
        View showPasswordIcon = findViewById(R.id.showPasswordIcon);
        // The show-password icon shares the clear icons' visibility rule: it appears only while
        // the field has text.
        setTextWatcher(passwordEdt, showPasswordIcon);
        // Reveal the password while the icon is held down
        showPasswordIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Removing the transformation shows the password as plain text while the
                    // finger is down; the selection call puts the cursor back at the end of the
                    // text.
                    passwordEdt.setTransformationMethod(null);
                    passwordEdt.setSelection(passwordEdt.getText().toString().length());
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    passwordEdt.setTransformationMethod(new PasswordTransformationMethod());
                    passwordEdt.setSelection(passwordEdt.getText().toString().length());
                }
                // Consuming the event keeps ACTION_UP coming to this listener, so the mask is put
                // back when the finger lifts.
                return true;
            }
        });
        setPasswordOnKeyListener(passwordEdt);
    }

    private void setLoginButton() {
        signupBtn = (TextView) findViewById(R.id.signupBtn);
        signupBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSize);
        View signupBtnLayout = findViewById(R.id.signupBtnLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) signupBtnLayout.getLayoutParams();
        if (isRegister) {
            // Sign-up: three rows plus two margins. Sign-in: two rows plus two margins, because
            // the name row is absent. The button text comes from the layout except in sign-in
            // mode.
            layoutParams.topMargin = edtTxtHeight * 3 + topViewMargin * 2;
        } else {
            layoutParams.topMargin = edtTxtHeight * 2 + topViewMargin * 2;
            signupBtn.setText("Sign In");
        }
        layoutParams.height = edtTxtHeight;
        layoutParams.width = edtTxtWidth;
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegistrationClick();
            }
        });

    }

    private void setForgotPassword() {
        TextView forgotPasswordBtn = (TextView) findViewById(R.id.forgotPasswordTxtView);
        if (isRegister) {
            forgotPasswordBtn.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) forgotPasswordBtn.getLayoutParams();
            // Placed one row below the button's top margin, just under the button in sign-in mode,
            // with extra top padding to separate it.
            lp.topMargin = edtTxtHeight * 3 + topViewMargin * 2;
            forgotPasswordBtn.setPadding(0, topViewMargin * 2, 0, 0);
            lp.width = edtTxtWidth;
            forgotPasswordBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN, forgotPasswordfontSize);
            forgotPasswordBtn.setVisibility(View.VISIBLE);
            forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s= emailEdt.getText().toString();
                    // An empty email field gets a toast. Otherwise, with a connection, the typed
                    // email is passed to LoginPresenter.forgotPassword.
                    if (s == null || s.length() == 0) {
                        AppUtils.showToastInCenter(LoginActivity.this, "Please enter the email-id.");
                    }else {
                        if (AppUtils.isConnected(LoginActivity.this)) {
                            LoginPresenter.forgotPassword(emailEdt.getText().toString(), LoginActivity.this);
                        } else {
                            AppUtils.showToastInCenter(LoginActivity.this, "Please connect to internet.");
                        }
                    }

                }
            });

        }

    }

    protected void setPasswordOnKeyListener(View view) {
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean keyHandled = false;
                // Only the key-down half of Enter submits, so one press sends one request rather
                // than two.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    onRegistrationClick();
                    // Returning true keeps the Enter key from reaching the field itself.
                    keyHandled = true;
                }
                return keyHandled;
            }

        });
    }

    private void onRegistrationClick() {
        String password = passwordEdt.getText().toString();
        String emailId = emailEdt.getText().toString();
        // Checks run in order: email, password, connection, then name in sign-up mode. The first
        // failing check is the only one reported.
        if (emailId == null || emailId.length() == 0) {
            AppUtils.showToastInCenter(LoginActivity.this, "Please enter email-id.");
        } else if (password == null || password.length() == 0) {
            AppUtils.showToastInCenter(LoginActivity.this, "Please enter password.");
        } else if(AppUtils.isConnected(LoginActivity.this)) {
            if (isRegister) {
                // Safe to read only here, because nameEdt is set only when isRegister is true.
                String name = nameEdt.getText().toString();
                if (name == null || name.length() == 0) {
                    AppUtils.showToastInCenter(LoginActivity.this, "Please enter your name.");
                } else{
                    // The button is hidden while the request runs; onFailure shows it again and
                    // hides the progress view.
                    loginBtnProgressBar.setVisibility(View.VISIBLE);
                    signupBtn.setVisibility(View.INVISIBLE);
                    LoginPresenter.register(emailId, password, name, LoginActivity.this, LoginActivity.this);
                }
            } else {
                loginBtnProgressBar.setVisibility(View.VISIBLE);
                signupBtn.setVisibility(View.INVISIBLE);
                // Passes this activity both as the context and as the callback receiver.
                LoginPresenter.loginUser(emailId, password, LoginActivity.this, LoginActivity.this);
            }
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void onSuccess() {
        // Opens the next screen; startPostLoginActivity also finishes this activity.
        startPostLoginActivity();
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showToastInCenter(LoginActivity.this, message);
    }

    @Override
    public void onFailure(String message) {
        // Undoes the state set in onRegistrationClick so the user can submit again.
        AppUtils.showToastInCenter(LoginActivity.this, message);
        loginBtnProgressBar.setVisibility(View.INVISIBLE);
        signupBtn.setVisibility(View.VISIBLE);
    }

    private void setTextWatcher(final EditText view, final View cancelView) {
        view.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the user types, the icon is shown whenever the field holds any text.
                if (s.toString().length() > 0) {
                    cancelView.setVisibility(View.VISIBLE);
                } else {
                    cancelView.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && view.getText().toString().length() > 0) {
                    cancelView.setVisibility(View.VISIBLE);
                } else {
                    // On losing focus the icon is set to GONE rather than INVISIBLE, so it no
                    // longer takes space. It is also hidden when the field gains focus while
                    // empty.
                    cancelView.setVisibility(View.GONE);
                }

            }
        });
    }

    private void startPostLoginActivity() {
        startActivity(new Intent(LoginActivity.this, TagSelectionActivity.class));
        // Finishing removes the login screen from the back stack, so Back does not return to it.
        finish();
    }
}
