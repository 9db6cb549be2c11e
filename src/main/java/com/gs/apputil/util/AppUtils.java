/*
 * Forwards each call to LoginLibUtils. setScales also copies the scale factors the library
 * computed into AppConstants, so onboarding code reading AppConstants sees the same values.
 */
package com.gs.apputil.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.gs.apputil.constants.AppConstants;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * The onboarding screens' helpers; the work is LoginLibUtils', which the rest of the app uses.
 */
public class AppUtils {

	/** Sets AppConstants.scaleX/scaleY as LoginLibUtils.setScales sets the app's. */
	public static void setScales(Activity activity) {
		// The order matters: the library must compute its scales before they are copied, or
		// AppConstants would get the previous values.
		LoginLibUtils.setScales(activity);
		AppConstants.scaleX = LoginLibConstants.scaleX;
		AppConstants.scaleY = LoginLibConstants.scaleY;
	}

	public static void log(String tag, String msg) {
		LoginLibUtils.log(tag, msg);
	}

	public static void showToastInCenter(Context context, String message) {
		LoginLibUtils.showToastInCenter(context, message);
	}

	public static boolean isConnected(Context context) {
		return LoginLibUtils.isConnected(context);
	}

	/** The height in pixels that the activity's content can use, below the status bar. */
	public static int getViewHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int height = frame.height();
		// Before the window is laid out, the visible frame can be empty; the full display height
		// is then the fallback.
		return height > 0 ? height : activity.getResources().getDisplayMetrics().heightPixels;
	}
}
