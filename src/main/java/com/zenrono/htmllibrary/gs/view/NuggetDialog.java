/*
 * Builds a dialog with a title and an HTML message, sized to the screen, with optional yes and no
 * buttons and a close icon that dismisses it. The constructor derives scale factors from an 800 by
 * 1280 reference and sizes both the window and the inflated layout to 700 by 900 reference units.
 * It then loads the message into a WebView and runs setButtonView and setupCross on the views now
 * in the content.
 */
package com.zenrono.htmllibrary.gs.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.htmllibrary.R;

@SuppressLint("NewApi")
public class NuggetDialog extends Dialog
{
	private int width;
	private int height;
	private float scaleX;
	private float scaleY;
	
	private Button yesButton;
	private Button noButton;
	private boolean positiveButton;
	private boolean negativeButton;
	@SuppressLint("NewApi")
	public NuggetDialog(Context context,String title, String message,boolean postiveButton,boolean negativeButton) 
	{
		super(context);
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;

		// Example: a 1080 by 1920 screen gives scaleX 1.35 and scaleY 1.5, so the window becomes
		// 945 by 1350 pixels.
		scaleX = width   / (float)800;
		scaleY = height  / (float)1280;
		
		this.positiveButton=postiveButton;
		this.negativeButton=negativeButton;
		
		getWindow().setLayout((int) (scaleX * (float) 700),(int) (scaleY * (float) 900));
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout rl = new RelativeLayout(context);

		View view = View.inflate(context, R.layout.gs_nugget_prompt, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (scaleX *(float) 700),(int) (scaleY * (float) 900));

		view.setLayoutParams(layoutParams);
		rl.addView(view);
		setContentView(rl);

		TextView titleTxt = (TextView) findViewById(R.id.popupTitle);
		WebView messageTxt = (WebView) findViewById(R.id.popupText);
		View topImage = findViewById(R.id.topLayoutDummy);
       
		titleTxt.setText(title);
		// A null base URL with the text/html type renders the message string as markup.
		messageTxt.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
		messageTxt.setVerticalScrollBarEnabled(false);
		
		// Caps the WebView at 600 reference units of height. MATCH_PARENT and WRAP_CONTENT are
		// negative, so those heights are never capped.
		if(messageTxt.getLayoutParams().height>(600*scaleY))
		{
			messageTxt.getLayoutParams().height=(int) (600*scaleY);
		}

		// Raised above the other views so the header stays visible where views overlap in the
		// RelativeLayout.
		topImage.bringToFront();
		titleTxt.bringToFront();
        
		setButtonView();
		setupCross();
    }

	private void setupCross() 
	{
		View cross = findViewById(R.id.closeIcon);
		cross.bringToFront();
		cross.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});
	}

	private void setButtonView()
	{
		noButton = (Button) findViewById(R.id.noBtn);
		yesButton = (Button) findViewById(R.id.yesBtn);
		// Each button is shown only when its flag was passed as true; otherwise it is removed from
		// the layout with GONE.
		if(negativeButton)
		{
		   noButton.setVisibility(View.VISIBLE);
		}
		else
			noButton.setVisibility(View.GONE);
		
		if(positiveButton)
		{
		  yesButton.setVisibility(View.VISIBLE);
		}
		else
			yesButton.setVisibility(View.GONE);
		
		
	}
	
	/**
	 * Holds the screen height in pixels. Setting it or scaleY changes only the stored value, not
	 * the window already sized in the constructor.
	 */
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
	
	
	
	
	

}
