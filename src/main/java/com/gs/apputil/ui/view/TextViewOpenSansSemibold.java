/*
 * A TextView that takes the semibold face, loaded once by TypeFaceProvider, as soon as it is
 * constructed.
 */
package com.gs.apputil.ui.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView in OpenSans Semibold.
 */
public class TextViewOpenSansSemibold extends TextView {

	public TextViewOpenSansSemibold(Context context) {
		super(context);
		setTypeface(TypeFaceProvider.getOpenSansSemibold(context));
	}
}
