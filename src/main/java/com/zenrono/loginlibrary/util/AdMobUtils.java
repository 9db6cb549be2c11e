/*
 * Creates and starts loading banner and full-page ads; runtime failures from the ads library are
 * logged instead of thrown, so a screen does not fail over an ad.
 */
package com.zenrono.loginlibrary.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * AdMob banners and full-page (interstitial) ads of the screens.
 */
public class AdMobUtils {

	public static final String BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

	/**
	 * Puts a banner into adLayout and starts loading it; nothing happens without a layout.
	 */
	public static void loadBannerAd(ViewGroup adLayout, Activity activity) {
		if (adLayout == null) {
			return;
		}
		try {
			AdView adView = new AdView(activity);
			// SMART_BANNER makes the banner span the screen width, with a height chosen for the
			// device.
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(BANNER_AD_UNIT_ID);
			adLayout.addView(adView);
			// Loading starts after the view is in the layout, and the banner appears when the ad
			// arrives.
			adView.loadAd(new AdRequest.Builder().build());
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
		}
	}

	/**
	 * Starts loading a full-page ad, to be shown later with displayInterstitial.
	 */
	public static InterstitialAd loadFullPageAd(Activity activity) {
		try {
			InterstitialAd interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
			interstitial.loadAd(new AdRequest.Builder().build());
			return interstitial;
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
			// Callers get null on failure, which displayInterstitial accepts.
			return null;
		}
	}

	/**
	 * Shows the full-page ad if it has finished loading.
	 */
	public static void displayInterstitial(InterstitialAd interstitial, Activity activity) {
		// An ad still loading is skipped, not queued; the caller may try again later with the same
		// object.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
