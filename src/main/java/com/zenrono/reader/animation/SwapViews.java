/*
 * Swaps the visibility of two grids and plays a 700 ms rotation on the grid that has just become
 * visible. It is normally posted by DisplayNextView when the first half of the flip ends. The flag
 * chooses the direction: true reveals grid2 and false reveals grid1.
 */
package com.zenrono.reader.animation;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ViewSwitcher;

public final class SwapViews implements Runnable {
	private boolean mIsFirstView;
	GridView grid1, grid2;
	ViewSwitcher gridViewSwitcher;

	public SwapViews(boolean mIsFirstView, GridView grid1, GridView grid2) {
		this.mIsFirstView = mIsFirstView;
		this.grid1 = grid1;
		this.grid2 = grid2;
	}

	public void run() {
		// The pivot is grid1's centre, and it is used for whichever grid animates.
		final float centerX = grid1.getWidth() / 2.0f;
		final float centerY = grid1.getHeight() / 2.0f;
		Flip3dAnimation rotation;

		if (mIsFirstView) {
			grid1.setVisibility(View.GONE);
			grid2.setVisibility(View.VISIBLE);
			grid2.requestFocus();

			// grid2 coming in starts at -90 and eases to 0. grid1 coming in starts at 90, so the
			// two directions mirror each other.
			rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		} else {
			grid2.setVisibility(View.GONE);
			grid1.setVisibility(View.VISIBLE);
			grid1.requestFocus();

			rotation = new Flip3dAnimation(90, 0, centerX, centerY);
		}

		rotation.setDuration(700);

		rotation.setInterpolator(new DecelerateInterpolator());

		// The animation always runs on the grid that was just made visible and given focus.
		if (mIsFirstView)
			grid2.startAnimation(rotation);
		else
			grid1.startAnimation(rotation);
	}
}
