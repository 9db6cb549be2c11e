/*
 * Declares three ad-showing methods that take a Context; their bodies are empty, so calls do
 * nothing.
 */
package com.zenrono.commonlibrary.ads;

import android.content.Context;
import android.view.ViewGroup;

public class AirTestUtil {

	public void showBannerAd(Context context, ViewGroup adBannerView) {
		
	}
	
	public void showAd(Context context){
		
	}
	
	public void showPushNotificationAd(Context context){
		
	}
}
