/*
 * Converts a density-independent size to whole pixels, truncating, using the resources' display
 * metrics.
 */
package com.zenrono.bookstore.viewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util
{
	public static int dpToPx(Resources res, int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}
}
