/*
 * Sizes and moves scrollBarView from the page's scroll range, its own height and the parent's
 * height, recomputing them on load, on resize and on every scroll. Selections are routed through
 * SelectionCallback, which adds the two items and passes everything else to the web view's own
 * callback. On API 23 and later, FloatingSelectionCallback wraps it again so the floating bar
 * still learns where the selection is.
 */
package com.weldavio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.zenrono.htmllibrary.R;

/**
 * The web view of a lesson. It drives the reader's own scroll bar (scrollBarView inside its
 * parent layout: the bar's height is the visible share of the page, its offset the scrolled share)
 * and adds Highlight and Note to the text-selection bar, which hand the selection to the page's
 * zrHighlight() and zrNote().
 */
@SuppressLint("ViewConstructor")
public class TopicWebView extends WebView {

	/**
	 * Ids for the two added items, so onActionItemClicked can tell them from the wrapped
	 * callback's items.
	 */
	private static final int MENU_HIGHLIGHT = 0x7e01;
	private static final int MENU_NOTE = 0x7e02;

	/**
	 * Either view may be null; the bar methods then do nothing.
	 */
	private final View scrollBar;
	private final View scrollParent;

	public TopicWebView(Context context, View scrollBar, View scrollParent) {
		super(context);
		this.scrollBar = scrollBar;
		this.scrollParent = scrollParent;
	}

	/**
	 * Sizes the scroll bar to the part of the page on screen; a page that fits hides it.
	 */
	public void setScrollBarHeight() {
		if (scrollBar == null || scrollParent == null) {
			return;
		}
		// For example, a 3000-pixel page in a 1000-pixel view with a 900-pixel parent gives a bar
		// of 900 × 1000 / 3000 = 300 pixels.
		int range = computeVerticalScrollRange();
		int extent = getHeight();
		// An extent of 0 means the view is not laid out yet, and a range no greater than the
		// extent means the whole page is on screen.
		if (range <= extent || extent == 0) {
			scrollBar.setVisibility(View.INVISIBLE);
			return;
		}
		scrollBar.setVisibility(View.VISIBLE);
		// Multiplying before dividing keeps integer precision, and Math.max keeps the bar at least
		// one pixel high for very long pages.
		scrollBar.getLayoutParams().height = Math.max(scrollParent.getHeight() * extent / range, 1);
		scrollBar.requestLayout();
		// The offset is refreshed because the bar's height, and so its room to move, has just
		// changed.
		moveScrollBar(getScrollY());
	}

	private void moveScrollBar(int scrollY) {
		// range is how far the page can scroll. Continuing the example, range is 2000 and room is
		// 900 − 300 = 600, so scrollY 1000 moves the bar down 300.
		int range = computeVerticalScrollRange() - getHeight();
		// range ≤ 0 also guards the division below.
		if (scrollBar == null || scrollParent == null || range <= 0) {
			return;
		}
		float room = scrollParent.getHeight() - scrollBar.getLayoutParams().height;
		scrollBar.setTranslationY(room * scrollY / range);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every scroll moves the bar to match the new top t.
		moveScrollBar(t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// A size change alters the visible share of the page, so the bar is sized again.
		setScrollBarHeight();
	}

	/**
	 * Wraps the web view's own selection callback, so the platform's items stay and Highlight and
	 * Note are added.
	 */
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		return super.startActionMode(new SelectionCallback(callback));
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		// The typed variant used for floating toolbars gets the same wrapper, held in a Callback2
		// so that content-rect queries still reach the web view.
		return super.startActionMode(new FloatingSelectionCallback(new SelectionCallback(callback)), type);
	}

	private class SelectionCallback implements ActionMode.Callback {
		private final ActionMode.Callback wrapped;

		SelectionCallback(ActionMode.Callback wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The wrapped callback fills the menu first, and the two items are added after it at
			// orders 0 and 1; its return value decides whether the mode starts.
			boolean created = wrapped.onCreateActionMode(mode, menu);
			menu.add(Menu.NONE, MENU_HIGHLIGHT, 0, R.string.quick_action_highlight);
			menu.add(Menu.NONE, MENU_NOTE, 1, R.string.quick_action_note);
			return created;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return wrapped.onPrepareActionMode(mode, menu);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == MENU_HIGHLIGHT || item.getItemId() == MENU_NOTE) {
				// Runs the page's zrHighlight() or zrNote() in this web view and closes the bar.
				// The item is consumed, so the wrapped callback never sees it.
				loadUrl(item.getItemId() == MENU_HIGHLIGHT ? "javascript:zrHighlight()" : "javascript:zrNote()");
				mode.finish();
				return true;
			}
			return wrapped.onActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			wrapped.onDestroyActionMode(mode);
		}
	}

	/**
	 * The floating selection bar (API 23+) asks where the selection is; the question goes on to the
	 * web view's own callback, so the bar sits by the selected text.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private static class FloatingSelectionCallback extends ActionMode.Callback2 {
		private final SelectionCallback menu;

		FloatingSelectionCallback(SelectionCallback menu) {
			this.menu = menu;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu m) {
			return menu.onCreateActionMode(mode, m);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu m) {
			return menu.onPrepareActionMode(mode, m);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return menu.onActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			menu.onDestroyActionMode(mode);
		}

		@Override
		public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
			// When the wrapped callback is not a Callback2, Callback2's default rect is used
			// instead.
			if (menu.wrapped instanceof ActionMode.Callback2) {
				((ActionMode.Callback2) menu.wrapped).onGetContentRect(mode, view, outRect);
			} else {
				super.onGetContentRect(mode, view, outRect);
			}
		}
	}
}
