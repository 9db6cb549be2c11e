/*
 * onCreate reads the path, newPath and name extras and shows the image from a local file first,
 * falling back to Universal Image Loader for a web address. When neither source applies, the image
 * view stays empty. The close button finishes the activity, and the page view is tracked.
 */
package com.zenrono.reader.pdf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrono.android.coursestore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;

/**
 * One image of a lesson, full screen under the lesson's name: the file at "path" in the chapter,
 * or, when the chapter does not hold it and "newPath" is an address, the image from the web.
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_activity);
		String path = getIntent().getStringExtra("path");
		String newPath = getIntent().getStringExtra("newPath");
		((TextView) findViewById(R.id.imageTitleTxt)).setText(getIntent().getStringExtra("name"));
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		if (path != null && new File(path).exists()) {
			// decodeFile reads the whole file at full size and returns null for data it cannot
			// decode, which leaves the view empty.
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		} else if (newPath != null && (newPath.startsWith("http://") || newPath.startsWith("https://"))) {
			// The shared ImageLoader must already be initialised; displayImage fills the view
			// asynchronously.
			ImageLoader.getInstance().displayImage(newPath, imageView);
		}
		findViewById(R.id.closeImageBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LoginLibUtils.trackPageView(this, "Image");
	}
}
