/*
 * Gives the discussion screens a shared action bar and home handling. A subclass calls
 * setUpActionBar with its title in onCreate. A tap on the home item then finishes the activity,
 * while other items go to SherlockActivity.
 */
package com.zenrono.android.discuss;

import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discussion.R;

/**
 * A discussion screen: its action bar in the app's colour with a title and a home button that
 * closes the screen.
 */
public abstract class DiscussBaseActivity extends SherlockActivity {

	protected void setUpActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		// When there is no action bar, nothing is set.
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
