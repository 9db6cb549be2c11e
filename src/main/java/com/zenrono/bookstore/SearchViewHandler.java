/*
 * Wires the search button and the Enter key of the edit text to one search method. A search trims
 * the text and refuses empty input or a missing network with a toast. It then swaps the button for
 * a progress bar and runs SearchStoreTask on the thread pool. Either callback restores the button
 * and hands a list to the host, so the context must be the DrawerContainerActivity, because both
 * callbacks cast it.
 */
package com.zenrono.bookstore;

import android.content.Context;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.bookstore.util.SearchStoreTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's search row: the typed text goes to SearchStoreTask, and the courses it finds (none
 * when it finds none) replace the store's list in the DrawerContainerActivity that hosts the row.
 */
public class SearchViewHandler {

	private Context context;
	private View view;
	private EditText searchEdtTxt;
	private View searchBtn;
	private View searchProgressBar;

	public SearchViewHandler(Context context, View view) {
		this.context = context;
		this.view = view;
		searchEdtTxt = (EditText) view.findViewById(R.id.searchStoreEdtTxt);
		searchBtn = view.findViewById(R.id.searchStoreBtn);
		searchProgressBar = view.findViewById(R.id.searchStoreProgressBar);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchEdtTxt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN triggers, so one Enter press, which sends both a down and an up
				// event, starts one search; returning true keeps the key from reaching the edit
				// text.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					search();
					return true;
				}
				// Other keys, and the Enter release, go on to the edit text as usual.
				return false;
			}
		});
	}

	public View getView() {
		return view;
	}

	private void search() {
		// Trimmed so that spaces alone count as empty input.
		String text = searchEdtTxt.getText().toString().trim();
		if (text.length() == 0) {
			LoginLibUtils.showToastInCenter(context, "Please enter a course to search.");
			return;
		}
		if (!LoginLibUtils.isConnected(context)) {
			LoginLibUtils.showToastInCenter(context, "Please connect to network.");
			return;
		}
		searchProgressBar.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the button's space in the row while the bar shows, so
		// the layout does not shift.
		searchBtn.setVisibility(View.INVISIBLE);
		new SearchStoreTask(text, context, new SearchStoreTask.SearchStoreTaskListener() {

			@Override
			public void onSuccess(List<LibraryBook> courseList) {
				searchProgressBar.setVisibility(View.GONE);
				searchBtn.setVisibility(View.VISIBLE);
				((DrawerContainerActivity) context).showSearchResults(courseList);
			}

			@Override
			public void onFailure() {
				searchProgressBar.setVisibility(View.GONE);
				searchBtn.setVisibility(View.VISIBLE);
				((DrawerContainerActivity) context).showSearchResults(new ArrayList<LibraryBook>());
				LoginLibUtils.showToastInCenter(context, "No courses found.");
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
