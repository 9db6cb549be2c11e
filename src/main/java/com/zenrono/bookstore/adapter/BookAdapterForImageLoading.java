/*
 * Each instance builds display options around its own stub drawable. Every instance shares the
 * ImageLoader singleton and its cache, and through a static list it also shares the record of
 * which images have already faded in.
 */
package com.zenrono.bookstore.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The image loader, display options and fade-in listener that the book adapters share. The stub
 * drawable is shown while an image loads, for an empty URI and when loading fails.
 */
public class BookAdapterForImageLoading {

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	/**
	 * A new listener per instance, but its record is static, so the first-time check spans all
	 * adapters.
	 */
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public BookAdapterForImageLoading(int stubDrawable) {
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.showImageOnLoading(stubDrawable).showImageForEmptyUri(stubDrawable).showImageOnFail(stubDrawable).build();
	}

	/**
	 * Fades each URI in over 500 ms the first time it is shown in the process; later displays
	 * appear at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Grows by one entry per distinct URI and is not cleared here, so it lasts as long as the
		 * process; synchronizedList locks each single call made from the loader's threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap, for example after a failed load, is not recorded, so the image still
			// fades in when a later load succeeds.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains is a linear scan, so checking the 100th distinct URI compares up to 99
				// earlier entries.
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
