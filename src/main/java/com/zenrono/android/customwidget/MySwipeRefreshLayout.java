/*
 * A SwipeRefreshLayout that adds nothing of its own. Both constructors pass straight to the
 * parent, so the layout can be built in code or inflated from XML.
 */
package com.zenrono.android.customwidget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the discussion lists (colours set by
 * DiscussUtil.setColorScheme).
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
