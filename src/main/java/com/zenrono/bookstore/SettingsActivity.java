/*
 * Reads an ArrayList of LibraryBook from the "libraryBooks" extra and treats missing extras or a
 * missing list as empty. It shows the books through SettingsAdapter in a list whose empty view is
 * a text. The action bar gets the app colour, an up arrow and a title, and the up arrow just
 * finishes the activity.
 */
package com.zenrono.bookstore;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.bookstore.adapter.SettingsAdapter;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

/**
 * Per-course settings of the user's library (extra "libraryBooks"): each row of SettingsAdapter
 * toggles the course's notifications and resyncs its content.
 */
public class SettingsActivity extends SherlockActivity {

	/**
	 * The cast from Serializable to ArrayList<LibraryBook> cannot be checked at run time because
	 * of type erasure, hence the suppression.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		ArrayList<LibraryBook> libraryBooks = null;
		if (getIntent().getExtras() != null) {
			libraryBooks = (ArrayList<LibraryBook>) getIntent().getExtras().getSerializable("libraryBooks");
		}
		if (libraryBooks == null) {
			libraryBooks = new ArrayList<LibraryBook>();
		}
		ListView settingsListView = (ListView) findViewById(R.id.settingsListView);
		// The empty text shows whenever the adapter has no rows, for example when the extra was
		// absent.
		settingsListView.setEmptyView(findViewById(R.id.settingsEmptyTxt));
		settingsListView.setAdapter(new SettingsAdapter(this, libraryBooks));
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar can return null, for example under a theme without an action bar,
		// and styling is then skipped.
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
			actionBar.setDisplayHomeAsUpEnabled(true);
			LoginLibUtils.setActionBarTitle("Settings", actionBar, this);
		}
		LoginLibUtils.trackPageView(this, "Settings");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// home is the up arrow's id; finishing goes back to whichever screen started this one
		// rather than building a parent stack.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
