package com.zenrono.android.discuss.adapter;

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
 * Image loading shared by the discuss row binders: the loader, the display options each subclass
 * builds, and a listener that fades a picture in the first time its URI is shown.
 */
public class BaseAdapterForImageLoading {

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public DisplayImageOptions options;

	public BaseAdapterForImageLoading() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Fades a picture in only the first time its URI completes; later loads of the same URI appear
	 * without animation.
	 */
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
