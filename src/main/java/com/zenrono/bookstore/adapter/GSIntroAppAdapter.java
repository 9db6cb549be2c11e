/*
 * Feeds a four-page ViewPager intro flow. Pages 0 to 2 are inflated slides whose images, margins
 * and text sizes are scaled from LoginLibConstants factors. Page 3 is a sign-up form with a
 * Facebook login button and an email field. On that page, Continue or the Enter key checks
 * connectivity and then runs a background request about the typed email. The reply is stored in
 * loginType, which the UI thread reads after the task to either open GSBookStoreSignupActivity or
 * show an error. The form's views are kept in fields, so onContinueClick relies on page 3 having
 * been built first.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.bookstore.GSSignupActivity;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.registration.GSBookStoreSignupActivity;
import com.zenrono.bookstore.util.ViewUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.UserEmailFetcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GSIntroAppAdapter extends PagerAdapter {
	
	/**
	 * Set only by setEmailEdtTxt while page 3 is built, and null until then; the same holds for
	 * loginBtnProgressBar and continueButton.
	 */
	private EditText emailEdtTxt;
	private Context context;
	private CallbackManager callbackManager;
	private View loginBtnProgressBar;
	private View continueButton;
	private ViewPager viewPager;
	/**
	 * Horizontal distance in pixels for the slide-in nudge on pages 0 to 2, computed once from the
	 * screen width.
	 */
	private int xDelta;

	public GSIntroAppAdapter(Context context, ViewPager viewPager, CallbackManager callbackManager) {
		this.context = context;
		this.viewPager = viewPager;
		this.callbackManager = callbackManager;
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
	    int width = displaymetrics.widthPixels;
		// Scales 30 px on a 780 px-wide screen to the real width, truncated; for example a 1080 px
		// width gives 32400 / 780 = 41.5, stored as 41.
		xDelta = (int) ((width*30)/780f);
	}
	
	/**
	 * Shared between the UI thread and the CheckUserExists worker. -1 means no usable answer,
	 * while 0 and 1 are set from the server reply and forwarded as the "loginType" extra.
	 */
	private int loginType = -1;
	
	private void setHandGestureView(View mainView){
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// getCount limits positions to 0 through 3, so one branch below always assigns the view.
		View view = null;	
		if(position==0)
			view = getFirstView();
		else if(position==1)
			view = getSecondView();
		else if(position==2)
			view = getThirdView();
		else if(position==3)
			view = getFourthView();
		// The sign-up page is excluded so taps on its form fields do not move the whole page.
		if(position!=3)
		view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View layout) {
            		// A zero-distance translation acts as a 400 ms pause; the real movement starts
            		// only from its end callback.
            		Animation animation = new TranslateAnimation(0,0, 0, 0);
            		animation.setDuration(400);
            		animation.setFillAfter(true);
            		animation.setInterpolator(context, android.R.anim.accelerate_interpolator);
            		
                    layout.startAnimation(animation);
                    animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							// Slides the page in from xDelta pixels to the left back to its
							// resting place. With fillAfter, the page stays at the final offset of
							// 0.
							Animation slideAnimation = new TranslateAnimation(-xDelta, 0, 0, 0);
		            		slideAnimation.setDuration(400);
		            		slideAnimation.setFillAfter(true);
		            		slideAnimation.setInterpolator(context, android.R.anim.accelerate_interpolator);
		            		layout.startAnimation(slideAnimation);
						}
					});
            }
		});
		// The returned view is also the key object, which is why isViewFromObject compares by
		// identity and destroyItem casts it back to a View.
		container.addView(view);
		viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		return view;
	}
	
	private View getFourthView() {
		View view = View.inflate(context, R.layout.intro_signup_new_last_slide,	null);
		View gsIntroLogo = view.findViewById(R.id.gsIntroLogo);
		// Applies the same logo setup as the first slide.
		ViewUtils.setGSLogo(gsIntroLogo);
		setSignupFacebook(view);
		setorBackgroundTempView(view);
		setEmailEdtTxt(view);
		setContinueBtn(view);
		setSkipRegBtn(view);
		loginBtnProgressBar = view.findViewById(R.id.loginBtnProgressBar);
		DiscussUtils.setProgressAnimation(loginBtnProgressBar);
		// INVISIBLE rather than GONE keeps the spinner's space reserved, so the layout does not
		// shift when a request shows it.
		loginBtnProgressBar.setVisibility(View.INVISIBLE);
		return view;
	}
	
	private void setSkipRegBtn(View mainView){
		TextView skipRegBtn = (TextView) mainView.findViewById(R.id.skipRegBtn);
		// The skip control is hidden but still takes up its layout space.
		skipRegBtn.setVisibility(View.INVISIBLE);
	}
	
	private void setorBackgroundTempView(View mainView){
		View orBackgroundTempView = mainView.findViewById(R.id.orBackgroundTempView);
		TextView orText = (TextView) mainView.findViewById(R.id.orText);
		// Text sizes are given in raw pixels scaled by LoginLibConstants.scaleX, so the platform's
		// sp font scaling does not apply.
		float smalltextSize = 45*LoginLibConstants.scaleX;
		orText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewUtils.getResizedView(orBackgroundTempView, context);
		LayoutParams viewParams = (LayoutParams) orBackgroundTempView.getLayoutParams();
		viewParams.topMargin = (int) (40*LoginLibConstants.scaleY);
		orBackgroundTempView.setLayoutParams(viewParams);
	}
	
	private void setEmailEdtTxt(View mainView){
		emailEdtTxt = (EditText) mainView.findViewById(R.id.emailEdtTxt);
		// The second argument is the IME action id reported for the "Continue" label.
		emailEdtTxt.setImeActionLabel("Continue", KeyEvent.KEYCODE_ENTER);
		float smalltextSize = 45*LoginLibConstants.scaleX;
		emailEdtTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewUtils.getResizedView(emailEdtTxt, context);
		LayoutParams viewParams = (LayoutParams) emailEdtTxt.getLayoutParams();
		viewParams.topMargin = (int) (40*LoginLibConstants.scaleY);
		emailEdtTxt.setLayoutParams(viewParams);
		emailEdtTxt.setOnKeyListener(new View.OnKeyListener() {
		        @Override
		        public boolean onKey(View v, int keyCode, KeyEvent event) {
		         boolean check = false;
		         // Only the key-down half of Enter triggers a request and is consumed. Without the
		         // ACTION_DOWN test, one press would send two requests.
		         if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
		        	onContinueClick();
		           check = true;
		          }
		         return check;
		        }
		 });
		// Pre-fills the field with an email found on the device, so the user can continue without
		// typing.
		String emailName = UserEmailFetcher.getEmailOnly(context);
		emailEdtTxt.setText(emailName);
	}
	public void onContinueClick(){
		// Returns before touching any views, so the spinner and Continue button keep their state
		// when offline.
		if(!LoginLibUtils.isConnected(context)) {
			LoginLibUtils.showToastInCenter(context, "Network not found. Please connect to internet.");
			return;
		}
		Editable editable = emailEdtTxt.getText();
		// An empty field shows a toast and starts no request.
		if(editable!=null && editable.toString()!=null && editable.toString().length()>0){
			// Resetting here keeps an answer from an earlier request from being treated as this
			// request's result.
			loginType = -1;
			CheckUserExists checkUserTask = new CheckUserExists(editable.toString());
			// From API 11 the default execute() runs tasks one after another. The thread-pool
			// executor lets this request run alongside other AsyncTasks, as execute() already does
			// on older versions.
			if (Build.VERSION.SDK_INT >= 11)
				checkUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			 	else
			 		checkUserTask.execute((Void[]) null);
			// Swaps Continue for the spinner until onPostExecute swaps them back, whatever the
			// result.
			loginBtnProgressBar.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.INVISIBLE);
		}else{
			LoginLibUtils.showToastInCenter(context, "Please enter your email-id.");
		}
	}
	

	/**
	 * Posts the email to the server off the UI thread. The result goes into the outer loginType
	 * field, not into the task's Void result.
	 */
	private class CheckUserExists extends AsyncTask<Void,Integer,Void> {

		private String username;

		public CheckUserExists(String editable) {
			this.username = editable;
		}

		@Override
	    protected void onPostExecute(Void result) {
			// Any loginType other than -1 opens signup; onContinueClick resets the field to -1
			// before each new request.
			if(loginType!=-1)
				startGSBookStoreSignupActivity(username);
			else 
				LoginLibUtils.showToastInCenter(context, "Some error occurred. Please try again");
			// Runs on every outcome, so the form is always usable again after one attempt.
			loginBtnProgressBar.setVisibility(View.INVISIBLE);
			continueButton.setVisibility(View.VISIBLE);
	        super.onPostExecute(result);
	    }
		
		@Override
	    protected Void doInBackground(Void... params) {
			// Fixed endpoint; the username is sent as the only form parameter.
			String url = "https://api.example/mobile/user/checkUserNameExist";
			try{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			    nameValuePairs.add(new BasicNameValuePair("username", username));
				LoginLibUtils libUtils = new LoginLibUtils();
				// Any exception from here on skips the reply handling, leaving loginType at -1.
				String data = libUtils.getDataFromWebWithoutCookie(context, url, nameValuePairs, 3000, true, 5);
				// any other answer leaves loginType at -1
				if(data!=null){
					// A reply of "1" maps to loginType 0 and "0" to loginType 1, compared
					// case-insensitively.
					if(data.equalsIgnoreCase("1"))
						loginType = 0;
					else 
						if(data.equalsIgnoreCase("0"))
							loginType = 1;
				}
			}catch (Exception e) {
				// The exception is only logged; the user sees the generic error toast from
				// onPostExecute.
				LoginLibUtils.printException(e);
			}
			return null;
	    }
	}
	
	private void setSignupFacebook(View mainView){
		LoginButton signupWithFacebookBtn = (LoginButton) mainView.findViewById(R.id.signupWithFacebook);
		// Button styling is delegated to ViewUtils before the top margin is scaled.
		ViewUtils.getRealButton(signupWithFacebookBtn, context);
		LayoutParams viewParams = (LayoutParams) signupWithFacebookBtn.getLayoutParams();
		viewParams.topMargin = (int) (90*LoginLibConstants.scaleY);
		signupWithFacebookBtn.setLayoutParams(viewParams);
		// Login results reach this callback only through the shared CallbackManager passed to the
		// constructor.
		signupWithFacebookBtn.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							// Reads the token the SDK has stored as current, not the one carried
							// in loginResult. The context must be a GSSignupActivity, or the cast
							// below throws ClassCastException.
							AccessToken accessToken = AccessToken.getCurrentAccessToken();
							((GSSignupActivity) context).new CustomLoginTask(accessToken.getToken(), context, 2).execute();
						}
						// Cancel and error leave the page as it is, with no message to the user.
						@Override
						public void onCancel() {
						}

						@Override
						public void onError(FacebookException exception) {
						}
				});
	}
	

	private void setContinueBtn(View mainView){
		continueButton = mainView.findViewById(R.id.contineButton);
		View continueButtonLayout = mainView.findViewById(R.id.contineButtonLayout);
		LayoutParams temp = (LayoutParams) continueButtonLayout.getLayoutParams();
		// The margin goes on the wrapping layout, so the button and anything else inside it move
		// down together.
		temp.topMargin = (int) (80*LoginLibConstants.scaleY);
		continueButtonLayout.setLayoutParams(temp);
		LayoutParams viewParams = (LayoutParams) continueButton.getLayoutParams();
		continueButton.setLayoutParams(viewParams);
		ViewUtils.getButton((TextView) continueButton, context);
		// Shares onContinueClick with the Enter key handler, so both paths run the same checks.
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onContinueClick();
			}
		});
	}
	
	private void startGSBookStoreSignupActivity(String email) {
		Intent gradestackIntent= new Intent(context,GSBookStoreSignupActivity.class);
		gradestackIntent.putExtra("email", email);
		// Reads the field at launch time, which is the value the finished task just wrote.
		gradestackIntent.putExtra("loginType", loginType);
		context.startActivity(gradestackIntent);
	}

	private View getThirdView(){
		float textSize = 50*LoginLibConstants.scaleX;
		float smalltextSize = 45*LoginLibConstants.scaleX;
		View view = View.inflate(context, R.layout.intro_signup_new_third_slide,	null);
		View gsIntroThirdImage = view.findViewById(R.id.gsIntroThirdImage);
		LayoutParams gsIntroThirdImageParams = (LayoutParams) gsIntroThirdImage.getLayoutParams();
		// Native pixel size of the slide image. The displayed width is capped at 801 px so the
		// image is never shown larger than its source, and the height keeps the 801:178 ratio.
		int imageWidth = 801;
		int imageHeight = 178;
		float imageScale = imageWidth /(float) imageHeight;
		int gsIntroFirstImageParamsWidth = (int)(800*LoginLibConstants.scaleX);
		if(gsIntroFirstImageParamsWidth > imageWidth)
			gsIntroFirstImageParamsWidth = imageWidth;
		gsIntroThirdImageParams.width = gsIntroFirstImageParamsWidth;
		// For example, with scaleX 1.0 the width is 800 and the height is 800 / 4.5 = 177.
		gsIntroThirdImageParams.height = (int) (gsIntroFirstImageParamsWidth / imageScale);
		gsIntroThirdImageParams.topMargin = (int) (160*LoginLibConstants.scaleY);
		gsIntroThirdImage.setLayoutParams(gsIntroThirdImageParams);
		
		TextView dummyWatchTxt = (TextView) view.findViewById(R.id.dummyWatchTxt);
		TextView dummyFlashTxt = (TextView) view.findViewById(R.id.dummyFlashTxt);
		TextView dummyFlashSubTxt = (TextView) view.findViewById(R.id.dummyFlashSubTxt);
		TextView openGradestackBtn = (TextView) view.findViewById(R.id.openGradestackBtn);
		
		dummyWatchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyFlashTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		dummyFlashSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		
		LayoutParams dummyWatchTxtParams = (LayoutParams) dummyWatchTxt.getLayoutParams();
		LayoutParams dummyFlashTxtParams = (LayoutParams) dummyFlashTxt.getLayoutParams();
		// These two params are changed in place without setLayoutParams, so they take effect on
		// the view's next layout pass.
		dummyWatchTxtParams.topMargin = (int) (110*LoginLibConstants.scaleY);
		dummyFlashTxtParams.topMargin = (int) (40*LoginLibConstants.scaleY);
		
		ViewUtils.getButton(openGradestackBtn, context);
		LayoutParams openGradestackBtnParams = (LayoutParams) openGradestackBtn.getLayoutParams();
		openGradestackBtnParams.topMargin = (int) (180*LoginLibConstants.scaleY);
		openGradestackBtn.setLayoutParams(openGradestackBtnParams);
		
		openGradestackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(4,true);
			}
		});
		return view;
	}
	
	private View getSecondView(){
		
		View view = View.inflate(context, R.layout.intro_signup_new_second_slide,	null);
		
		TextView dummyCarryTxt = (TextView) view.findViewById(R.id.dummyCarryTxt);
		TextView dummyCarryDownTxt = (TextView) view.findViewById(R.id.dummyCarryDownTxt);
		TextView dummyOfflineTxt = (TextView) view.findViewById(R.id.dummyOfflineTxt);
		TextView dummyOfflineSubTxt = (TextView) view.findViewById(R.id.dummyOfflineSubTxt);
		View secondImageBottomBar = view.findViewById(R.id.secondImageBottomBar);
		
		float textSize = 50*LoginLibConstants.scaleX;
		
		LayoutParams dummyCarryTxtParams = (LayoutParams) dummyCarryTxt.getLayoutParams();
		LayoutParams dummyOfflineTxtParams = (LayoutParams) dummyOfflineTxt.getLayoutParams();
		dummyCarryTxtParams.topMargin = (int) (90*LoginLibConstants.scaleY);
		dummyOfflineTxtParams.topMargin = (int) (30*LoginLibConstants.scaleY);
		dummyCarryTxt.setLayoutParams(dummyCarryTxtParams);
		dummyCarryTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyCarryDownTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyOfflineTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45*LoginLibConstants.scaleX);
		dummyOfflineSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45*LoginLibConstants.scaleX);
		
		dummyOfflineTxt.setLayoutParams(dummyOfflineTxtParams);
		
		View gsIntroFirstImage = view.findViewById(R.id.gsIntroSecondImage);
		LayoutParams gsIntroFirstImageParams = (LayoutParams) gsIntroFirstImage.getLayoutParams();
		// Same aspect-preserving sizing as the other slides, with a 648 px cap and a 648:732 ratio
		// of about 0.885.
		int imageWidth = 648;
		int imageHeight = 732;
		float imageScale = imageWidth /(float) imageHeight;
		int gsIntroFirstImageParamsWidth = (int)(570*LoginLibConstants.scaleX);
		if(gsIntroFirstImageParamsWidth > imageWidth)
			gsIntroFirstImageParamsWidth = imageWidth;
		gsIntroFirstImageParams.width = gsIntroFirstImageParamsWidth;
		gsIntroFirstImageParams.height = (int) (gsIntroFirstImageParamsWidth / imageScale);
		gsIntroFirstImageParams.topMargin = (int) (80*LoginLibConstants.scaleY);
		gsIntroFirstImage.setLayoutParams(gsIntroFirstImageParams);
		
		LayoutParams secondImageBottomBarParams = (LayoutParams) secondImageBottomBar.getLayoutParams();
		// The bar height depends only on the image's aspect ratio, not on the screen scale: 60 ×
		// 0.885 gives 53 px on every device.
		secondImageBottomBarParams.height = (int) (60 * imageScale);
		secondImageBottomBar.setLayoutParams(secondImageBottomBarParams);
		// Draws the image above the bottom bar, which it overlaps.
		gsIntroFirstImage.bringToFront();
		return view;
	}
	
	private View getFirstView(){

		View view = View.inflate(context, R.layout.intro_signup_new_first_slide,	null);
		setHandGestureView(view);
		View gsIntroLogo = view.findViewById(R.id.gsIntroLogo);
		View gsIntroFirstImage = view.findViewById(R.id.gsIntroFirstImage);
		View gsIntroFirstImageBottomBar = view.findViewById(R.id.gsIntroFirstImageBottomBar);
		View getStartedTxt = view.findViewById(R.id.getStartedTxt);
		
		getStartedTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps straight to the sign-up form at position 3, skipping the middle slides.
				viewPager.setCurrentItem(3,true);
			}
		});
		
		ViewUtils.setGSLogo(gsIntroLogo);
		
		LayoutParams gsIntroFirstImageParams = (LayoutParams) gsIntroFirstImage.getLayoutParams();
		int imageWidth = 626;
		int imageHeight = 263;
		float imageScale = imageWidth /(float) imageHeight;
		// Width is 700 × scaleX, capped at the native 626 px. For example, with scaleX 0.5 the
		// width is 350 and the height is 350 / (626 / 263) = 147.
		int gsIntroFirstImageParamsWidth = (int)(700*LoginLibConstants.scaleX);
		if(gsIntroFirstImageParamsWidth > imageWidth)
			gsIntroFirstImageParamsWidth = imageWidth;
		gsIntroFirstImageParams.width = gsIntroFirstImageParamsWidth;
		gsIntroFirstImageParams.height = (int) (gsIntroFirstImageParamsWidth / imageScale);
		gsIntroFirstImageParams.topMargin = (int) (70*LoginLibConstants.scaleY);
		gsIntroFirstImage.setLayoutParams(gsIntroFirstImageParams);
		
		// The same factor the image was shrunk by: continuing the example, 147 / 263 = 0.559 gives
		// a bar height of 14 px and a bottom padding of 4 px.
		float scaleY = ((float) gsIntroFirstImageParams.height)/263;
		int gsIntroFirstImageBottomBarHeight = (int) (26*scaleY);
		int marginBottom = (int) (8*scaleY);

		LayoutParams layoutParams = (LayoutParams) gsIntroFirstImageBottomBar.getLayoutParams();
		layoutParams.height = gsIntroFirstImageBottomBarHeight;
		gsIntroFirstImageBottomBar.setPadding(0, 0, 0, marginBottom );
		gsIntroFirstImageBottomBar.setLayoutParams(layoutParams);
		gsIntroFirstImage.bringToFront();
		
		// All four text lines share the 50-px base size scaled by scaleX.
		TextView dummyLearnTxt = (TextView) view.findViewById(R.id.dummyLearnTxt);
		TextView dummyLearnDownTxt = (TextView) view.findViewById(R.id.dummyLearnDownTxt);
		TextView dummyLearnSubTxt = (TextView) view.findViewById(R.id.dummyLearnSubTxt);
		TextView dummyLearnSubDownTxt = (TextView) view.findViewById(R.id.dummyLearnSubDownTxt);
		
		float textSize = 50*LoginLibConstants.scaleX;
		dummyLearnSubTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyLearnDownTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyLearnSubDownTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		dummyLearnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		// Undoes the addView from instantiateItem; the pager passes in the object that method
		// returned.
		container.removeView((View) obj);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return 4;
	}
	
	/**
	 * Returns the image matrix translation as {y, x}, with index 0 vertical and index 1
	 * horizontal. includeLayout must not be null, because unboxing a null Boolean throws.
	 */
	public static int[] getBitmapOffset(ImageView img, Boolean includeLayout) {
	    int[] offset = new int[2];
	    float[] values = new float[9];

	    Matrix m = img.getImageMatrix();
	    m.getValues(values);

	    // Index 5 of the 3×3 matrix values is the y translation and index 2 is the x translation.
	    offset[0] = (int) values[5];
	    offset[1] = (int) values[2];

	    if (includeLayout) {
	        // The layout params must be MarginLayoutParams, or this cast throws
	        // ClassCastException.
	        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
	        int paddingTop = img.getPaddingTop();
	        int paddingLeft = img.getPaddingLeft();

	        // Adds the top margin and padding to the y offset and the left ones to the x offset,
	        // giving the offset from the parent's edge rather than the view's own.
	        offset[0] += lp.topMargin + paddingTop;
	        offset[1] += lp.leftMargin + paddingLeft;
	    }

	    return offset;
	}

}
