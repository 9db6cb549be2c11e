/*
 * Adds nothing to ArrayAdapter: each item is shown in the given row layout as its toString text.
 */
package com.gs.loginlibrary.ui.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The suggestion list of the e-mail field: the device's accounts.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

	public CustomArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
