/*
 * Shows a pop-up dialog that offers to start the starter-kit test or skip it, sized to the screen
 * below the action and status bars. The constructor builds everything: it derives scale factors
 * from the screen size, sizes and clears the window, then inflates the layout through createView,
 * whose helpers rescale each child with those factors. The start button checks connectivity,
 * launches the starter-kit activity for the stored group id and dismisses. Every dismissal, from
 * either button or otherwise, goes through the dismiss listener to the subclass's onPopupDismiss.
 */
package com.zenrono.android.graph.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

public abstract class StarterKitPopupDialog extends Dialog {



	private Context context;
	/**
	 * Ratios of the screen size to an 800x1280 reference; layout values below are written in
	 * reference pixels and multiplied by these.
	 */
	private float scaleX;
	private float scaleY;
	private int width;
	private int height;
	
	/**
	 * Looks up the platform's status bar height resource by name and returns its pixel size, or 0
	 * when the resource id is not found.
	 */
	public static int getStatusBarHeight(Context context){
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public StarterKitPopupDialog(Context context,final String groupId) {
		super(context);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		// Example: a 720x1280 screen gives scaleX 0.9 and scaleY 1.0, so a reference width of 800
		// becomes 720 pixels.
		scaleX = (float) width/ (float) 800;
		scaleY = (float) height/ (float)1280;
		int screenheight = context.getResources().getDisplayMetrics()
				.heightPixels;
		// For the AMAZON store flag the decor view height replaces the display height, and the
		// context must then be an Activity or the cast fails.
		if (LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON) {
			screenheight = ((Activity) context).getWindow().getDecorView()
					.getHeight();
		}
		// Offset of the dialog's top: action bar height plus status bar height, less 12dp of
		// overlap.
		int yPos = context.getResources().getDimensionPixelSize(R.dimen.abs__action_bar_default_height)+getStatusBarHeight(context) - context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
		
		// Width is scaleX * 800, which is the screen width up to float rounding; height is what
		// remains below yPos.
		getWindow().setLayout((int) (scaleX * 800), screenheight-yPos);
		// Transparent window background, so only the inflated layout is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Must run before setContentView below, since the platform rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout.LayoutParams params = null;
		LinearLayout relativeLayout = new LinearLayout(context);
		params = new LinearLayout.LayoutParams((int) (scaleX * 800), screenheight);
		ViewGroup group = createView();
		group.setLayoutParams(params);
		relativeLayout.addView(group);
		setContentView(relativeLayout);
		// Fires on every dismissal path, including the start and skip handlers, so subclasses get
		// one callback per close.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				onPopupDismiss();
			}
		});

	}
	
	private void setStarterKitPopupHeader(View view){
		View starterPopupHeaderId = view.findViewById(R.id.starterPopupHeaderId);
		// The cast requires this view's parent in the layout to be a RelativeLayout, as in the
		// other helpers.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) starterPopupHeaderId.getLayoutParams();
		// Example: on a 1920-pixel-tall screen scaleY is 1.5, giving a 750-pixel header with a
		// 90-pixel top margin.
		lp.height = (int) (500 * scaleY);
		lp.topMargin = (int) (60 * scaleY);
		starterPopupHeaderId.setLayoutParams(lp);
	}
	
	private void setHeaderTxtView(View view){
		TextView testInitiateTextView = (TextView)view.findViewById(R.id.testInitiateTextView);
		TextView testInitiateSubTextView = (TextView)view.findViewById(R.id.testInitiateSubTextView);
		
		// Text size in inches is a scaled pixel size divided by horizontal dpi, capped at 0.15
		// inch; for example, 45 scaled pixels at 320 dpi gives about 0.14 inch, under the cap.
		float smalltextSize = 45 * LoginLibConstants.scaleX;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = smalltextSize / xdpi;
		if(textSizeInInch>0.15){
			textSizeInInch = 0.15f;
		}
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) testInitiateTextView.getLayoutParams();
		lp.topMargin = (int) (100 * scaleY);
		
		testInitiateSubTextView.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
		testInitiateTextView.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
	}

	private void setStartTestViewBtn(View view){
		View startTestView = view.findViewById(R.id.startTestView);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) startTestView.getLayoutParams();
		lp.topMargin = (int) (90 * scaleY);
		
		TextView takeQuizTxt = (TextView)view.findViewById(R.id.takeQuizTxt);
		
		float smalltextSize = 42 * LoginLibConstants.scaleX;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = smalltextSize / xdpi;
		if(textSizeInInch>0.14){
			textSizeInInch = 0.14f;
		}
		takeQuizTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);

		
		startTestView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline taps only show a toast and leave the dialog open.
				if (!LoginLibUtils.isConnected(context)) {
					LoginLibUtils.showToastInCenter(context,"Please connect to internet.");
				}else{
					// The group id is read again through LoginLibUtils here, and dismissing
					// afterwards triggers onPopupDismiss.
					StarterKitUtils.startStarterKitActivity(LoginLibUtils.getGroupId(context), context);
					dismiss();
				}
			}
		});
	}
	
	private void setSkipView(View view){	
		TextView testSkipView = (TextView) view.findViewById(R.id.testSkipView);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) testSkipView.getLayoutParams();
		lp.topMargin = (int) (70 * scaleY);
		
		// Same inch-based sizing as the header text, with a smaller base size and a 0.12 inch cap.
		float smalltextSize = 35 * LoginLibConstants.scaleX;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = smalltextSize / xdpi;
		if(textSizeInInch>0.12){
			textSizeInInch = 0.12f;
		}
		testSkipView.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
		
		testSkipView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping only closes the dialog; onPopupDismiss still runs through the dismiss
				// listener.
				dismiss();
			}
		});
	
	}
	
	private ViewGroup createView() {
		// Each helper below finds its own child in this inflated tree, so all of them must run
		// after inflation and before the view is returned.
		ViewGroup view = (ViewGroup) View.inflate(context,R.layout.first_time_starter_kit_ask_user_layout, null);
		setStarterKitPopupHeader(view);
		setStartTestViewBtn(view);
		setSkipView(view);
		setHeaderTxtView(view);
		return view;
	}
	
	/**
	 * This method will be called when the dialog is dismissed.
	 */
	public abstract void onPopupDismiss();
}
