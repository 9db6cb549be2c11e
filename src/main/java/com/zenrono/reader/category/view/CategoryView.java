/*
 * Gives category views a common abstract AdapterView base bound to a BaseAdapter.
 */
package com.zenrono.reader.category.view;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class CategoryView extends AdapterView<BaseAdapter>{

	
	public CategoryView(Context context) {
		super(context);
	}

}
