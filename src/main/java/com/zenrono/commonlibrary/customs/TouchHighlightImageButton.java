/*
 * Overrides two drawing hooks of ImageButton: a state change forces a redraw, and the draw adds
 * the veil while the button is pressed.
 */
package com.zenrono.commonlibrary.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageButton;

/**
 * The icon button of an interactive object on a page: while it is pressed it is drawn under a
 * light veil, so the touch shows.
 */
public class TouchHighlightImageButton extends ImageButton {

	/**
	 * White at 80 of 255 alpha, about 31% opaque.
	 */
	private static final int PRESSED_VEIL = Color.argb(80, 255, 255, 255);

	public TouchHighlightImageButton(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Forces onDraw after every press and release, so the veil appears and disappears with the
		// touch.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			// Drawn after the image, so the veil lies over it.
			canvas.drawColor(PRESSED_VEIL);
		}
	}
}
