/*
 * Scales and caps the size of a logo, buttons and a welcome view from the shared screen scale
 * factors in AppConstants. Each method assumes the view's layout params are
 * RelativeLayout.LayoutParams, and the cast fails otherwise. The two text helpers set a capped
 * text size in inches and then pass the view to getResizedView.
 */
package com.gs.loginlibrary.ui.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gs.apputil.constants.AppConstants;

public class ViewUtils {
    public static void setGSLogo(View gsIntroLogo) {
        RelativeLayout.LayoutParams gsIntroLogoImageParams = (RelativeLayout.LayoutParams) gsIntroLogo.getLayoutParams();
        gsIntroLogoImageParams.height = (int)(100*AppConstants.scaleY);
        gsIntroLogoImageParams.topMargin = (int)(130*AppConstants.scaleY);
        gsIntroLogo.setLayoutParams(gsIntroLogoImageParams);
    }



    /**
     * Text size is 45 design pixels times scaleX divided by xdpi, capped at 0.15 inch; for example
     * scaleX 2 and xdpi 400 give 90/400 = 0.225, which is cut to 0.15.
     */
    public static void getRealButton(Button openGradestackBtn,Context context) {
        float smalltextSize = 45 * AppConstants.scaleX;
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float textSizeInInch = smalltextSize/xdpi;
        if (textSizeInInch > .15) {
            textSizeInInch = .15f;
        }
        openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
        getResizedView(openGradestackBtn, context);
    }

    public static void getButton(TextView openGradestackBtn,Context context) {
        float smalltextSize = 45 * AppConstants.scaleX;
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float textSizeInInch = smalltextSize/xdpi;
        if (textSizeInInch > .15) {
            textSizeInInch = .15f;
        }
        openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);
        getResizedView(openGradestackBtn, context);
    }

    /**
     * The height set first is replaced below; the final width is the lesser of 600 times scaleX
     * and 70 percent of the screen width, and the final height is the lesser of 130 times scaleY
     * and 160 pixels.
     */
    public static void getResizedView(View openGradestackBtn, Context context) {
        RelativeLayout.LayoutParams openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtn.getLayoutParams();
        openGradestackBtnParams.height = (int) (70 * AppConstants.scaleY);
        int btnWidth = (int) (600 * AppConstants.scaleX);
        int btnHeight = (int) (130 * AppConstants.scaleY);
        int heightROf70 = (int) (context.getResources().getDisplayMetrics().widthPixels * .7f);
        // For example scaleX 2 on a 1080-pixel-wide screen gives 1200 against 756, so the width
        // becomes 756.
        if (btnWidth > heightROf70) {
            btnWidth = heightROf70;
        }
        if (btnHeight > 160) {
            btnHeight = 160;
        }
        openGradestackBtnParams.width = btnWidth;
        openGradestackBtnParams.height = btnHeight;
        openGradestackBtn.setLayoutParams(openGradestackBtnParams);
    }

    /**
     * Only the width changes: 700 times scaleX, capped at 700 pixels, so the view never grows
     * beyond its design width.
     */
    public static void getResizedWelcomeView(View openGradestackBtn) {
        RelativeLayout.LayoutParams openGradestackBtnParams = (RelativeLayout.LayoutParams) openGradestackBtn.getLayoutParams();
        int btnWidth = (int) (700 * AppConstants.scaleX);
        if (btnWidth > 700) {
            btnWidth = 700;
        }
        openGradestackBtnParams.width = btnWidth;

        openGradestackBtn.setLayoutParams(openGradestackBtnParams);
    }


}
