/*
 * getDrawable answers Html.fromHtml for each img source, either from the map of finished downloads
 * or with a zero-size placeholder while an ImageGetterAsyncTask fetches the image. When a fetch
 * succeeds, the task stores the drawable and parses the whole text into the TextView again. That
 * parse calls getDrawable once more and now finds the image in the map.
 */
package com.zenrono.android.imageparser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the img tags of an HTML text shown in a TextView. An image not loaded yet gets an empty
 * drawable while it downloads; once it is in, the text is parsed again so the image shows in place.
 */
public class URLImageParser implements Html.ImageGetter {
	private final TextView container;
	private final Context context;
	private final String text;
	private final Map<String, Drawable> loaded = new HashMap<String, Drawable>();

	public URLImageParser(TextView container, Context context, String text) {
		this.container = container;
		this.context = context;
		this.text = text;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable = loaded.get(source);
		if (drawable != null) {
			return drawable;
		}
		drawable = new BitmapDrawable(context.getResources(), (Bitmap) null);
		// Zero bounds make the missing image take no room in the laid-out text.
		drawable.setBounds(0, 0, 0, 0);
		// Every miss starts a fetch, so a source that repeats in the text, or is parsed again
		// before its fetch ends, is downloaded more than once.
		new ImageGetterAsyncTask(source).execute();
		return drawable;
	}

	private class ImageGetterAsyncTask extends AsyncTask<Void, Void, Drawable> {
		private final String source;

		ImageGetterAsyncTask(String source) {
			this.source = source;
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			try {
				InputStream stream = new URL(source).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				// decodeStream returns null for data it can't decode, and the placeholder then
				// stays in place.
				if (bitmap == null) {
					return null;
				}
				Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				return drawable;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result == null || text == null) {
				return;
			}
			loaded.put(source, result);
			container.setText(Html.fromHtml(text.replaceAll("\n", ""), URLImageParser.this, null));
		}
	}
}
