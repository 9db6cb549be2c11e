/*
 * Shows a single image file in a fragment whose whole view is a plain ImageView built in code.
 */
package com.zenrono.reader.fragment;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageFragment extends Fragment {

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	private ImageView imageView;
	PointF start = new PointF();
	PointF end = new PointF();

	/**
	 * Arguments must hold a "path" string. BitmapFactory.decodeFile returns null when the file is
	 * missing or cannot be decoded, which leaves the view blank.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Show the image file given in the "path" argument
		String path = getArguments().getString("path");
		imageView = new ImageView(getActivity());

		imageView.setImageBitmap(BitmapFactory.decodeFile(path));

		return imageView;
	}

}
