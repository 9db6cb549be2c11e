/*
 * Minimal action bar: shows the home-as-up arrow, treats home as back, and routes the
 * menu_settings item to popupSettings, whose body is empty.
 */
package com.zenrono.reader.category;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.gs.something.R;

public class GenericActionBarView implements ActionBarView {
	private ActionBar actionBar;

	public GenericActionBarView(ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item, Context context) {

		if (item.getItemId() == android.R.id.home) {
			((Activity) context).onBackPressed();
		} else if (item.getItemId() == R.id.menu_settings) {
			popupSettings(context);
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	private void popupSettings(Context context) {

	}
}
