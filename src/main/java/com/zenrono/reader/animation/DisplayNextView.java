/*
 * Waits for the end of the first half of a flip animation and then posts a SwapViews task to
 * grid1's message queue. That task swaps the two grids and plays the second half of the flip. The
 * flag is passed through unchanged: true means grid1 is hidden and grid2 brought in.
 */
package com.zenrono.reader.animation;

import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ViewSwitcher;

public final class DisplayNextView implements Animation.AnimationListener {
	GridView grid1, grid2;
	ViewSwitcher gridViewSwitcher;
	private boolean isMyLibraryView = false;

	public DisplayNextView(boolean mIsFirstView, GridView gridView1,
			GridView gridView2) {
		isMyLibraryView = mIsFirstView;
		grid1 = gridView1;
		grid2 = gridView2;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting runs the swap after this callback returns instead of inside the animation's end
		// notification.
		grid1.post(new SwapViews(isMyLibraryView, grid1, grid2));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
