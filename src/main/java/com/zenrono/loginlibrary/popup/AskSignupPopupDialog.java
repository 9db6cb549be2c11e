/*
 * Builds an abstract, nearly full-screen dialog that asks the user to create a profile, sizing the
 * window and each child view from the screen size against an 800×1280 design grid. The constructor
 * sizes the window and calls createView. createView inflates the layout, and its helpers look up
 * each view and set its text size and margins. The result is wrapped in a LinearLayout and set as
 * the content. Later dismisses the dialog; Create profile registers a receiver that finishes the
 * host activity on a CLOSE_SIGNUP broadcast, starts the signup activity by class name, then
 * dismisses. Every dismissal runs the subclass's onPopupDismiss.
 */
package com.zenrono.loginlibrary.popup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;

public abstract class AskSignupPopupDialog extends Dialog{
	private int width;
	private int height;
	/**
	 * Screen width over an 800-pixel design width, e.g. 1080 px gives 1.35; scaleY does the same
	 * against a 1280-pixel height.
	 */
	private float scaleX;
	private float scaleY;
	private TextView saveYourProgressTxt;
	private float textSize;
	private TextView needAProfileTxt;
	private TextView toSaveTxt;
	private ImageView signupGraphImageView;
	private TextView laterBtn;
	private TextView createProfileBtn;
	private Context context;
	private float smalltextSize;


	/**
	 * Sets the low-profile system UI flag on the decor view when the device runs API 11 or later,
	 * so on-screen system bars are dimmed while the dialog shows.
	 */
	@TargetApi(14)
    private void setupLowProfileWindow() {
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

	/**
	 * Looks up the platform status_bar_height dimension by name; when the resource is not found
	 * the identifier is 0 and the method returns 0, so callers get no offset rather than an error.
	 */
	public static int getStatusBarHeight(Context context) {
	    int result = 0;
	    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = context.getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	
	public AskSignupPopupDialog(Context context,boolean useStatusBarHeight) {
		super(context);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		scaleX = width / 800f;
		scaleY = height / 1280f;
		int screenheight = context.getResources().getDisplayMetrics().heightPixels;
		
		// On the Amazon store build the height comes from the host window's decor view instead of
		// the display metrics, so the context must be an Activity here or the cast fails.
		if( LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON){
			screenheight = ((Activity) context).getWindow().getDecorView().getHeight();
		}
		/** when requested, leave room for the status bar and the action bar above the popup **/
		int statusBarHeight =0;
		if( useStatusBarHeight){
			statusBarHeight = getStatusBarHeight(context);
		}
		
		// yPos is the action bar height plus the status bar height (0 unless requested); it is
		// only applied in the first branch below.
		int yPos = context.getResources().getDimensionPixelSize( R.dimen.abs__action_bar_default_height) + statusBarHeight;
		
		// Example: a 1920 px screen with a 75 px status bar and a 96 px action bar gives a 1749 px
		// tall window; the width, 800 * scaleX, equals the screen width.
		if( useStatusBarHeight  ){
			getWindow().setLayout( (int)( 800 * scaleX ),   
					  screenheight -  yPos);
		}
		else{
			getWindow().setLayout( (int)( 800 * scaleX ),   
					  screenheight  );
		}
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		// The no-title feature must be requested before setContentView, which is why it comes
		// ahead of the content setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout relativeLayout = new LinearLayout(context);
		// The content keeps the full screen height even when the window was shortened above.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(800 * scaleX),screenheight );
		ViewGroup group = createView();
		group.setLayoutParams(params);
		relativeLayout.addView(group);
		setContentView(relativeLayout);

		// Any dismissal, whether from Later, Create profile or a cancel, reaches the subclass
		// through onPopupDismiss.
		setOnDismissListener(new OnDismissListener() {
			
		
			public void onDismiss(DialogInterface dialog) {
				onPopupDismiss();
			}
		});

		setupLowProfileWindow();
		
	}

	private ViewGroup createView() {
		ViewGroup view = (ViewGroup)View.inflate(context, R.layout.ask_for_registration_popup, null);

		// These pixel sizes must be set before the setters below, which read them; both scale with
		// LoginLibConstants.scaleX.
		textSize = 53 * LoginLibConstants.scaleX;
		smalltextSize = 45 * LoginLibConstants.scaleX;
		
		setsaveYourProgressTxt(view);
		setneedAProfileTxt(view);
		settoSaveTxt(view);
		setsignupGraphImageView(view);
		setlaterBtn(view);
		
		setCreateProfileBtn(view);
		
		return view;
	}

	private void settoSaveTxt(View view) {
		
		toSaveTxt = (TextView) view.findViewById(R.id.toSaveTxt);
		toSaveTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		// The params are cast and edited in place, so each view must sit directly inside a
		// RelativeLayout in the inflated layout or the cast throws.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toSaveTxt.getLayoutParams();
		params.topMargin = (int)(10 * LoginLibConstants.scaleY);
		
	}

	private void setneedAProfileTxt(View view) {
		needAProfileTxt = (TextView) view.findViewById(R.id.needAProfileTxt);
		needAProfileTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) needAProfileTxt.getLayoutParams();
		params.topMargin = (int)(50 * LoginLibConstants.scaleY);
		
	}

	private void setsignupGraphImageView(View view) {
		signupGraphImageView = (ImageView) view.findViewById(R.id.signupGraphImageView);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) signupGraphImageView.getLayoutParams();
		params.topMargin = (int)(80 * LoginLibConstants.scaleY);
		params.height = (int)(400 * LoginLibConstants.scaleY);
		
	}

	private void setsaveYourProgressTxt(View view) {
		saveYourProgressTxt = (TextView) view.findViewById(R.id.saveYourProgressTxt);
		saveYourProgressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saveYourProgressTxt.getLayoutParams();
		params.topMargin = (int)(80 * LoginLibConstants.scaleY);
		
	}

	private void setlaterBtn(View view) {
		laterBtn = (TextView) view.findViewById(R.id.laterBtn);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) laterBtn.getLayoutParams();
		params.topMargin = (int)(70 * LoginLibConstants.scaleY);
		
		getButton( laterBtn , context);
		
		laterBtn.setOnClickListener(new View.OnClickListener() {
			
		
			public void onClick(View v) {
				AskSignupPopupDialog.this.dismiss();
				
			}
		});
		
	}

	private void setCreateProfileBtn(View view) {
		createProfileBtn = (TextView) view.findViewById(R.id.createProfileBtn);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) createProfileBtn.getLayoutParams();
		params.topMargin = (int)(40 * LoginLibConstants.scaleY);
		
		getButton(createProfileBtn , context);
		
		createProfileBtn.setOnClickListener(new View.OnClickListener() {
			
		
			public void onClick(View v) {
				// The receiver is registered before the signup screen starts, so a CLOSE_SIGNUP
				// broadcast sent while that screen is open can finish the host activity.
				registerReceivers(context);
				startSignupActivity();
				AskSignupPopupDialog.this.dismiss();
			}
		});
	}

	/**
	 * Registers a new receiver for the CLOSE_SIGNUP action on each call, and only when the given
	 * context is an Activity; onReceive finishes the context it is handed if that is an Activity.
	 */
	private void registerReceivers(Context context) {
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction( "CLOSE_SIGNUP" );
	    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	    	
	    		public void onReceive(Context context, Intent intent) {
					if (context instanceof Activity) {
						((Activity) context).finish();
					}
				}
		};
		if (context instanceof Activity) {
			context.registerReceiver(broadcastReceiver, intentFilter);
		}
		
	}

	@SuppressWarnings("rawtypes")
	private void startSignupActivity() {
		Intent intent ;
		try {
			// The signup activity is resolved by name at run time; any failure, such as the class
			// not being found, is printed and swallowed, and the click handler still dismisses the
			// popup afterwards.
			Class c = Class.forName("com.zenrono.bookstore.GSGetStartedSignupActivity");
			intent = new Intent(context, c);
			context.startActivity(intent);
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Converts the scaled 45 px text size to inches using the horizontal dpi and caps it at 0.15
	 * in, e.g. 60.75 px at 400 dpi is 0.152 in and becomes 0.15, then sizes the button through
	 * getResizedView.
	 */
	private void getButton(TextView openGradestackBtn, Context context) {
		float smalltextSize = 45 * LoginLibConstants.scaleX;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = smalltextSize / xdpi;
		if (textSizeInInch > 0.15)
			textSizeInInch = 0.15f;
		openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
		getResizedView(openGradestackBtn, context);

		
	}

	/**
	 * Width is 740 * LoginLibConstants.scaleX; the height set from bottomHeight is replaced by 115
	 * * LoginLibConstants.scaleY capped at 160 px, e.g. a scale of 1.5 gives 172, cut to 160.
	 */
	private void getResizedView(View openGradestackBtn, Context context) {
		RelativeLayout.LayoutParams openGradestackBtnParams;
		int bottomHeight = 70;
		openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtn.getLayoutParams();
		openGradestackBtnParams.height = (int)(bottomHeight * LoginLibConstants.scaleY);
		
		int btnWidth = (int)(740 * LoginLibConstants.scaleX);
		int btnHeight = (int)(115 * LoginLibConstants.scaleY);
		if (btnHeight > 160)
			btnHeight = 160;
		openGradestackBtnParams.width = btnWidth;
		openGradestackBtnParams.height = btnHeight;
		openGradestackBtn.setLayoutParams(openGradestackBtnParams);
		
	}

	/**
	 * Called once per dismissal by the dismiss listener set in the constructor.
	 */
	public abstract void onPopupDismiss();
}
