/*
 * Sizes logo, button and welcome views by the global scale factors LoginLibConstants.scaleX and
 * scaleY, capping results so they stay reasonable on large screens. Each method expects the view
 * to sit in a RelativeLayout, since it casts its layout params.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;

public class ViewUtils
{

	public static void setGSLogo(View gsIntroLogo)
	{
		RelativeLayout.LayoutParams gsIntroLogoImageParams = (RelativeLayout.LayoutParams) gsIntroLogo.getLayoutParams();
		gsIntroLogoImageParams.height = (int) (100.0f *LoginLibConstants.scaleY);
		gsIntroLogoImageParams.topMargin= (int) (130.0f *LoginLibConstants.scaleY);
		gsIntroLogo.setLayoutParams(gsIntroLogoImageParams);

	}

	public static void getRealButton(Button openGradestackBtn, Context context)
	{
		// Text size is converted to inches: 45 scaled pixels divided by horizontal dpi, capped at
		// 0.15 in; for example scaleX 2 and xdpi 320 give 90/320 = 0.28, which becomes 0.15.
		float smalltextSize = 45.0f * LoginLibConstants.scaleX;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = smalltextSize/xdpi;
		if(textSizeInInch > 0.15) textSizeInInch = 0.15f;
		openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
		getResizedView(openGradestackBtn, context);

	}
	
	/**
	 * Same sizing as getRealButton, accepting any TextView.
	 */
	public static void getButton(TextView openGradestackBtn, Context context)
	{
		float smalltextSize = 45.0f * LoginLibConstants.scaleX;
		float xdpi = context.getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = smalltextSize/xdpi;
		if(textSizeInInch > 0.15) textSizeInInch = 0.15f;
		openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
		getResizedView(openGradestackBtn, context);

	}
	
	public static void getResizedView(View openGradestackBtn, Context context) {
		RelativeLayout.LayoutParams openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtn.getLayoutParams();
		// This height is replaced by btnHeight below, so the final height is 130 scaled pixels
		// capped at 160.
		openGradestackBtnParams.height = (int) (70.0f * LoginLibConstants.scaleY);
		int btnWidth = (int)(600.0f * LoginLibConstants.scaleX);
		int btnHeight = (int) (130.0f * LoginLibConstants.scaleY);
		int widthPixels = (int) (context.getResources().getDisplayMetrics().widthPixels*0.7f);
		// Width is 600 scaled pixels but at most 70% of screen width; with screen width 1080 the
		// cap is 756.
		if(btnWidth > widthPixels) btnWidth = widthPixels; 
		if(btnHeight > 160) btnHeight = 160;
		openGradestackBtnParams.width = btnWidth;
		openGradestackBtnParams.height = btnHeight;

		openGradestackBtn.setLayoutParams(openGradestackBtnParams);

	}
	
	public static void getResizedWelcomeView(View openGradestackBtn) {
		RelativeLayout.LayoutParams openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtn.getLayoutParams();
		int btnWidth = (int)(700.0f * LoginLibConstants.scaleX);
		// Caps at 700 pixels, so scaleX above 1 no longer widens the view.
		if(btnWidth > 700) btnWidth = 700; 
		openGradestackBtnParams.width = btnWidth;
		openGradestackBtn.setLayoutParams(openGradestackBtnParams);

	}
}
