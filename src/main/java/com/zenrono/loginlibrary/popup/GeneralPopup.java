/*
 * Base dialog that sizes its window and content from design dimensions on an 800×1280 grid, scaled
 * to the real screen. Subclasses call setPopupWidthAndHeight from their constructors. It sets the
 * window size, a transparent background and no title, then gets the subclass view through
 * createView. That view gets the shared background and is wrapped in a LinearLayout as the
 * content. Both constructors compute the same scale factors; the second also passes a theme to
 * Dialog.
 */
package com.zenrono.loginlibrary.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenrono.loginlibrary.R;

public abstract class GeneralPopup extends Dialog{

	protected int width;
	protected int height;
	protected float scaleX;
	protected float scaleY;
	protected Context context;





	public GeneralPopup(Context context) {
		super(context);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		// Example: a 1080×1920 screen gives scaleX 1.35 and scaleY 1.5.
		scaleX = width / 800f;
		scaleY = height / 1280f;

	}

	public GeneralPopup(Context context, int theme) {
		super(context, theme);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		scaleX = width / 800f;
		scaleY = height / 1280f;
	}
	protected abstract ViewGroup createView();
	/**
	 * Runs createView, so any field it reads must be set before this call; 700×800 on a 1080×1920
	 * screen gives a 945×1200 px window, while the content is 945 px wide and wraps its height.
	 */
	protected void setPopupWidthAndHeight(int popupWidth, int popupHeight){	
		getWindow().setLayout((int)(popupWidth * scaleX),   
				(int)(popupHeight * scaleY) );
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		// Must come before setContentView, as the no-title feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout relativeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(popupWidth * scaleX),LinearLayout.LayoutParams.WRAP_CONTENT );
		ViewGroup group = createView();
		group.setBackgroundResource(R.drawable.payment_dialog_background);
		group.setLayoutParams(params);
		relativeLayout.addView(group);
		setContentView(relativeLayout);
	}
}
