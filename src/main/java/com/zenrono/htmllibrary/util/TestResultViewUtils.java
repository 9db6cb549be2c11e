/*
 * Sizes result-screen views for the screen they run on. The button text scales in pixels with
 * LoginLibConstants.scaleX, and the button edge scales with scaleY and is clamped by physical
 * size. The three text-size helpers take the screen width in inches, divide it by a fixed factor,
 * cap the result, and set the size in inches.
 */
package com.zenrono.htmllibrary.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;

public class TestResultViewUtils {
    public static void setTakeTestButtonLayout(TextView openGradestackBtn, Context context) {
        // Example: with scaleX 1.5 the text is 45 px.
        float smalltextSize= 30* LoginLibConstants.scaleX;
        openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,smalltextSize);
        setBtnSize(openGradestackBtn, context);
    }
    public static void setBtnSize(TextView openGradestackBtn,Context context){
        // Square button, clamped to between 0.4 and 0.6 inches
        ViewGroup.LayoutParams openGradestackBtnParams = openGradestackBtn.getLayoutParams();
        // Example: scaleY 1.0 gives 60 px. At ydpi 160 that is 0.375 in, below 0.4, so the size
        // becomes 64 px.
        int sizeInPx=(int) (60 * LoginLibConstants.scaleY);
        float WidthInPx =sizeInPx/context.getResources().getDisplayMetrics().ydpi;
        if(WidthInPx>0.6){
            sizeInPx=(int)(0.6f*context.getResources().getDisplayMetrics().ydpi);
        } else if(WidthInPx<0.4){
            sizeInPx=(int)(0.4f*context.getResources().getDisplayMetrics().ydpi);
        }
        openGradestackBtnParams.width = sizeInPx;
        openGradestackBtnParams.height = sizeInPx;
        openGradestackBtn.setLayoutParams(openGradestackBtnParams);
    }

    public static void setQuestionCountLayout(TextView openGradestackBtn, Context context) {
        // Text size in inches, relative to the screen width
        float textSize= context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().xdpi/30;
        // Example: 1080 px at xdpi 420 is about 2.57 in wide, giving about 0.086 in. The cap
        // applies only to screens wider than 3 in.
        if(textSize>0.1f){
            textSize=0.1f;
        }
        openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN,textSize);
    }

    public static void setRankTextSize(TextView openGradestackBtn, Context context) {
        // Uses the same formula divided by 10 and capped at 0.3 in, which is reached at 3 in of
        // width. The same 2.57 in screen gives about 0.257 in.
        float textSize= context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().xdpi/10;
        if(textSize>0.3f){
            textSize=0.3f;
        }
        openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN,textSize);
    }

    public static void setLastTestSize(TextView openGradestackBtn, Context context) {
        // Divides by 12 and caps at 0.25 in, which is also reached at 3 in of width.
        float textSize= context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().xdpi/12;
        if(textSize>0.25f){
            textSize=0.25f;
        }
        openGradestackBtn.setTextSize(TypedValue.COMPLEX_UNIT_IN,textSize);
    }
}
