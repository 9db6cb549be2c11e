/*
 * Opens a book named in a push notification. The activity reads the course category tree and the
 * notification JSON from intent extras, and takes bookId and type from the JSON. It then searches
 * the tree depth-first for the book and finishes if the book is not found. Otherwise it checks the
 * book's download status through DownloadUtils and loads the owned-book list from
 * OwnedBookMetaDAO. Because onPause calls finish, the activity never stays in the back stack once
 * it is left.
 */
package com.zenrono.android.pushnotification.handler;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.zenrono.android.coursestore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.database.OwnedBookMetaDAO;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.reader.utils.DownloadUtils.DOWNLOAD_STATUS;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenHtmlBookActivity extends SherlockActivity {
	/**
	 * Set together with position by searchBookByBookId: the whole project list of the leaf holding
	 * the match, or null while no match is found.
	 */
	private ArrayList<StoreBook> storeBooks;
	private ArrayList<CourseCategory> courseCategorys;
	private int position;
	private ArrayList<StoreBook> ownedBooks;
	/**
	 * Stays null when the JSON type is none of "study", "test" or "revise".
	 */
	private UserSelection selection;
	private String bookId;

	/**
	 * Every UI hook is overridden with an empty body, so no screen updates are made from these
	 * callbacks.
	 */
	private class LocalMapViewItemOnClickListener extends
			MapViewItemOnClickListener {

		public LocalMapViewItemOnClickListener(ArrayList<StoreBook> ownedBooks) {
			super(ownedBooks);
		}

		@Override
		public void setDownloadTxtVisibilty(boolean isVisible, int index) {
		}

		@Override
		public void updateDownloadCompleteUI(int index,
				ArrayList<StoreBook> ownedBooks) {
		}

		@Override
		public void updateDownloadStartUI(int index,
				ArrayList<StoreBook> ownedBooks) {
		}

		@Override
		public void updateLoadingStartUI(int index,
				ArrayList<StoreBook> ownedBooks) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_html_activity_layout);

		this.courseCategorys = getIntent()
				.getExtras().getParcelableArrayList("courseCategoryData");

		final String json = getIntent().getExtras().getString(
				"pushNotificationJson");

		parsePushNotificationJSON(json);
		// Stops at the first top-level category whose subtree holds the book. The recursion itself
		// also returns early once storeBooks is set.
		for (CourseCategory courseCategory : courseCategorys) {
			searchBookByBookId(bookId, courseCategory);
			if (storeBooks != null) {
				break;
			}
		}
		if (storeBooks == null) {
			finish();
		} else {

			// The status is computed for the matched entry, using the selection parsed from the
			// JSON.
			final DOWNLOAD_STATUS status = DownloadUtils
					.checkIfBookNeedToBeDownloaded(storeBooks.get(position),
							OpenHtmlBookActivity.this, selection);

			if (status == DOWNLOAD_STATUS.NOT_DOWNLOADED) {
				finish();
			}

			// fetch owned books meta from database
			final OwnedBookMetaDAO mOwnedBookMetaDAO = ZenroNoApplication
					.getInstance().getOwnedBookMetaDAO();
			mOwnedBookMetaDAO.open();
			ownedBooks = mOwnedBookMetaDAO.getOwnedBooks();
			mOwnedBookMetaDAO.close();

			new LocalMapViewItemOnClickListener(ownedBooks);

		}

	}

	/**
	 * Both "bookId" and "type" are required. A missing key throws JSONException, which is logged,
	 * and any field not yet assigned stays null. type is compared ignoring case, so "Test" maps to
	 * TEST.
	 */
	private void parsePushNotificationJSON(String pushNotificationJSON) {
		try {
			JSONObject jsonObject = new JSONObject(pushNotificationJSON);
			bookId = jsonObject.getString("bookId");
			String type = jsonObject.getString("type");
			if (type.equalsIgnoreCase("study")) {
				selection = UserSelection.STUDY;
			}
			if (type.equalsIgnoreCase("test")) {
				selection = UserSelection.TEST;
			}
			if (type.equalsIgnoreCase("revise")) {
				selection = UserSelection.REVISE;
			}

		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(3, 66,
					89)));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			// The title is set only when a book was found: its name, or "GradeStack" when the
			// entry at position is null.
			if (storeBooks != null) {
				StoreBook storeBook = storeBooks.get(position);
				if (storeBook != null) {
					actionBar.setTitle(storeBook.getName());
				} else {
					actionBar.setTitle("GradeStack");
				}
			}

		}
		return true;
	}

	/**
	 * Depth-first search. Non-leaf categories recurse into their children, and leaves scan
	 * getProjectsArr. A match needs a non-null product id and a bookId equal to id ignoring case.
	 * For example, a match at index 2 sets storeBooks to that leaf's list and position to 2. A
	 * NullPointerException while scanning a leaf is logged and ends the scan of that leaf.
	 */
	private void searchBookByBookId(String id, CourseCategory courseCategory) {
		if (courseCategorys == null || storeBooks != null) {
			return;
		}

		if (!courseCategory.isLeafNode()) {
			ArrayList<CourseCategory> courseCategories = courseCategory
					.getChildCategory();
			for (CourseCategory category : courseCategories) {
				searchBookByBookId(id, category);
				if (storeBooks != null) {
					return;
				}
			}

		} else {
			ArrayList<StoreBook> projects = courseCategory.getProjectsArr();
			try {

				int tempIndex = 0;
				for (StoreBook storeBook : projects) {
					if (storeBook.getProductId() != null
							&& storeBook.getBookID().equalsIgnoreCase(id)) {
						storeBooks = projects;
						position = tempIndex;
						return;
					}
					tempIndex++;
				}
			} catch (NullPointerException e) {
				LoginLibUtils.printException(e);
			}

		}

	}

	/**
	 * Finishing on pause means that returning to this screen starts a new instance, which runs the
	 * lookup again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

}
