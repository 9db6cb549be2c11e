/*
 * Declares the action-bar behaviour an activity delegates to: options-menu creation and menu-item
 * handling, given the menu, inflater and context.
 */
package com.zenrono.reader.category;

import android.content.Context;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public interface ActionBarView {
	boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater);

	boolean onOptionsItemSelected(MenuItem menuItem, Context context);
}
