/*
 * Sizes test-screen buttons, fields, arrows and labels for the current screen by multiplying fixed
 * base sizes by LoginLibConstants.scaleX and scaleY. Most results are then capped at the base
 * value, so a view never grows past its base pixel size, or are converted to inches through the
 * display's ydpi and clamped into a physical range. Each method edits the view's existing
 * LayoutParams and sets them back, so the view must already have layout params. The get...Button
 * methods set a text size first and then pass the view to a matching resize method.
 */
package com.zenrono.android.starterkit.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrono.loginlibrary.common.LoginLibConstants;

public class TestViewUtils {

	public static void getButton(TextView testBtn) {
		// The text size is in raw pixels, so scaleX 1.5 gives 67.5 px; getResizedView then sets
		// the box size.
		float smalltextSize = (45 * LoginLibConstants.scaleX);
		testBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		getResizedView(testBtn);

	}

	public static void getTakeTestButton(TextView testBtn ,int height) {
		float smalltextSize = (35 * LoginLibConstants.scaleX);
		testBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		// The given height is applied unchanged, in pixels.
		getTakeTestResizedView(testBtn,height);

	}
	
	public static void getFillInTheBlanksEditTextView(EditText testBtn,Context context) {
		float smalltextSize = (45 * LoginLibConstants.scaleX);
		testBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		ViewGroup.LayoutParams testBtnParams = (ViewGroup.LayoutParams) testBtn
				.getLayoutParams();
		// Width is capped at 550 px; height is scaled first and then checked in inches.
		int width  = (int) (550 * LoginLibConstants.scaleX);
		int height =  (int)(55 *  LoginLibConstants.scaleY) ;
		
		if(width > 550){
			width  = 550;
			
		}
		float heightInch = height / context.getResources().getDisplayMetrics().ydpi;
		
		// Example: scaleY 2 and ydpi 160 give 110 px, or 0.6875 inch, so height becomes 80 px (0.5
		// inch); 60 px would be 0.375 inch and become 64 px (0.4 inch); values between 0.5 and 0.6
		// inch stay as scaled.
		if (heightInch > 0.6)
			height = (int) (context.getResources().getDisplayMetrics().ydpi * 0.5f);
		else if (heightInch < 0.5)
			height = (int) (context.getResources().getDisplayMetrics().ydpi * 0.4f);

		testBtnParams.width = width;
		testBtnParams.height = height;
		testBtn.setLayoutParams(testBtnParams);

	}
  

	public static void getSubmitDummyButton(TextView testBtn) {
		float smalltextSize = (30 * LoginLibConstants.scaleX);
		testBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);
		getResizedDummyView(testBtn);

	}

	public static void getTakeAnotherTestButton(TextView testBtn) {
		float smalltextSize = (30 * LoginLibConstants.scaleX);
		testBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, smalltextSize);

		ViewGroup.LayoutParams testBtnParams = (ViewGroup.LayoutParams) testBtn
				.getLayoutParams();
		int width =(int)( 270 * LoginLibConstants.scaleX);
		int height = (int)( 110 * LoginLibConstants.scaleY);
		
		// Width is capped at its 270 px base.
		if( width > 270 ){
			width = 270; 
		}
		
		if( height  > 110){
			height = 100;
		}
			
		testBtnParams.width = width;
		testBtnParams.height = height;
		testBtn.setLayoutParams(testBtnParams);

	}
	public static void setArrowSize( View arrow ,Context context){
		ViewGroup.LayoutParams testBtnParams = (ViewGroup.LayoutParams) arrow
				.getLayoutParams();
		// Only the vertical factor is used, because the arrow is made square.
		int y =  (int)(LoginLibConstants.scaleY * 60 );
		int temp = y ;
		
		float heightInch = y / context.getResources().getDisplayMetrics().ydpi;

		// Keep the arrow square and between 0.4 and 0.6 inch
		if (heightInch > 0.6)
			temp = (int) (context.getResources().getDisplayMetrics().ydpi * 0.6f);
		else if (heightInch < 0.4)
			temp = (int) (context.getResources().getDisplayMetrics().ydpi * 0.4f);
		// Example: scaleY 1 and ydpi 320 give 60 px, about 0.19 inch, so both sides become 128 px.
		int x = temp;
		y= temp;
		
		testBtnParams.width = x;
		testBtnParams.height = y;
		arrow.setLayoutParams(testBtnParams);
	}
	
	
	public static void setAddToRevisionSize( View arrow ,Context context){
		ViewGroup.LayoutParams testBtnParams = (ViewGroup.LayoutParams) arrow
				.getLayoutParams();
		// Both sides come from scaleY; when the height falls outside 0.4 to 0.6 inch, the width is
		// also replaced by a fixed inch value instead of keeping the scaled ratio.
		int x = (int)(LoginLibConstants.scaleY * 60);
		int y =  (int)(LoginLibConstants.scaleY * 250 );
		float heightInch = x / context.getResources().getDisplayMetrics().ydpi;

		// x is the height, y the width
		if (heightInch > 0.6){
			x = (int) (context.getResources().getDisplayMetrics().ydpi * 0.6f);
			y = (int) (context.getResources().getDisplayMetrics().ydpi * 2.2f);
		}else if (heightInch < 0.4){
			x = (int) (context.getResources().getDisplayMetrics().ydpi * 0.4f);
			y = (int) (context.getResources().getDisplayMetrics().ydpi * 1.4f);
		}

		// Example: ydpi 160 and scaleY 3 give x 180 px, 1.125 inch, so the view becomes 352 px
		// wide and 96 px high.
		testBtnParams.width = y;
		testBtnParams.height = x;
		arrow.setLayoutParams(testBtnParams);
	}
	
	public static void setAddToRevisionNewSize( TextView heading , View arrow , TextView subText,Context context){
		ViewGroup.LayoutParams testBtnParams = (ViewGroup.LayoutParams) arrow
				.getLayoutParams();
		int x = (int)(LoginLibConstants.scaleY * 60);
		int y =  (int)(LoginLibConstants.scaleY * 250 );
		// Same box sizing as setAddToRevisionSize, except the small case is 1.3 inch wide instead
		// of 1.4.
		float heightInch = x / context.getResources().getDisplayMetrics().ydpi;

		// x is the height, y the width
		if (heightInch > 0.6){
			x = (int) (context.getResources().getDisplayMetrics().ydpi * 0.6f);
			y = (int) (context.getResources().getDisplayMetrics().ydpi * 2.2f);
		}else if (heightInch < 0.4){
			x = (int) (context.getResources().getDisplayMetrics().ydpi * 0.4f);
			y = (int) (context.getResources().getDisplayMetrics().ydpi * 1.3f);
		}

		testBtnParams.width = y;
		testBtnParams.height = x;
		arrow.setLayoutParams(testBtnParams);
		
		 // Screen width in inches, pixels over xdpi, drives both text sizes, which are set in
		 // inches.
		 float screenwidthInch = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
		 float screenfactor = screenwidthInch / 16;
		 float screenfactor1 = screenwidthInch / 22;
		 
		 // Example: a 2 inch wide screen gives 0.125 inch for the heading and about 0.091 for the
		 // subtext; at 2.5 inch the heading's 0.156 is capped to 0.14 and the subtext's 0.114 to
		 // 0.1.
		 if(screenfactor > 0.14f)
		 screenfactor = 0.14f;
		 
		 if(screenfactor1 > 0.1f)
		 screenfactor1 = 0.1f;

		 heading.setTextSize(TypedValue.COMPLEX_UNIT_IN, screenfactor);
		 subText.setTextSize(TypedValue.COMPLEX_UNIT_IN, screenfactor1);

	}
	
	public static void setAddToRevisionExplationSize( TextView heading  ,Context context){
		// Here the heading itself gets the box sizing and then its text size.
		ViewGroup.LayoutParams testBtnParams = (ViewGroup.LayoutParams) heading
				.getLayoutParams();
		int x = (int)(LoginLibConstants.scaleY * 60);
		float heightInch = x / context.getResources().getDisplayMetrics().ydpi;
		int y =  (int)(LoginLibConstants.scaleY * 250 );

		// x is the height, y the width
		if (heightInch > 0.6){
			x = (int) (context.getResources().getDisplayMetrics().ydpi * 0.6f);
			y = (int) (context.getResources().getDisplayMetrics().ydpi * 2.2f);
		}else if (heightInch < 0.4){
			x = (int) (context.getResources().getDisplayMetrics().ydpi * 0.4f);
			y = (int) (context.getResources().getDisplayMetrics().ydpi * 1.3f);
		}

		testBtnParams.width = y;
		testBtnParams.height = x;
		heading.setLayoutParams(testBtnParams);
		
		 float screenwidthInch = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
		 // Example: a 2.4 inch wide screen gives 0.08 inch text; screens over 3 inches wide stay
		 // at 0.1 inch.
		 float screenfactor = screenwidthInch / 30;
		 
		 if(screenfactor > 0.1f)
		 screenfactor = 0.1f;

		 heading.setTextSize(TypedValue.COMPLEX_UNIT_IN, screenfactor);
		
	}
	
	
	public static void getQuestionCountStausButton(View testBtn ,Context context) {

		ViewGroup.LayoutParams testBtnParams = (ViewGroup.LayoutParams) testBtn
				.getLayoutParams();
		int width = (int)(400 * LoginLibConstants.scaleX );
		int height =(int)( 45 * LoginLibConstants.scaleY);
		
		if( width > 400)
			width = 400 ;
		
		// Height is clamped to 0.2 to 0.4 inch; both checks test the unclamped inch value, so at
		// most one of them applies.
		float heightInch = height / context.getResources().getDisplayMetrics().ydpi;
		
		if (heightInch < 0.2){
			height =(int) (context.getResources().getDisplayMetrics().ydpi * 0.2f);
			
		}
		// Example: scaleY 1 and ydpi 320 give 45 px, about 0.14 inch, so the height becomes 64 px.
		if (heightInch > 0.4)
			height = (int) (context.getResources().getDisplayMetrics().ydpi * 0.4f);

		testBtnParams.width = width;
		testBtnParams.height =height ;
		testBtn.setLayoutParams(testBtnParams);

	}
	
	
	public static void setInstFontSize( TextView textView){

		// Only the text size changes; the layout is left as it is.
		float height = (28 * LoginLibConstants.scaleX);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
		
	}

	
	public static void getResizedDummyView(View testBtn ) {

		ViewGroup.LayoutParams testBtnParams = (ViewGroup.LayoutParams) testBtn
				.getLayoutParams();
		int width = (int) (250 * LoginLibConstants.scaleX);
		int height = (int) (90 * LoginLibConstants.scaleY);
		if (width > 250)
			width = 250;

		testBtnParams.width = width;
		// Width is capped at 250 px, while the height always fills the parent.
		testBtnParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		testBtn.setLayoutParams(testBtnParams);

	}

	public static void getResizedInst3View(View testBtn) {

		ViewGroup.LayoutParams testBtnParams = (ViewGroup.LayoutParams) testBtn
				.getLayoutParams();
		int width = (int) (250 * LoginLibConstants.scaleX);
		int height = (int) (120 * LoginLibConstants.scaleY);
		
		if (width > 250)
			width = 250;
		
		// Both sides are capped at their base values, so scale factors above 1 have no effect
		// here.
		if(height > 120)
			height = 120;

		testBtnParams.width = width;
		testBtnParams.height =  height;
		testBtn.setLayoutParams(testBtnParams);

	}

	public static void getResizedView(View testBtn) {

		ViewGroup.LayoutParams prevBtnParams = (ViewGroup.LayoutParams) testBtn
				.getLayoutParams();
		prevBtnParams.height = (int) ((float) (70 * LoginLibConstants.scaleY));
		int width = ((int) ((float) (600 * LoginLibConstants.scaleX)));
		int height = ((int) ((float) (130 * LoginLibConstants.scaleY)));
		
		if (width > 600) {
			width = 600;
		}

		// Width is capped at its 600 px base, but height at 160 px, so height can grow to about
		// 1.23 times its 130 px base.
		if (height > 160) {
			height = 160;
		}

		prevBtnParams.width = width;
		prevBtnParams.height = height;
		testBtn.setLayoutParams(prevBtnParams);

	}

	public static void getTakeTestResizedView(View testBtn ,int height) {

		ViewGroup.LayoutParams takeTestBtnParams = (ViewGroup.LayoutParams) testBtn
				.getLayoutParams();
		// Only the width is scaled and capped at 400 px; the height comes from the caller.
		int width = (int) (400 * LoginLibConstants.scaleX);

		if (width > 400)
			width = 400;

		takeTestBtnParams.width = width;
		takeTestBtnParams.height = height;
		testBtn.setLayoutParams(takeTestBtnParams);

	}

}
