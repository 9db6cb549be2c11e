/*
 * Draws the image clipped to a circle. Each onDraw rebuilds one reused Path as the largest circle
 * centred in the view, then clips the canvas to it before the ImageView draws.
 */
package com.zenrono.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle, for profile pictures.
 */
public class ImageViewRounded extends ImageView {
	private final Path clipPath = new Path();

	public ImageViewRounded(Context context) {
		super(context);
	}

	public ImageViewRounded(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewRounded(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side, so the circle fits both ways. A 200 by 100 view
		// gets radius 50, centred at (100, 50).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// save and restore bracket the clip, so it is lifted from the canvas once this view has
		// drawn.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
