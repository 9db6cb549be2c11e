/*
 * Builds a button-like RelativeLayout from two children sized against the screen dimensions: a
 * background image and a centred horizontal row holding an icon and the label "I Knew it!".
 * Callers use the getters to set drawables or change the text on the child views created here.
 */
package com.zenrono.flashlib.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ButtonView extends RelativeLayout{

	private int screenWidth;
	private int screenHeight;
	private float scaleX;
	private float scaleY;
	
	private ImageView backgroundImage;
	private TextView textView;
	private ImageView imageView;
	

	
	public ButtonView(Context context) {
		super(context);
		
		 screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		 screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		 // sizes are designed for an 800x1280 screen
		 scaleX = (float)screenWidth / 800.0F;
		 scaleY = (float)screenHeight / 1280.0F;
		
		// These params go to the centred row, not the background. Its 300x130 design size scales
		// with the screen: a 1080x1920 screen gives scaleX 1.35 and scaleY 1.5, so 405x195 px.
		LayoutParams layoutParams = new LayoutParams((int)(300.0F*scaleX),(int)(130.0F*scaleY));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		backgroundImage = new ImageView(context);
		textView = new TextView(context);
		imageView = new ImageView(context);
		
		backgroundImage.setScaleType(ScaleType.FIT_XY);
		
		
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int)(300.0F*scaleX),(int)(130.0F*scaleY));
		backgroundImage.setLayoutParams(layoutParams2);
		
		addView(backgroundImage);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(layoutParams);
		LayoutParams imageLayoutParams = new LayoutParams((int)(80*scaleX),(int)(70*scaleY));
		imageLayoutParams.setMargins((int)(20*scaleX), (int)(30*scaleX), 0, 0);
		
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setPadding(0, 0, 0, 0);
		imageView.setLayoutParams(imageLayoutParams);
		
		
		
		textView.setText("I Knew it!");
		
		// setTextSize without a unit takes sp, so the label grows with width but never drops below
		// 14 sp. 18*scaleX passes 14 once scaleX exceeds about 0.78, a width of about 622 px.
		if(scaleX*18>14){
			textView.setTextSize(18*scaleX);
		}
		else
		{
			textView.setTextSize(14);
		}
		textView.setPadding((int)(5*scaleX), 0, 0, 0);
		textView.setTextColor(Color.BLACK);
		
		linearLayout.addView(imageView);
		linearLayout.addView(textView);
		addView(linearLayout);
		
	}

	public ImageView getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * Only the field is replaced; the view added in the constructor stays in the layout.
	 */
	public void setBackgroundImage(ImageView backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	
	
}
