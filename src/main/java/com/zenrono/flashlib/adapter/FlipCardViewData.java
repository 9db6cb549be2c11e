/*
 * Per-page holder for one flash card: its question, flipper views, wrapping layout and the
 * touch-down event being tracked.
 */
package com.zenrono.flashlib.adapter;

import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.zenrono.flashlib.data.Question;

public class FlipCardViewData {
	public Question question;
	public ViewAnimator viewAnimator;
	public ViewFlipper viewFlipper;
	public RelativeLayout relativeLayout;
	public MotionEvent event;


}
