package com.zenrono.commonlibrary.category.view;

import android.view.View;

/**
 * Declares two click callbacks: one receiving a view and class name, one a view.
 */
public interface HelpViewHandler {
	public void onNextClick(View view,String className);
	public void onCloseClick(View view);




}
