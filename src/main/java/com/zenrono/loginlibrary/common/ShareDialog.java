/*
 * Shows a rating prompt whose width is set from the screen width. It also keeps shared-preference
 * values that decide when the prompt may appear: a show flag and named counters. Callers raise a
 * counter with setPDFOpenCount and then call showPopup, which opens the dialog only when that
 * counter is a nonzero multiple of the given value and the stored flag is still true. Either
 * button clears the flag, so later showPopup calls show nothing, while showPopupAlways skips both
 * checks. The static finishActivity flag, set by showPopup, is read when a dialog is cancelled and
 * is shared by every instance.
 */
package com.zenrono.loginlibrary.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.R;

import java.util.HashMap;

/**
 * Dialog asking the user to rate the app on the current app store.
 */
@SuppressLint("NewApi")
public class ShareDialog extends Dialog {


	private float scaleX;
	private float scaleY;
	private int height;
	private int width;
	private Context context;
	/**
	 * Static, so the value from the latest showPopup call applies to every dialog; only the cancel
	 * listener reads it.
	 */
	public static boolean finishActivity = false;

	@SuppressLint("NewApi")
	public ShareDialog(final Context context) {
		super(context);
		this.context = context;

		Resources res = context.getResources();
		width = res.getDisplayMetrics().widthPixels;

		// Scales a layout sized for an 800-pixel-wide screen: on a 1080-pixel screen scaleX is
		// 1.35, so the dialog is 945 pixels wide.
		scaleX = width / 800f;
		getWindow().setLayout((int) (700 * scaleX), WindowManager.LayoutParams.WRAP_CONTENT);

		// requestWindowFeature has to run before setContentView further down, or the platform
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout layout = new RelativeLayout(context);
		View view = View.inflate(context, R.layout.rate_popup, null);
		TextView titleView = (TextView) view.findViewById(R.id.titleTxt);
		
		// Only these three stores set a title; any other value keeps whatever text the rate_popup
		// layout defines.
		if(LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON){
			titleView.setText("Would you like to rate us 5 star on Amazon app store?");
		}
		else if(LoginLibConstants.appStore == LoginLibConstants.APP_STORE.GOOGLE){
			titleView.setText("Would you like to rate us 5 star on Google Play?");
		}
		else if(LoginLibConstants.appStore == LoginLibConstants.APP_STORE.SAMSUNG){
			titleView.setText("Would you like to rate us 5 star on Samsung Apps?");
		}
		
		// Uses the same scaled width as the window, so the inflated view fills the dialog across.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (700 * scaleX),
				WindowManager.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		layout.addView(view);
		setContentView(layout);
		// Runs after setContentView because the buttons are looked up inside the layout that was
		// just attached.
		setListenerOnView(layout);

	}

	private void setListenerOnView(View layout) {
		View yesBtn = layout.findViewById(R.id.yesBtn);
		View noBtn = layout.findViewById(R.id.noBtn);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Records the action, opens the store page, and turns the prompt off for good
				// before closing.
				LoginLibUtils.actionDone(context, "rate", true);
				LoginLibUtils.rateApp(context);
				setShowRatePopup(context, false);
				dismiss();
				HashMap<String, String> analyticsActionMap = new HashMap<String, String>();
				analyticsActionMap.put("Value", "Yes_Clicked");
			}
		});
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setShowRatePopup(context, false);
				dismiss();
				HashMap<String, String> analyticsActionMap = new HashMap<String, String>();
				analyticsActionMap.put("Value", "No_Clicked");
				
			}
		});
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		
		setOnCancelListener(new OnCancelListener() {
			
			// A back press or a touch outside cancels the dialog; the host finishes only when the
			// context is an Activity and finishActivity is true.
			@Override
			public void onCancel(DialogInterface dialog) {
				if (context instanceof Activity) {
					if(finishActivity)
						((Activity)context).finish();
				}
			}
		});
		
	}
	

	/**
	 * Stores whether the rate popup should be shown.
	 * 
	 * @param rate
	 **/
	public static void setShowRatePopup(Context context,boolean rate) {
		// The file and the key share the name "showRatePopup", and commit writes synchronously.
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("showRatePopup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("showRatePopup", rate);
		edit.commit();
	}
	
	/**
	 * Retrieves whether the rate popup should be shown.
	 **/
	public synchronized static boolean getShowRatePopup(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("showRatePopup",
				Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install shows the prompt until one of the buttons is
		// pressed.
		boolean showRatePopup = prefs.getBoolean("showRatePopup", true);
		return showRatePopup;
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
	
	/**
	 * Example with value 5: a stored count of 10 gives remainder 0, so the dialog opens if the
	 * flag is still true; a count of 7, or of 0, returns false without showing anything.
	 */
	public static boolean showPopup(Context context,String variable,int value, boolean finishActivity){
		ShareDialog.finishActivity = finishActivity;
		boolean showPopup = false;
		int actionCount = ShareDialog.getPDFOpenCount(context,variable);
		if(actionCount != 0){
			int remainder = (actionCount%value);
			if (remainder == 0 && ShareDialog.getShowRatePopup(context)) {
				ShareDialog shareDialog = new ShareDialog(context);
				shareDialog.show();
				showPopup = true;
			}
		}
		return showPopup;
	}
	
	/**
	 * Ignores both the stored flag and the counter.
	 */
	public static boolean showPopupAlways(Context context){
		ShareDialog shareDialog = new ShareDialog(context);
		shareDialog.show();
		return true;
	}

	/**
	 * Retrieves the stored count for the given preference name.
	 **/
	public static int getPDFOpenCount(Context context, String variable) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(variable,
				Context.MODE_PRIVATE);
		// Each variable names its own preferences file, which holds a single "count" key
		// defaulting to 0.
		int count =prefs.getInt("count", 0);
		return count;
	}
	
	/**
	 * Adds the given amount to the stored count for the given preference name.
	 **/
	public static void setPDFOpenCount(Context context,int count, String variable) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(variable,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Adds to the stored value instead of replacing it: a stored 4 and a count of 1 store 5,
		// and a negative count lowers the total.
		edit.putInt("count", getPDFOpenCount(context,variable) + count);
		edit.commit();
	}

}
