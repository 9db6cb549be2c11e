/*
 * Builds a small horizontal bar in code, one text item per entry of the parallel ACTION_IDS and
 * ACTION_TITLES arrays, and wraps it in a PopupWindow. The window and the listener are the only
 * state. The listener may be set after construction and is read only when an item is tapped.
 */
package com.zenrono.commonlibrary.actionbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrono.commonlibrary.R;

/**
 * The reader's contextual bar for a selected word: Note (action 1), Highlight (2) and Define (3).
 * A tap on an item reports its position and action id to the listener and closes the bar; a touch
 * outside it closes the bar and asks the handler to drop the clicked word's view.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * Parallel with ACTION_TITLES: index i is the reported pos and ACTION_IDS[i] the reported id,
	 * so both arrays must keep the same length.
	 */
	private static final int[] ACTION_IDS = { 1, 2, 3 };
	private static final int[] ACTION_TITLES = { R.string.quick_action_note, R.string.quick_action_highlight,
			R.string.quick_action_define };

	private final PopupWindow window;
	private OnActionItemClickListener listener;

	public QuickAction(Context context, final QuickActionBarOutsideActionHandler outsideActionHandler) {
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < ACTION_IDS.length; i++) {
			// A final copy of the loop index, captured by the click listener.
			final int pos = i;
			TextView item = new TextView(context);
			item.setText(ACTION_TITLES[i]);
			// 12 density-independent pixels in physical pixels, for example 24 at density 2.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before the callback, so the listener runs with the bar already
					// closed.
					window.dismiss();
					// A tap before any listener is set only closes the bar.
					if (listener != null) {
						listener.onItemClick(QuickAction.this, pos, ACTION_IDS[pos]);
					}
				}
			});
			bar.addView(item);
		}
		window = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.appColor)));
		// Together with the interceptor below, touches outside the window arrive as
		// ACTION_OUTSIDE.
		window.setOutsideTouchable(true);
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					outsideActionHandler.removeClickedWordView();
					// Consumed here; any other touch returns false and goes on to the bar's items.
					return true;
				}
				return false;
			}
		});
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}
}
