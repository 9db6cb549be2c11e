/*
 * Sets a pair of horizontal scale animations on the ViewAnimator, then switches its child, so both
 * animations run for that one switch.
 */
package com.zenrono.commonlibrary.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Turns a ViewAnimator over like a card: the shown child folds to its vertical centre line and
 * the next one unfolds from it, half the time each.
 */
public class AnimationFactory {

	/**
	 * Total flip time in milliseconds, so each half gets 250.
	 */
	private static final long FLIP_DURATION = 500;

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/**
	 * RIGHT_LEFT shows the next child, LEFT_RIGHT the previous one; both wrap around.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		// Width goes from 1 to 0 about the view's centre while height stays at 1, speeding up
		// toward the fold.
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(FLIP_DURATION / 2);
		out.setInterpolator(new AccelerateInterpolator());
		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(FLIP_DURATION / 2);
		// Delayed by the out half's length, so the new child starts unfolding only after the old
		// one has folded.
		in.setStartOffset(FLIP_DURATION / 2);
		in.setInterpolator(new DecelerateInterpolator());
		// Both animations must be set before showNext or showPrevious, which play them.
		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		if (direction == FlipDirection.RIGHT_LEFT) {
			viewAnimator.showNext();
		} else {
			viewAnimator.showPrevious();
		}
	}
}
