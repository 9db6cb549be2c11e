/*
 * Sets the platform's sans-serif family in normal weight at construction, so no font file is
 * loaded from the assets.
 */
package com.zenrono.android.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A TextView set in Roboto Regular, the platform's regular sans-serif face.
 */
public class CustomTextViewRobotoRegular extends TextView {

	public CustomTextViewRobotoRegular(Context context) {
		super(context);
		setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
	}
}
