/*
 * Draws a square chart of LineTO lines over a dashed grid with one cell per entry of the first
 * line's isCorrect array, then animates the first two lines being traced. The constructor lays out
 * the axis, the grid and each line's paths from the given width, and onDraw paints them. init
 * starts an animator that drives setPhase, which reveals both lines by shifting dash effects. The
 * animator's end listener then shows the circle marks and labels and notifies the caller. init
 * needs at least two lines in the list.
 */
package com.zenrono.android.graph.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.util.Log;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.LineTO;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class ChallengeResultGraphView extends View {

	Paint graphPaint, dottedPaint;
	private Paint animationLine1Paint, animationLine2Paint;
	private ArrayList<LineTO> lineList;
	private Path path, xDottedPath[], yDottedPath[];
	/**
	 * Pixel layout fixed in the constructor. stepWidth is the side of one grid cell.
	 */
	private int widthPixels, graphWidth, startingX, startingY, questionCount, stepWidth;
	/**
	 * Path lengths measured in init and used as dash sizes by createPathEffect.
	 */
	private float circlePath1MeasureLength, circlePath2MeasureLength, length1, length2;

	ChallengeResultGraphListener challengeResultGraphListener;

	public interface ChallengeResultGraphListener {
		public void onAnimationEnd();
	}

	public ChallengeResultGraphView(Context context, ArrayList<LineTO> lineList, int width) {
		super(context);

		this.lineList = lineList;
		this.widthPixels = width;

		graphPaint = new Paint();
		dottedPaint = new Paint();

		graphPaint.setColor(Color.WHITE);
		dottedPaint.setColor(Color.WHITE);

		this.setBackgroundColor(this.getResources().getColor(R.color.fifthCardColor));

		dottedPaint.setStyle(Paint.Style.STROKE);
		PathEffect pathEffect1 = new DashPathEffect(new float[] { 3, 3 }, 0);
		dottedPaint.setPathEffect(pathEffect1);

		graphPaint.setStrokeWidth(6);
		dottedPaint.setStrokeWidth(3);

		// The plot is square: 60% of the width on each side, indented 20% from the left. A 1000 px
		// width gives graphWidth 600 and startingX 200.
		graphWidth = (int) (width * 60 / 100f);
		startingX = (int) (width * 20 / 100f);

		// The first line's entry count sets the grid size. With 600 px and 7 entries, stepWidth
		// truncates to 85, so the last grid line falls at 595 rather than 600.
		questionCount = lineList.get(0).getIsCorrect().length;

		stepWidth = (int) (graphWidth / (float) questionCount);

		graphPaint.setStyle(Paint.Style.STROKE);
		path = new Path();

		startingY = 20;
		// The axis is one L-shaped path: down the left edge from 20 px below the top, then right
		// along the bottom.
		path.moveTo(startingX, startingY);

		path.lineTo(startingX, startingY + graphWidth);

		path.lineTo(graphWidth + startingX, graphWidth + startingY);

		xDottedPath = new Path[questionCount];
		yDottedPath = new Path[questionCount];
		Path tempPath, tempPath1;
		// Grid line i (1-based) sits i cells up from the bottom axis and i cells right of the left
		// axis, so with n entries the last lines run along the top and right edges.
		for (int i = 1; i < questionCount + 1; i++) {
			tempPath = new Path();
			xDottedPath[i - 1] = tempPath;

			tempPath.moveTo(startingX, graphWidth + startingY - stepWidth * i);
			tempPath.lineTo(graphWidth + startingX, graphWidth + startingY - stepWidth * i);

			tempPath1 = new Path();
			yDottedPath[i - 1] = tempPath1;

			tempPath1.moveTo(startingX + stepWidth * i, startingY);
			tempPath1.lineTo(startingX + stepWidth * i, graphWidth + startingY);
		}

		for (int i = 0; i < lineList.size(); i++) {
			// Each line builds its own line path, circle path and text from the shared layout, and
			// is also given its index doubled.
			lineList.get(i).createLinePathAndPaint(startingX, stepWidth, graphWidth, i * 2, startingY);
		}

	}

	protected void onDraw(Canvas canvas) {
		// Draw order sets the layering: grid first, then each line with its circles and label, and
		// the axis last so it lies on top.
		super.onDraw(canvas);

		LineTO lineTO;

		for (int i = 0; i < questionCount; i++) {
			canvas.drawPath(xDottedPath[i], dottedPaint); // xgridline
			canvas.drawPath(yDottedPath[i], dottedPaint); // yGridLine
		}

		for (int i = 0; i < lineList.size(); i++) {
			lineTO = lineList.get(i);

			canvas.drawPath(lineList.get(i).getLinePath(), lineList.get(i).getLinePaint());

			canvas.drawPath(lineList.get(i).getCirclePath(), lineList.get(i).getCirclePaint());

			canvas.drawText(lineList.get(i).getText(), lineTO.getTextX(), lineTO.getTextY(), lineTO.getTextPaint());

		}

		canvas.drawPath(path, graphPaint);// axis

	}

	public void init(final ChallengeResultGraphListener challengeResultGraphListener) {

		LineTO lineTO = lineList.get(0);

		animationLine1Paint = lineTO.getLinePaint();
		Path path = lineTO.getLinePath();

		PathMeasure pathMeasure = new PathMeasure(path, false);
		length1 = pathMeasure.getLength();

		// Animates the "phase" property from 1 to 0 over 1500 ms. The animator applies it by
		// calling setPhase on this view each frame.
		ObjectAnimator lineAnim = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
		lineAnim.setDuration(1500);

		LineTO lineTO2 = lineList.get(1);
		animationLine2Paint = lineTO2.getLinePaint();
		Path path2 = lineTO2.getLinePath();
		PathMeasure pathMeasure2 = new PathMeasure(path2, false);
		length2 = pathMeasure2.getLength();

		Path circlePath1 = lineTO.getLinePath();
		PathMeasure circlePathMeasure1 = new PathMeasure(circlePath1, false);
		circlePath1MeasureLength = circlePathMeasure1.getLength();

		Path circlePath2 = lineTO2.getLinePath();
		PathMeasure circlePathMeasure2 = new PathMeasure(circlePath2, false);
		circlePath2MeasureLength = circlePathMeasure2.getLength();

		lineAnim.start();

		lineAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// A dash offset of 1 instead of the full length makes the circle marks visible,
				// and alpha 255 makes the labels opaque.
				lineList.get(0).getCirclePaint().setPathEffect(createPathEffect(circlePath1MeasureLength, 0.0f, 1.0f));
				lineList.get(1).getCirclePaint().setPathEffect(createPathEffect(circlePath2MeasureLength, 0.0f, 1.0f));

				lineList.get(0).getTextPaint().setAlpha(255);
				lineList.get(1).getTextPaint().setAlpha(255);

				if (challengeResultGraphListener != null) {
					challengeResultGraphListener.onAnimationEnd();
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

	}

	/**
	 * Dash and gap both equal the path length L, so the offset decides how much is visible: offset
	 * L hides the whole path and 0 shows all of it. With L 200 and phase 0.25 the offset is 50,
	 * and the first 150 px are drawn.
	 */
	private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
		return new DashPathEffect(new float[] { pathLength, pathLength }, Math.max(phase * pathLength, offset));
	}

	/**
	 * While the animation runs, circle marks stay hidden at full offset and labels stay
	 * transparent, and invalidate redraws with the new offsets. The animation paints are assigned
	 * in init, so this must not run before init.
	 */
	public void setPhase(float phase) {
		Log.d("pathview", "setPhase called with:" + String.valueOf(phase));
		animationLine1Paint.setPathEffect(createPathEffect(length1, phase, 0.0f));
		animationLine2Paint.setPathEffect(createPathEffect(length2, phase, 0.0f));
		lineList.get(0).getCirclePaint().setPathEffect(createPathEffect(circlePath1MeasureLength, 1.0f, 0.0f));
		lineList.get(1).getCirclePaint().setPathEffect(createPathEffect(circlePath2MeasureLength, 1.0f, 0.0f));

		lineList.get(0).getTextPaint().setAlpha(0);
		lineList.get(1).getTextPaint().setAlpha(0);
		invalidate();

	}

}
