/*
 * Holds the screen's scale factors; both stay 1 until AppUtils.setScales copies the computed
 * values in.
 */
package com.gs.apputil.constants;

/**
 * Values shared by the onboarding screens: the screen's scale against the 800 x 1280 design,
 * set by AppUtils.setScales.
 */
public class AppConstants {
	public static float scaleX = 1;
	public static float scaleY = 1;
}
