/*
 * Creates each font from the assets on its first request and keeps it in a static field, so later
 * calls with any context return the same Typeface.
 */
package com.gs.apputil.ui.view;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The onboarding screens' fonts from assets/fonts, each created once and shared.
 */
public class TypeFaceProvider {
	private static Typeface openSansRegular;
	private static Typeface openSansSemibold;

	public static Typeface getOpenSansRegular(Context context) {
		if (openSansRegular == null) {
			openSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
		}
		return openSansRegular;
	}

	/**
	 * This method is package-private, so only views in this package, such as
	 * TextViewOpenSansSemibold, reach it.
	 */
	static Typeface getOpenSansSemibold(Context context) {
		if (openSansSemibold == null) {
			openSansSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
		}
		return openSansSemibold;
	}
}
