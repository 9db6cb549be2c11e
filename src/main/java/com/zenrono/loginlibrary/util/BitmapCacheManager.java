/*
 * One process-wide instance holds an LruCache of decoded bitmaps keyed by source and target size.
 * loadBitmap answers from the cache at once or starts a LoadTask, which reads the bytes,
 * subsamples and scales them, caches the result and shows it only if the ImageView still wants
 * that key. The view's tag holds the key it currently waits for, which is how a finished task
 * tells a reused view from its own.
 */
package com.zenrono.loginlibrary.util;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Loads images from the web (or a local path) off the main thread into image views, scaled to
 * the asked size, and keeps them in a memory cache.
 */
public class BitmapCacheManager {

	private static BitmapCacheManager instance;

	private final LruCache<String, Bitmap> cache;

	private BitmapCacheManager() {
		// The budget is one eighth of the heap limit, in kilobytes: a 64 MB limit gives 65536 / 8
		// = 8192 KB.
		int kiloBytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(kiloBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measured in kilobytes to match the budget; a 100x100 ARGB_8888 bitmap has 400
				// row bytes, so 400 * 100 / 1024 = 39.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * Synchronized so two threads cannot each create a cache.
	 */
	public static synchronized BitmapCacheManager getInstance() {
		if (instance == null) {
			instance = new BitmapCacheManager();
		}
		return instance;
	}

	/**
	 * Shows the cached image at once and returns it; otherwise shows the placeholder, loads the
	 * image in the background and returns the placeholder.
	 */
	public Bitmap loadBitmap(String url, ImageView target, int width, int height, Bitmap placeholder) {
		if (url == null || url.length() == 0) {
			// Clearing the tag stops any pending load for this view from drawing over the
			// placeholder.
			target.setTag(null);
			if (placeholder != null) {
				target.setImageBitmap(placeholder);
			}
			return placeholder;
		}
		// The size is part of the key, so one URL loaded at two sizes takes two entries.
		String key = url + "@" + width + "x" + height;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			target.setImageBitmap(cached);
			target.setTag(key);
			return cached;
		}
		if (placeholder != null) {
			target.setImageBitmap(placeholder);
		}
		// Set before the task starts; a later call for another URL on the same view replaces the
		// key, and this task's result is then not shown.
		target.setTag(key);
		new LoadTask(url, key, target, width, height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return placeholder;
	}

	public Bitmap loadAndResizeBitmap(Context context, String url, ImageView target, int width, int height,
			Bitmap placeholder) {
		return loadBitmap(url, target, width, height, placeholder);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final String key;
		/**
		 * Held weakly so a pending download does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> target;
		private final int width;
		private final int height;

		LoadTask(String url, String key, ImageView target, int width, int height) {
			this.url = url;
			this.key = key;
			this.target = new WeakReference<ImageView>(target);
			this.width = width;
			this.height = height;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				byte[] bytes = read(url);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// This pass reads only the dimensions; for bytes that are not an image outWidth
				// and outHeight stay -1, the loop does not run and the real decode gives null.
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				int sample = 1;
				// Doubles the sample size while halving once more still leaves at least the asked
				// size: 1000x800 for 200x150 goes 1, 2, 4 and stops since 1000 / 8 = 125 < 200,
				// decoding at 250x200.
				while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
						&& options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				if (bitmap != null && width > 0 && height > 0) {
					// Exact scaling to the asked size; a zero or negative width or height skips
					// both subsampling and scaling.
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				return bitmap;
			} catch (Exception e) {
				LoginLibUtils.printException(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			// Cached even if the view has moved on, so the next request for this key is served at
			// once.
			cache.put(key, bitmap);
			ImageView view = target.get();
			// the view may have been reused for another image meanwhile
			if (view != null && key.equals(view.getTag())) {
				view.setImageBitmap(bitmap);
			}
		}
	}

	private static byte[] read(String url) throws Exception {
		InputStream in;
		HttpURLConnection connection = null;
		if (url.startsWith("http")) {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			in = connection.getInputStream();
		} else {
			in = new java.io.FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
		}
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) >= 0) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
