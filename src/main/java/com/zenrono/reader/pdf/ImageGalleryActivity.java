/*
 * Pages through a serialized list of ImageData with JazzyViewPager, each page supplied by
 * GalleryPageAdapter from the fragment manager, the list and bookId. A page change updates the
 * caption and a one-based counter. A missing or empty list closes the activity before any view is
 * touched.
 */
package com.zenrono.reader.pdf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.android.coursestore.R;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.adapters.GalleryPageAdapter;

import java.util.ArrayList;

/**
 * The images of a gallery ("imageDatas", from the chapter "bookId") one page each, with the
 * lesson's name, the shown image's caption and its place in the gallery.
 */
public class ImageGalleryActivity extends FragmentActivity {

	private ArrayList<ImageData> imageDatas;
	/**
	 * Set in onCreate and read by showImageInfo on every page change.
	 */
	private TextView captionTxt, countTxt;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_gallery);
		// getSerializableExtra returns a plain Serializable, hence the unchecked cast.
		imageDatas = (ArrayList<ImageData>) getIntent().getSerializableExtra("imageDatas");
		if (imageDatas == null || imageDatas.isEmpty()) {
			// Returning right after finish keeps the rest of onCreate, and showImageInfo, from
			// indexing an empty list.
			finish();
			return;
		}
		((TextView) findViewById(R.id.galleryTitleTxt)).setText(getIntent().getStringExtra("name"));
		captionTxt = (TextView) findViewById(R.id.galleryCaptionTxt);
		countTxt = (TextView) findViewById(R.id.galleryCountTxt);
		JazzyViewPager pager = (JazzyViewPager) findViewById(R.id.galleryViewPager);
		pager.setAdapter(new GalleryPageAdapter(pager, getSupportFragmentManager(), imageDatas,
				getIntent().getStringExtra("bookId"), this));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showImageInfo(position);
			}
		});
		findViewById(R.id.closeGalleryBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first page appears without a page change, so its caption and counter are set
		// directly.
		showImageInfo(0);
		LoginLibUtils.trackPageView(this, "Image Gallery");
	}

	private void showImageInfo(int position) {
		captionTxt.setText(imageDatas.get(position).getCaption());
		// The counter is one-based: position 0 of five images reads "1 / 5".
		countTxt.setText((position + 1) + " / " + imageDatas.size());
	}
}
