/*
 * Sizes flash-card widgets against the physical screen. Widths are a fraction of the screen width,
 * converted to inches with xdpi, capped, and converted back to pixels. Text sizes are set directly
 * in inches. Most methods cast the view's layout params to RelativeLayout.LayoutParams, so the
 * view must already carry that type or the cast throws.
 */
package com.zenrono.flashlib.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;

public class FlipCardViewUtils {


    public static void setSeekBarSize(View seekBar,Context context){
        RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams)(seekBar).getLayoutParams();

        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Example: 1080 px wide at 400 xdpi gives 0.7*1080/400 = 1.89 in, under the cap, so the
        // width becomes 756 px.
        float seekBarWidth = 0.70F*width/context.getResources().getDisplayMetrics().xdpi;
        if(seekBarWidth>3.0){
         //maximun width be 3 inch
            seekBarWidth = (float) 3.0;
        }
        seekbarParams.width = (int)(seekBarWidth*context.getResources().getDisplayMetrics().xdpi);

        seekBar.setLayoutParams(seekbarParams);

    }

    public static void setAddToRevSize(TextView seekBar,ImageView checkBoxImg,Context context,boolean isSeekBar){


        int width = context.getResources().getDisplayMetrics().widthPixels;

        float seekBarWidth = 0.70F*width/context.getResources().getDisplayMetrics().xdpi;

        // Widths over 3 in jump to 2.7 in, while smaller ones become 70% of the 70% figure. For
        // example, 1.89 in becomes about 1.32 in, roughly 529 px at 400 xdpi.
        if(seekBarWidth>3.0){
            //beyond 3 inch the width is fixed at 2.7 inch
            seekBarWidth = (float) 2.7 ;
        }else{
            seekBarWidth = 0.7F*seekBarWidth;
        }

        if(isSeekBar){

            RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams)(seekBar).getLayoutParams();

            seekbarParams.width = (int)(seekBarWidth*context.getResources().getDisplayMetrics().xdpi);

            seekBar.setLayoutParams(seekbarParams);
        }

        //text font size
        float txt = 0.12F*LoginLibConstants.scaleX;
        // The size is 0.12 times LoginLibConstants.scaleX, kept between 0.1 and 0.15 in. It is
        // applied whether or not isSeekBar resized the view.
        if(txt<0.1){
            txt = (float)0.1;
        }else if(txt>0.15){
            txt = (float)0.15;
        }

        seekBar.setTextSize(TypedValue.COMPLEX_UNIT_IN,txt);
    }

    public static void setArrowSize(View seekBar,Context context){
        RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams)(seekBar).getLayoutParams();

        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Takes 10% of the screen width, capped at 0.3 in, and uses it for both width and height
        // so the view is square. 1080 px at 400 xdpi gives 0.27 in, which is 108 px.
        float seekBarWidth = 0.10F*width/context.getResources().getDisplayMetrics().xdpi;
        if(seekBarWidth>0.3){
            //maximun size be 0.3 inch
            seekBarWidth = (float) 0.3 ;
        }

        seekbarParams.width = (int)(seekBarWidth*context.getResources().getDisplayMetrics().xdpi);
        seekbarParams.height = (int) (seekBarWidth*context.getResources().getDisplayMetrics().xdpi);

        seekBar.setLayoutParams(seekbarParams);

    }



    public static void setQuestionHeading1Size(TextView seekBar,Context context){
        RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams)(seekBar).getLayoutParams();

        int height = context.getResources().getDisplayMetrics().heightPixels;
        float width = context.getResources().getDisplayMetrics().widthPixels;

        // xdpi is truncated to int before dividing, and the result is not capped: 1080 px at 400
        // xdpi gives a 0.81 in font.
        float fontSize = 0.30F*width/(int)context.getResources().getDisplayMetrics().xdpi;

        seekBar.setTextSize(TypedValue.COMPLEX_UNIT_IN,fontSize);
        // The height is a fixed share of the screen height, e.g. 2400 px gives 960 px.
        float height1 = height/2.5F;
        seekbarParams.height = (int)(height1);
        seekBar.setLayoutParams(seekbarParams);

    }

    public static void setQuestionHeading2Size(TextView seekBar,Context context){
        RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams)(seekBar).getLayoutParams();

        float fontSize = 0.10F* LoginLibConstants.scaleX;

        seekBar.setTextSize(TypedValue.COMPLEX_UNIT_IN,fontSize);
        // Pads every side by 0.05 in times scaleX, converted to pixels with xdpi. The unchanged
        // params are then set again.
        int padInpx = (int)(0.05F* LoginLibConstants.scaleX*context.getResources().getDisplayMetrics().xdpi);
        seekBar.setPadding(padInpx,padInpx,padInpx,padInpx);
        seekBar.setLayoutParams(seekbarParams);

    }

}
