/*
 * Keeps one Montserrat Regular Typeface in a static field. It is created from the assets on the
 * first call and the same object is returned to every later caller.
 */
package com.zenrono.android.customview;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts from assets/fonts, each created once and shared.
 */
public class TypeFaceProvider {
	private static Typeface montserratRegular;

	public static Typeface getMontserratRegular(Context context) {
		if (montserratRegular == null) {
			montserratRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
		}
		return montserratRegular;
	}
}
