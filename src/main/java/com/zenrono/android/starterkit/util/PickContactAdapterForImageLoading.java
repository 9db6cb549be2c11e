/*
 * Builds one set of display options around a placeholder resource and exposes them, together with
 * the shared ImageLoader singleton and a fade-in listener, as public fields that row code passes
 * into ImageLoader display calls.
 */
package com.zenrono.android.starterkit.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Image loading for the challenge rows: one instance per placeholder picture, shown while a profile
 * picture loads, when it has no address and when it fails. A picture fades in the first time.
 */
public class PickContactAdapterForImageLoading {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	public ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
		// One flag per instance, not per image: after the first successful load through this
		// listener, every later image from the same instance appears without fading.
		private boolean shown;

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && !shown) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				shown = true;
			}
		}
	};

	public PickContactAdapterForImageLoading(int placeholderRes) {
		// Memory and disc caching spare rows that scroll back into view a second fetch;
		// considerExifParams makes the loader apply a photo's orientation tags.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes).build();
	}
}
