/*
 * Stand-in for eu.janmuller.android.simplecropimage.CropImage (the simple-crop-image-lib activity), which no
 * registry serves. It shows the picture at the "image-path" extra with the largest centred area of the
 * asked aspect (aspectX:aspectY, the whole picture when none is asked) marked; Save writes that area back
 * to the same file as a JPEG and returns RESULT_OK with the path under "image-path"; Discard returns
 * RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	/**
	 * The library's crop activity reads this extra; this stub never does.
	 */
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	private String mImagePath;
	private Bitmap mBitmap;
	private Rect mCropRect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImagePath = getIntent().getStringExtra(IMAGE_PATH);
		mBitmap = mImagePath == null ? null : BitmapFactory.decodeFile(mImagePath);
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The crop area is fixed at this centred rectangle. In the library's activity the user can
		// drag and resize the highlighted area, but nothing here lets it move.
		mCropRect = centredRect(mBitmap.getWidth(), mBitmap.getHeight(),
				getIntent().getIntExtra(ASPECT_X, 0), getIntent().getIntExtra(ASPECT_Y, 0));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(markedCopy());
		layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(this);
		Button discard = new Button(this);
		discard.setText("Discard");
		discard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});
		buttons.addView(discard, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		layout.addView(buttons);
		setContentView(layout);
	}

	/** The largest rectangle of the aspect that fits the picture, centred on it. */
	private static Rect centredRect(int width, int height, int aspectX, int aspectY) {
		int cropWidth = width;
		int cropHeight = height;
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				cropWidth = height * aspectX / aspectY;
			} else {
				cropHeight = width * aspectY / aspectX;
			}
		}
		int left = (width - cropWidth) / 2;
		int top = (height - cropHeight) / 2;
		return new Rect(left, top, left + cropWidth, top + cropHeight);
	}

	private Bitmap markedCopy() {
		Bitmap copy = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(Math.max(2, Math.min(copy.getWidth(), copy.getHeight()) / 100));
		new Canvas(copy).drawRect(mCropRect, paint);
		return copy;
	}

	private void saveCrop() {
		Bitmap cropped = Bitmap.createBitmap(mBitmap, mCropRect.left, mCropRect.top, mCropRect.width(),
				mCropRect.height());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mImagePath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		Intent result = new Intent();
		result.putExtra(IMAGE_PATH, mImagePath);
		setResult(RESULT_OK, result);
		finish();
	}
}
