/*
 * Subclasses share the singleton loader, and each instance gets its own
 * AnimateFirstDisplayListener and the options built in the constructor.
 */
package com.zenrono.android.discuss.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Image loading shared by the discuss row binders: the loader, the display options each subclass
 * builds, and the leaderboard rows' listener that fades a picture in the first time its URI is
 * shown.
 */
public class BaseAdapterForImageLoading {

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageLoadingListener animateFirstListener = new LeaderboardListAdapter.AnimateFirstDisplayListener();

	public DisplayImageOptions options;

	public BaseAdapterForImageLoading() {
		// Decoded images are kept in memory and on disc, so a row scrolled back into view can be
		// served from cache.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}
}
