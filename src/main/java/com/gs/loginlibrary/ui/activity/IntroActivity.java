/*
 * Shows the animated intro screen with Facebook, sign-up and sign-in entry points. onCreate sizes
 * and centers the logo and schedules a short delay. The button layout, chosen from values in a tag
 * manager container, is built only when a GTMLoaded event arrives. animateIntroLogo runs twice,
 * once from the delay and once from setViews; only the second call slides the logo up and then
 * reveals the rest of the layout. A Facebook login hands its token to IntroPresenter and opens
 * TagSelectionActivity on success, while the other buttons open LoginActivity.
 */
package com.gs.loginlibrary.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator.AnimatorListener;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tagmanager.Container;
import com.gs.apputil.constants.AppConstants;
import com.gs.apputil.ui.activity.BaseActivity;
import com.gs.apputil.util.AppUtils;
import com.gs.apputil.util.ContainerHolderSingleton;
import com.gs.apputil.util.GTMLoaded;
import com.gs.apputil.util.GTMUtil;
import com.gs.loginlibrary.eventobject.LoginEvent;
import com.gs.loginlibrary.presenter.IntroPresenter;
import com.gs.something.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends BaseActivity implements IntroPresenter.IntroPresenterInterface {

    private View introLogo;
    private LoginButton signupWithFacebookBtn;
    private RelativeLayout signInBtnLayout;
    private View facebookLoadingBar;
    private int initialIntroTopMargin;
    private View completeLayout;
    /**
     * Defaults to the three-button layout; onEvent(GTMLoaded) turns this off for container values
     * "1" or "2".
     */
    public boolean show3Buttons = true;
    /**
     * Only matters when show3Buttons is false: true picks the filled Facebook button, false the
     * bordered one with its own press feedback.
     */
    public boolean showSolidButton = true;
    /**
     * Guards setViews, so a repeated GTMLoaded event does not inflate the stubs and rebuild the
     * buttons a second time.
     */
    private boolean viewPrepared = false;
    private TextView introTextHeading;
    private TextView introTextSubHeading;
    private CallbackManager callbackManager;
    /**
     * Fallback texts, replaced only when the container holds a non-empty heading.
     */
    private String introTxtHeading = "Preparing for Bank exams?";
    private String introSubTxtHeading = "Get Daily GK Updates and Tests!";
    private TextView signUpBtn;
    /**
     * Flipped by the first animateIntroLogo call, so the second call knows that both the delay and
     * the view setup have happened.
     */
    boolean startAnimation = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before any of its views or callbacks are created in
        // setFacebookButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_intro_1);
        AppUtils.setScales(IntroActivity.this);
        setIntroLogo();

        // The Timer runs its task on its own background thread, so the animation call is posted
        // back to the UI thread, where views may be touched.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateIntroLogo();
                    }
                });
            }
        }, 600);


        GTMUtil.openContainer(IntroActivity.this);

        LoginLibUtils.trackPageView(IntroActivity.this, "New Intro Screen");
    }

    /**
     * Target top position of the logo after the slide, in pixels; 0 until setIntroLogoMargin sets
     * it, and it is lowered in the short-button case of setWidthAndTextBtn.
     */
    int introMargin = 0;

    private void animateIntroLogo() {
        // Whichever of the timer or setViews comes first only records that it happened. Each of
        // them calls this method once, so the slide plays once.
        if (!startAnimation) {

            startAnimation = true;

        } else {
            // Example with scaleY 1 and a 1280 px view: the logo starts at a top margin of (1280 -
            // 118) / 2 = 581 and introMargin is 290, so translationY is 290 - 581 = -291 and the
            // logo moves up 291 px without its layout margin changing.
            int height = introMargin - initialIntroTopMargin;
            ObjectAnimator animator = ObjectAnimator.ofFloat(introLogo, "translationY", height);
            animator.setDuration(700);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            animator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // completeLayout is assigned in setIntroTextHeading, which setViews calls
                    // before animateIntroLogo, so it is set whichever call triggers the slide.
                    completeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator va) {
                }
            });
        }
    }

    public void onEvent(GTMLoaded gtmLoaded) {
        if (!viewPrepared) {
            viewPrepared = true;
            try {
                Container container = ContainerHolderSingleton.getContainerHolder().getContainer();
                if (container != null) {

                    // Value "1" selects the solid Facebook button alone, "2" the bordered one;
                    // anything else keeps the three-button layout.
                    String loginView = container.getString("NewLoginView");
                    AppUtils.log("loginview",loginView+"s");
                    if (loginView.equals("1")) {
                        show3Buttons = false;
                        showSolidButton = true;
                    } else if(loginView.equals("2")){
                        show3Buttons = false;
                        showSolidButton = false;
                    }

                    String temp=container.getString("introHeadingTxt");
                    // The subheading is taken from the container only together with a non-empty
                    // heading, so the two default texts are replaced as a pair.
                    if(temp!=null&&(temp.length()>0)) {
                        introTxtHeading = temp;
                        introSubTxtHeading=container.getString("introSubHeadingTxt");
                    }
                }
            } catch (RuntimeException e) {
                // A RuntimeException while reading the container is printed and ignored; setViews
                // still runs with whatever flags were set before it.
                e.printStackTrace();
            }
            setViews();
        }
    }

    /**
     * Email login and registration in LoginPresenter post LoginEvent on success; receiving it
     * closes this intro screen.
     */
    public void onEvent(LoginEvent event)
    {
        finish();
    }

    private void setViews() {
        // Making a ViewStub visible inflates its layout, so only the chosen button layout exists
        // for the lookups in the setters below.
        if (show3Buttons)
            ((ViewStub) findViewById(R.id.buttonLayout)).setVisibility(View.VISIBLE);
        else if (showSolidButton)
            ((ViewStub) findViewById(R.id.fbSolidButtonLayout)).setVisibility(View.VISIBLE);
        else
            ((ViewStub) findViewById(R.id.fbBorderButtonLayout)).setVisibility(View.VISIBLE);
        // Order matters here. The margin is set before setFacebookButton, which may lower it.
        // setFacebookButton sets btnWidthInInch, which the later size setters read.
        // setIntroTextHeading sets completeLayout and the heading size, which the subheading and
        // the animation need.
        setIntroLogoMargin();
        setFacebookButton();
        setSignUpBtn();
        setSignInBtn();
        setIntroTextHeading();
        setIntroTextSubHeading();
        animateIntroLogo();
        if(!show3Buttons)
            setWeWillNeverPostTxt();
    }

    private void setWeWillNeverPostTxt() {
        TextView weWill=(TextView)findViewById(R.id.weWillNeverPostTxt);
        // Example: a 2.25 in button gives 2.25 / 28.714 ≈ 0.078 in; the size never goes below
        // 0.065 in.
        float txtSize=btnWidthInInch/28.714f;
        if(txtSize<0.065f)
            txtSize=0.065f;
        weWill.setTextSize(TypedValue.COMPLEX_UNIT_IN,txtSize);
        weWill.setPadding(0,0,0,(int)(12*AppConstants.scaleY));
    }

    private void setIntroLogoMargin() {
        // 290 design pixels scaled vertically; setWidthAndTextBtn may replace it with 240 *
        // scaleY.
        introMargin = (int) (290 * AppConstants.scaleY);
    }

    private void setIntroLogo() {
        introLogo = findViewById(R.id.introLogo);
        LayoutParams params = (LayoutParams) introLogo.getLayoutParams();
        // Both sides scale by scaleY, so the logo keeps its shape whatever the horizontal scale
        // is.
        params.height = (int) (118 * AppConstants.scaleY);
        params.width = (int) (120 * AppConstants.scaleY);
        // Centers the logo vertically in the view height; animateIntroLogo later slides it away
        // from this start position.
        initialIntroTopMargin = (AppUtils.getViewHeight(this) - params.height) / 2;
        params.topMargin = initialIntroTopMargin;
        introLogo.setLayoutParams(params);
    }

    private float introTextHeadingSize = 0f;

    private void setIntroTextHeading() {
        introTextHeading = (TextView) findViewById(R.id.introTextHeading);
        introTextHeading.setText(introTxtHeading);
        completeLayout = findViewById(R.id.completeLayout);
        LayoutParams layoutParams = (LayoutParams) completeLayout.getLayoutParams();
        LayoutParams introLayoutParams = (LayoutParams) introLogo.getLayoutParams();
        // Places the text block 120 scaled pixels below where the logo ends up after the slide.
        layoutParams.topMargin = (int) (120 * AppConstants.scaleY) + introMargin + introLayoutParams.height;
        // Converts 52 scaled pixels to inches through xdpi, then clamps the result to 0.12–0.16
        // in. Example: scaleX 1 on a 320 dpi screen gives 52 / 320 = 0.1625, which is clamped to
        // 0.16.
        float textSize = (float) (52 * AppConstants.scaleX) / getResources().getDisplayMetrics().xdpi;
        if (textSize > 0.16)
            textSize = 0.16f;
        else if (textSize < 0.12)
            textSize = 0.12f;
        introTextHeading.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSize);
        // Kept for setIntroTextSubHeading, which sizes its text relative to the heading.
        introTextHeadingSize = textSize;
    }

    private void setIntroTextSubHeading() {
        introTextSubHeading = (TextView) findViewById(R.id.introTextSubHeading);
        introTextSubHeading.setText(introSubTxtHeading);

        RelativeLayout.LayoutParams introTxtParams = (RelativeLayout.LayoutParams) introTextSubHeading.getLayoutParams();
        introTxtParams.topMargin = (int) (18 * AppConstants.scaleY);
        // Matches the subheading width to the button width from setWidthAndTextBtn, converted back
        // from inches to pixels.
        introTxtParams.width = (int) (btnWidthInInch * getResources().getDisplayMetrics().xdpi);
        introTextSubHeading.setLayoutParams(introTxtParams);

        // Example: a 0.16 in heading gives a subheading of about 0.092 in.
        float textSize = 0.576f * introTextHeadingSize;
        introTextSubHeading.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSize);
    }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            // callbackManager is created only in setFacebookButton after the container event, so a
            // result that arrives earlier goes only to the superclass.
            if(callbackManager!=null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    private void setSignInBtn() {
        // Example: 2.25 / 25.714 ≈ 0.0875 in, never below 0.075 in.
        float textSize = btnWidthInInch / 25.714f;
        if (textSize < 0.075f)
            textSize = 0.075f;
        TextView signInBtnTxt = (TextView) findViewById(R.id.signInBtnTxt);
        signInBtnTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSize);
        // In the three-button layout the whole sign-in row is clickable and its companion text
        // gets the same size; otherwise only the text reacts.
        if (show3Buttons) {
            signInBtnLayout = (RelativeLayout) findViewById(R.id.signInBtnLayout);
            signInBtnLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoginActivity(false);
                }
            });
            signInBtnLayout.setPadding(0, 0, 0, (int) (40 * AppConstants.scaleY));
            TextView alreadyHaveAccountTxt = (TextView) findViewById(R.id.alreadyHaveAccountTxt);
            alreadyHaveAccountTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSize);
        } else {
            signInBtnTxt.setPadding(0, 0, 0, (int) (40 * AppConstants.scaleY));
            signInBtnTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoginActivity(false);
                }
            });
        }
    }



    private void setSignUpBtn() {

        signUpBtn = (TextView) findViewById(R.id.signupBtn);

        if (show3Buttons) {
            View signupBtnLayout = findViewById(R.id.signupBtnLayout);
            LayoutParams layoutParams = (LayoutParams) signupBtnLayout.getLayoutParams();
            layoutParams.bottomMargin = (int) (50 * AppConstants.scaleY);
            View signupIconView = findViewById(R.id.signupIconView);
            // Tag 2 makes setWidthAndTextBtn give this icon a 0.72 height ratio and leave
            // introMargin alone.
            signupIconView.setTag(2);
            setWidthAndTextBtn(signUpBtn, signupIconView, layoutParams);

            signupBtnLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoginActivity(true);
                }
            });
        } else {
            float textSize = btnWidthInInch / 25.714f;
            if (textSize < 0.075f)
                textSize = 0.075f;
            signUpBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSize);
            signUpBtn.setPadding(0, 0, 0, (int) (40 * AppConstants.scaleY));
            signUpBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLoginActivity(true);
                }
            });
        }

    }

    /**
     * Button width in inches from the latest setWidthAndTextBtn call; it stays 0 until then, so
     * the setters that read it must run after setFacebookButton.
     */
    float btnWidthInInch=0f;
    /**
     * Sizes a button in inches so it looks alike across densities. Example with scale 1 and xdpi
     * 320: width 720 / 320 = 2.25 in (cap 2.5) and height 120 / 320 = 0.375 in (kept within
     * 0.3–0.5), giving 720 × 120 px. The icon then gets left margin 60, width 56 and right margin
     * 50, and the text size is 2.25 / 20 = 0.1125 in.
     */
    private void setWidthAndTextBtn(TextView textView, View imgView, LayoutParams params) {
        float xdpi = getResources().getDisplayMetrics().xdpi;
        int widthOfBtn = (int) (720 * AppConstants.scaleX);
        int heightOfBtn = (int) (120 * AppConstants.scaleY);
        float widthInch = widthOfBtn / xdpi;
        // The height is converted with xdpi as well, not with the vertical dpi.
        float heightInch = heightOfBtn / xdpi;
        if (widthInch > 2.5)
            widthInch = 2.5f;
        if(heightInch>0.5)
            heightInch=0.5f;
        else if(heightInch<0.3) {
            heightInch=0.3f;
            if((int)imgView.getTag()==1)
            introMargin=(int)(240 * AppConstants.scaleY);
        }
        btnWidthInInch=widthInch;
        params.width = (int) (widthInch * xdpi);
        params.height = (int) (heightInch * xdpi);
        LayoutParams imgViewLayoutParams = (LayoutParams) imgView.getLayoutParams();
        imgViewLayoutParams.leftMargin = params.width / 12;
        imgViewLayoutParams.width = (int) (params.width / 12.85f);
        // The Facebook icon (tag 1) is square; the sign-up icon is 0.72 times as tall as it is
        // wide.
        if ((int)imgView.getTag() == 1)
            imgViewLayoutParams.height = imgViewLayoutParams.width;
        else
            imgViewLayoutParams.height = (int) (0.72f*imgViewLayoutParams.width);
        imgViewLayoutParams.rightMargin = (int) (params.width / 14.4f);
        float txtSize=widthInch/20f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, txtSize);
    }

    private void startLoginActivity(boolean isRegister) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // true from the sign-up button, false from sign-in.
        intent.putExtra("isRegister", isRegister);
        startActivity(intent);
    }

    private void setFacebookButton() {
        // The SDK LoginButton is created in code and never added to the layout; the custom layout
        // forwards clicks to it through performClick.
        signupWithFacebookBtn = new LoginButton(this);
        View facebookBtnLayout = findViewById(R.id.facebookBtnLayout);
        LayoutParams layoutParams = (LayoutParams) facebookBtnLayout.getLayoutParams();
        TextView facebookTxtView = (TextView) findViewById(R.id.facebookTxtView);
        ImageView facebookIconView = (ImageView) findViewById(R.id.facebookIconView);
        facebookIconView.setTag(1);
        layoutParams.bottomMargin = (int) (30 * AppConstants.scaleY);
        // The tag must be set before this call, which reads it to shape the icon and possibly
        // change introMargin.
        setWidthAndTextBtn(facebookTxtView, facebookIconView, layoutParams);

        facebookLoadingBar = findViewById(R.id.facebookLoadingBar);
        signupWithFacebookBtn.setReadPermissions(Arrays.asList("public_profile", "email"));

        callbackManager = CallbackManager.Factory.create();
        signupWithFacebookBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // The token comes from AccessToken.getCurrentAccessToken. IntroPresenter sends it
                // to the server and calls back onFBLoginSuccess or onFBLoginFailure.
                String authToken = accessToken.getToken();
                AppUtils.showToastInCenter(IntroActivity.this, "Signing in.. Please Wait.");
                facebookLoadingBar.setVisibility(View.VISIBLE);
                IntroPresenter.loginViaFB(authToken, IntroActivity.this , IntroActivity.this);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });

        facebookBtnLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                signupWithFacebookBtn.performClick();
            }
        });
        // Only the bordered style gets manual press feedback.
        if (!showSolidButton){
            final int facebookColor = getResources().getColor(R.color.facebookButtonBackColor);
            facebookBtnLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN and MOVE show the pressed look and UP restores the normal one.
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            facebookBtnLayout.setBackgroundResource(R.drawable.intro_fb_border_btn_pressed);
                            facebookTxtView.setTextColor(Color.WHITE);
                            facebookIconView.setImageResource(R.drawable.fb_white_connect_icon);
                            break;
                        case MotionEvent.ACTION_UP:
                            facebookBtnLayout.setBackgroundResource(R.drawable.intro_fb_border_btn_normal);
                            facebookTxtView.setTextColor(facebookColor);
                            facebookIconView.setImageResource(R.drawable.fb__blue_connect_icon);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onFBLoginSuccess() {
        startPostLoginActivity();
    }

    private void startPostLoginActivity()
    {
            // The intro screen is finished right after TagSelectionActivity starts, so it is not
            // left in the back stack.
            startActivity(new Intent(this, TagSelectionActivity.class));
            this.finish();
    }

    @Override
    public void onFBLoginFailure(String error) {
        AppUtils.showToastInCenter(this, error);
    }

}
