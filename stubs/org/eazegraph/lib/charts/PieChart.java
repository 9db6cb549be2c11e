/*
 * Stand-in for org.eazegraph.lib.charts.PieChart of the EazeGraph chart library, which no registry serves,
 * in the form this app used: a pie of the added slices, each taking its share of the whole, with the public
 * `score` drawn as a percentage in the middle. startAnimation() grows the pie from nothing to full.
 */
package org.eazegraph.lib.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.eazegraph.lib.models.PieModel;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {

	/** The score, in percent, shown in the middle of the pie. */
	public int score;

	private final List<PieModel> mPieData = new ArrayList<PieModel>();
	private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private float mTotalValue;
	private float mRevealed = 1f;
	private boolean mUsePieRotation = true;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void addPieSlice(PieModel slice) {
		mPieData.add(slice);
		mTotalValue += slice.getValue();
		invalidate();
	}

	public void setUsePieRotation(boolean usePieRotation) {
		// In EazeGraph this flag lets the user turn the pie by touch. Here it only sets where the
		// first slice starts: 0° when true, -90° (the top) when false.
		mUsePieRotation = usePieRotation;
	}

	public void startAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mRevealed = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0 || mTotalValue <= 0) {
			return;
		}
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mBounds.set(left, top, left + size, top + size);
		float start = mUsePieRotation ? 0f : -90f;
		for (PieModel slice : mPieData) {
			float sweep = 360f * slice.getValue() / mTotalValue * mRevealed;
			mSlicePaint.setColor(slice.getColor());
			canvas.drawArc(mBounds, start, sweep, true, mSlicePaint);
			start += sweep;
		}
		mTextPaint.setTextSize(size / 6);
		canvas.drawText(score + "%", mBounds.centerX(), mBounds.centerY() + mTextPaint.getTextSize() / 3, mTextPaint);
	}
}
