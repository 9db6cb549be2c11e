/*
 * Builds a title-less confirmation dialog with a transparent background, whose layout and views
 * are looked up by resource name in the host package. The constructor sizes the window, fills in
 * the title and message, and scales their text on wider screens. setButtonView then wires both
 * buttons so that each click dismisses the dialog before calling the subclass's onYesClicked or
 * onNoClicked.
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The custom dialog class to provide download confirmation prompt to user. 
 * 
 */
@SuppressLint("NewApi")
public abstract class DownloadPromptDialog extends Dialog{
	private Context context; 
	private int width;
	private int height;
	private Button  noButton ;
	private Button yesButton; 
	private float scaleX;
	private float scaleY;
	private boolean positiveButton;
	private boolean negativeButton;

	@SuppressLint("NewApi")
	public DownloadPromptDialog(Context context, String listItemTitle,String message,boolean positiveButtonFlag, boolean negativeButtonFlag) { 
		super(context);
		this.context=context;
		width=context.getResources().getDisplayMetrics().widthPixels;
		// Widths are scaled from an 800 pixel reference. On a 1080 pixel wide screen scaleX is
		// 1.35, so the 700 unit dialog becomes 945 pixels.
		scaleX=  (width/800.0f); 
		positiveButton=positiveButtonFlag;
		negativeButton=negativeButtonFlag;
		this.getWindow().setLayout((int)(700*scaleX),WindowManager.LayoutParams.WRAP_CONTENT);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// This must come before setContentView below, since Android rejects window features
		// requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout relativeLayout = new RelativeLayout(context);  
		// Resolved by name at run time, so the layout and the ids below must exist in the package
		// of the given context; otherwise the lookups return 0.
		int layoutId = context.getResources().getIdentifier("layout/gs_download_prompt",
                null, context.getPackageName());
		final View view = View.inflate(context,layoutId,null); 
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams((int)(700*scaleX), RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		relativeLayout.addView(view);
		this.setContentView(relativeLayout); 
        int titleId = context.getResources().getIdentifier("id/popupTitle", null, context.getPackageName());
        int bodyId = context.getResources().getIdentifier("id/popupText", null, context.getPackageName());
        int imageId = context.getResources().getIdentifier("id/topLayoutDummy", null, context.getPackageName());
		TextView popupTitle= (TextView)findViewById(titleId);
		TextView popupMessage= (TextView)findViewById(bodyId) ;
		View topImage = findViewById(imageId);
		popupTitle.setText(listItemTitle);  
		popupMessage.setText(message);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Physical width in inches: 1600 pixels at 200 dpi gives 8, so the title is set to 8/35 ≈
		// 0.23 inch and the message to 0.2 inch. Screens 3 inches wide or less keep the layout's
		// own sizes.
		float widthInch = metrics.widthPixels/metrics.xdpi;
		float fontScale= widthInch/35.0f;
		float msgFontScale= widthInch/40.0f;
		if(widthInch > 3)
		{
			popupTitle.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontScale);
			popupMessage.setTextSize(TypedValue.COMPLEX_UNIT_IN, msgFontScale);
		}
		topImage.bringToFront();
		popupTitle.bringToFront();
		setButtonView(); 
	}

	private void setButtonView() { 
		int noButtonId = context.getResources().getIdentifier("id/noBtn", null, context.getPackageName());
		int yesButtonId =  context.getResources().getIdentifier("id/yesBtn", null, context.getPackageName());
		
		setNoButton((Button)findViewById(noButtonId));
		setYesButton((Button)findViewById(yesButtonId));
		
		// Without a negative choice the no button is hidden, and without a positive choice the yes
		// button is relabelled OK; that button still calls onYesClicked.
		if(!negativeButton)
			noButton.setVisibility(View.GONE);
		if(!positiveButton)
			yesButton.setText("OK");
		
		getNoButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				onNoClicked();
			}
		}); 
		getYesButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Because the dialog is dismissed before the callback, a subclass handler that
				// opens another dialog or screen does so with this one already closed.
				dismiss();
				onYesClicked();
			}
		});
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
	public Button getNoButton() {
		return noButton;
	}
	public void setNoButton(Button noButton) {
		this.noButton = noButton;
	}
	public Button getYesButton() {
		return yesButton;
	}
	public void setYesButton(Button yesButton) {
		this.yesButton = yesButton;
	}
	public abstract void onYesClicked(); 
	public abstract void  onNoClicked(); 
}
