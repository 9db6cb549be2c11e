/*
 * Stand-in for com.jfeinstein.jazzyviewpager.JazzyViewPager (Jeremy Feinstein's JazzyViewPager, in the form
 * this app used), which no registry serves: a support ViewPager that keeps the object each adapter
 * position shows, so callers can reach a page's fragment (getmObjs()). The transition effects are left out:
 * the app sets none.
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class JazzyViewPager extends ViewPager {

	private HashMap<Integer, Object> mObjs = new LinkedHashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	public HashMap<Integer, Object> getmObjs() {
		return mObjs;
	}
}
