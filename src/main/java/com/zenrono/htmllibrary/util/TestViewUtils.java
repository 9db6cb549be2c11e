/*
 * Sizes test-screen buttons, text fields, arrows and labels by scaling fixed pixel baselines with
 * the shared LoginLibConstants.scaleX and scaleY factors and then capping or clamping the results.
 * Some methods cap in pixels. Others convert a height to inches through the display's ydpi and
 * clamp it to an inch range, which bounds the physical size on dense or sparse screens. Each
 * sizing method reads the view's existing layout params, edits width and height, and writes them
 * back with setLayoutParams. getButton and getTakeTestButton set the text size and then hand box
 * sizing to getResizedView and getTakeTestResizedView.
 */
package com.zenrono.htmllibrary.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;

public class TestViewUtils {

    /**
     * Text size is set in raw pixels (COMPLEX_UNIT_PX), so 45 * scaleX is not scaled again by
     * density; with scaleX 1.5 the text is 67.5 px.
     */
    public static void getButton(TextView v) {
        float fontSize = 45 * LoginLibConstants.scaleX;
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        getResizedView(v);
    }

    public static void getTakeTestButton(TextView v,int max_height) {
        float fontSize = 45 * LoginLibConstants.scaleX;
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        getTakeTestResizedView(v,max_height);
    }

    /**
     * The view must already have layout params, or writing width and height fails; the width is
     * capped at 550 px.
     */
    public static void getFillInTheBlanksEditTextView(EditText et, Context context) {
        float fontSize = 45 * LoginLibConstants.scaleX;
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ViewGroup.LayoutParams params = et.getLayoutParams();
        int width = (int) (550 * LoginLibConstants.scaleX);
        int height =(int) (55 * LoginLibConstants.scaleY);
        if (width > 550)
            width = 550;
        // Heights over 0.6 in are set to 0.5 in and heights under 0.5 in are set to 0.4 in; values
        // from 0.5 to 0.6 in are kept. Example: scaleY 1 and ydpi 160 give 55 px, about 0.34 in,
        // so the height becomes 64 px.
        float heightInIncnes = height/(context.getResources().getDisplayMetrics().ydpi);
          if(heightInIncnes>0.6)
          {
              height = (int) (0.5f * context.getResources().getDisplayMetrics().ydpi);
          }else if(heightInIncnes<0.5){
              height = (int) (0.4f * context.getResources().getDisplayMetrics().ydpi);
          }
        params.width = width;
        params.height = height;
        et.setLayoutParams(params);
    }

    public static void getSubmitDummyButton(TextView v) {
        float fontSize = 30 * LoginLibConstants.scaleX;
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        getResizedDummyView(v);
    }

    public static void getTakeAnotherTestButton(TextView v) {
        float fontSize = 30 * LoginLibConstants.scaleX;
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int width = (int) (270 * LoginLibConstants.scaleX);
        int height =(int) (110 * LoginLibConstants.scaleY);
        // The caps only act when a scale factor exceeds 1: with scaleX 1.2 the 324 px width
        // becomes 270. A scaled height above 110 px is set to 100.
        if (width > 270)
            width = 270;
        if (height > 110)
            height = 100;
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);
    }

    /**
     * Makes the view square, with the side taken from the scaled height and clamped to 0.4–0.6
     * inches. Example: scaleY 2 and ydpi 320 give 120 px, 0.375 in, so the side becomes 128 px.
     */
    public static void setArrowSize(View v, Context context){
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int height =(int) (60 * LoginLibConstants.scaleY);
        float heightInIncnes = height/(context.getResources().getDisplayMetrics().ydpi);
        if(heightInIncnes>0.6)
        {
            height = (int) (0.6f * context.getResources().getDisplayMetrics().ydpi);
        }else if(heightInIncnes<0.4){
            height = (int) (0.4f * context.getResources().getDisplayMetrics().ydpi);
        }
        params.width = height;
        params.height = height;
        v.setLayoutParams(params);
    }

    public static void setAddToRevisionSize(View v, Context context){
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int height =(int) (60 * LoginLibConstants.scaleY);
        // Width is scaled by scaleY. It switches to the 2.2 in or 1.4 in value only when the
        // height is clamped; between 0.4 and 0.6 in, both scaled pixel values are kept.
        int width =(int) (250 * LoginLibConstants.scaleY);
        float heightInIncnes = height/(context.getResources().getDisplayMetrics().ydpi);
        if(heightInIncnes>0.6)
        {
            height = (int) (0.6f * context.getResources().getDisplayMetrics().ydpi);
            width = (int) (2.2f * context.getResources().getDisplayMetrics().ydpi);
        }else if(heightInIncnes<0.4){
            height = (int) (0.4f * context.getResources().getDisplayMetrics().ydpi);
            width = (int) (1.4f * context.getResources().getDisplayMetrics().ydpi);
        }
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);
    }

    /**
     * Applies the same inch clamps as setAddToRevisionSize to the container layout rather than to
     * v, except that a short height gives a 1.3 in width. The two text views then get inch-based
     * font sizes.
     */
    public static void setAddToRevisionNewSize(TextView v,View layout, TextView canWidthET,Context context){
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        int height =(int) (60 * LoginLibConstants.scaleY);
        int width =(int) (250 * LoginLibConstants.scaleY);
        float heightInIncnes = height/(context.getResources().getDisplayMetrics().ydpi);
        if(heightInIncnes>0.6)
        {
            height = (int) (0.6f * context.getResources().getDisplayMetrics().ydpi);
            width = (int) (2.2f * context.getResources().getDisplayMetrics().ydpi);
        }else if(heightInIncnes<0.4){
            height = (int) (0.4f * context.getResources().getDisplayMetrics().ydpi);
            width = (int) (1.3f * context.getResources().getDisplayMetrics().ydpi);
        }
        params.width = width;
        params.height = height;
        layout.setLayoutParams(params);
        // Screen width in inches (widthPixels / xdpi) drives both font sizes. Example: 1080 px at
        // 420 xdpi is about 2.57 in, giving 0.16 in capped to 0.14 for v, and 0.117 in capped to
        // 0.10 for canWidthET.
        float fontSizechapter = context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().xdpi;
        float fontSizechapterResults = fontSizechapter/16;
        float fontSizeSubject = fontSizechapter/22;
        if(fontSizechapterResults>0.14)
            fontSizechapterResults = 0.14f;
        if(fontSizeSubject>0.1)
            fontSizeSubject = 0.10f;
        v.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizechapterResults);
        canWidthET.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeSubject);
    }

    public static void setAddToRevisionExplationSize(TextView tv,Context context){
        ViewGroup.LayoutParams params = tv.getLayoutParams();
        int height =(int) (60 * LoginLibConstants.scaleY);
        float heightInIncnes = height/(context.getResources().getDisplayMetrics().ydpi);
        int width =(int) (250 * LoginLibConstants.scaleY);
        if(heightInIncnes>0.6)
        {
            height = (int) (0.6f * context.getResources().getDisplayMetrics().ydpi);
            width = (int) (2.2f * context.getResources().getDisplayMetrics().ydpi);
        }else if(heightInIncnes<0.4){
            height = (int) (0.4f * context.getResources().getDisplayMetrics().ydpi);
            width = (int) (1.3f * context.getResources().getDisplayMetrics().ydpi);
        }
        params.width = width;
        params.height = height;
        tv.setLayoutParams(params);
        // One thirtieth of the screen width in inches, capped at 0.1 in; a 2.57 in wide screen
        // yields about 0.086 in, which is kept.
        float fontSizeExp = ((context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().xdpi)/30);
        if(fontSizeExp>0.1)
            fontSizeExp = 0.10f;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeExp);

    }

    /**
     * Width is capped at 400 px and height is clamped into 0.2–0.4 inches. Both checks test the
     * original inch value, so at most one of them applies.
     */
    public static void getQuestionCountStausButton(final View v,Context context) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int width = (int) (400 * LoginLibConstants.scaleX);
        int height =(int) (45 * LoginLibConstants.scaleY);
        if (width > 400)
            width = 400;
        float heightInIncnes = height/(context.getResources().getDisplayMetrics().ydpi);
        if(heightInIncnes<0.2)
        {
            height = (int) (0.2f * context.getResources().getDisplayMetrics().ydpi);
        }
        if(heightInIncnes>0.4){
            height = (int) (0.4f * context.getResources().getDisplayMetrics().ydpi);
        }
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);

    }

    public static void setInstFontSize(TextView v) {
        float fontSize = 28 * LoginLibConstants.scaleX;
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * Only the width is scaled, capped at 250 px; the height always fills the parent.
     */
    public static void getResizedDummyView(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int width = (int) (250 * LoginLibConstants.scaleX);
        int height =(int) (90 * LoginLibConstants.scaleY);
        if (width > 250)
            width = 250;
        params.width = width;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(params);

    }

    /**
     * Both caps only limit growth: with scaleX 0.8 the width is 200 px, but with 1.5 it stays at
     * 250 px.
     */
    public static void getResizedInst3View(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int width = (int) (250 * LoginLibConstants.scaleX);
        int height =(int) (120 * LoginLibConstants.scaleY);
        if (width > 250)
            width = 250;
        if(height > 120)
            height = 120;
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);
    }

    public static void getResizedView(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height =(int) (70 * LoginLibConstants.scaleY);
        int width = (int) (600 * LoginLibConstants.scaleX);
        // The height written out is the 130 px baseline scaled and capped at 160 px; scaleY 1.5
        // gives 195, which is cut to 160.
        int height =(int) (130 * LoginLibConstants.scaleY);
        if (width > 600)
            width = 600;
        if(height > 160)
            height = 160;
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);
    }

    /**
     * The caller supplies the exact pixel height; only the width is scaled and capped at 400 px.
     */
    public static void getTakeTestResizedView(View v,int max_height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int width = (int) (400 * LoginLibConstants.scaleX);
        int height = max_height;
        if (width > 400)
            width = 400;
        params.width = width;
        params.height = height;
        v.setLayoutParams(params);
    }

}
