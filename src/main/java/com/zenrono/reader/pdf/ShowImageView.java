/*
 * Decodes the image file once, in the constructor, and draws it unscaled at the view's top-left
 * corner; when decoding fails the bitmap stays null and nothing is drawn.
 */
package com.zenrono.reader.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public class ShowImageView extends View {
	private Bitmap bitmap;

	public ShowImageView(Context context, String imgPath) {
		super(context);
		bitmap = BitmapFactory.decodeFile(imgPath);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}
}
