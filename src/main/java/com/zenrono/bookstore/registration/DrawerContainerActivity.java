/*
 * Runs the home screen: one ListView whose BookLayoutAdapter is replaced whenever the mode
 * changes, with displayedView recording which mode is current. Each background load (library,
 * store pages, category courses) captures the adapter in use when it starts. When it finishes, it
 * drops or limits its effect if that adapter has since been replaced. The library list is shared:
 * the drawer adapter, the library mode and isInLibrary all read the same ArrayList, which
 * loadLibrary refills in place. A receiver registered in onCreate and unregistered in onDestroy
 * reloads the library after a course is subscribed.
 */
package com.zenrono.bookstore.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.bookstore.to.StoreCategoryTO;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.adapter.AboutCourseAdapter;
import com.zenrono.bookstore.adapter.BookLayoutAdapter;
import com.zenrono.bookstore.adapter.DrawerListAdapter;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.util.DisplayedView;
import com.zenrono.bookstore.util.GetCategoryCourses;
import com.zenrono.bookstore.util.GetCatergoyTask;
import com.zenrono.bookstore.util.LibraryCourseParserUtil;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.reader.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home: a navigation drawer (DrawerListAdapter) over one list that BookLayoutAdapter fills in
 * three modes. My Library (the user's courses, home/library), Store (recommended courses in pages
 * of LibraryCourseParserUtil.numberOfRows, with the search row) and Categories (a store category's
 * courses). Extras: "openDiscover" or "categorySelected" open the store, "libraryBooks" is the
 * library read offline by the splash; otherwise My Library opens.
 */
public class DrawerContainerActivity extends SherlockActivity {

	/** Read by BookLayoutAdapter: its add bar clicks row 2 (Store) of this list. */
	public ListView mDrawerList;
	/** Set by BookLayoutAdapter's add bar: a course subscribed next brings the library back. */
	public boolean addStarted;

	private DrawerLayout mDrawerLayout;
	private DrawerListAdapter drawerListAdapter;
	private ListView bookListView;
	private View bookLoadingBar;
	private View footerView;
	private BookLayoutAdapter bookLayoutAdapter;
	private DisplayedView displayedView;
	/**
	 * Refilled in place by loadLibrary rather than replaced, so the drawer adapter and the library
	 * adapter that were handed this list see the new rows.
	 */
	private ArrayList<LibraryBook> libraryBooks = new ArrayList<LibraryBook>();
	/**
	 * Replaced by showStore on every visit, then filled by loadStorePage or showSearchResults.
	 */
	private List<LibraryBook> storeBooks = new ArrayList<LibraryBook>();
	private List<LibraryBook> categoryBooks = new ArrayList<LibraryBook>();
	/**
	 * Created fresh by showStore and captured by each loadStorePage call, so all pages of one
	 * store visit go through the same instance.
	 */
	private LibraryCourseParserUtil storeParserUtil;
	/**
	 * Null until the first successful category load; after that the menu reuses it without
	 * fetching again.
	 */
	private ArrayList<StoreCategoryTO> categoryList;
	private BroadcastReceiver courseSubscribedReceiver;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_container_layout);
		LoginLibUtils.setScales(this);
		// The home has taken over: the sign-up and get-started screens below it close.
		sendBroadcast(new Intent("CLOSE_SIGNUP"));

		Bundle extras = getIntent().getExtras();
		boolean openDiscover = false;
		if (extras != null) {
			// Either flag alone opens the store; both default to false when absent.
			openDiscover = extras.getBoolean("openDiscover", false) || extras.getBoolean("categorySelected", false);
			// A list handed over by the offline start replaces the empty default before setDrawer
			// runs, so the drawer's course count and the first library view show it at once.
			if (extras.getSerializable("libraryBooks") != null) {
				libraryBooks = (ArrayList<LibraryBook>) extras.getSerializable("libraryBooks");
			}
		}
		// setDrawer and setBookListView must run before showStore or showLibrary, which use
		// bookListView and footerView; loadLibrary later uses drawerListAdapter.
		setDrawer(openDiscover);
		setBookListView();
		registerCourseSubscribedReceiver();
		if (openDiscover) {
			showStore();
		} else {
			showLibrary();
		}
		// The library loads even when the store opens first, because isInLibrary and the drawer's
		// course count depend on it.
		loadLibrary();
		LoginLibUtils.trackPageView(this, "Library");
		// A tapped push kept by PushNotificationActivity opens its screen over the home.
		Utils.checkForNotifications(this, null);
	}

	private void setDrawer(boolean openDiscover) {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		mDrawerList = (ListView) findViewById(R.id.leftDrawerList);
		drawerListAdapter = new DrawerListAdapter(this, libraryBooks.size(), openDiscover, libraryBooks);
		mDrawerList.setAdapter(drawerListAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows 1 and 2 switch modes; any other row does nothing here, and the drawer
				// closes on every click.
				if (position == 1) {
					showLibrary();
				} else if (position == 2) {
					showStore();
				}
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});
	}

	private void setBookListView() {
		bookListView = (ListView) findViewById(R.id.bookListView);
		bookLoadingBar = findViewById(R.id.bookLoadingBar);
		// Inflated once and reused: showStore attaches it as a non-selectable footer, and the
		// other modes remove it.
		footerView = View.inflate(this, R.layout.list_footer_view, null);
		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onBookItemClick(position);
			}
		});
		bookListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page of the store loads once its last row comes into view.
				if (displayedView == DisplayedView.DISCOVER && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// For example, with 10 items, 6 first visible and 5 visible, 6 + 5 >= 10, so a
					// page is asked for. loadStorePage itself ignores repeat calls while a page is
					// loading or after the last page.
					loadStorePage();
				}
			}
		});
	}

	/**
	 * Rows of the library bind their own button; a row click opens the course too. Store and
	 * category rows have no listener of their own, and in the store the search row takes position
	 * 0 when it is shown.
	 */
	private void onBookItemClick(int position) {
		if (displayedView == DisplayedView.MY_LIBRARY) {
			// Positions at or beyond the library's size are ignored.
			if (position < libraryBooks.size()) {
				bookLayoutOnItemClick(position);
			}
		} else if (displayedView == DisplayedView.DISCOVER) {
			// With the search row shown, position 1 maps to storeBooks index 0. A click on the
			// search row gives -1 and is ignored, as is a position past the list, such as the
			// footer.
			int index = LoginLibConstants.SHOW_SEARCH_IN_STORE ? position - 1 : position;
			if (index >= 0 && index < storeBooks.size()) {
				allBookLayoutOnItemClick(index);
			}
		} else if (position >= 0 && position < categoryBooks.size()) {
			openCourseDetail(categoryBooks.get(position));
		}
	}

	/**
	 * Opens the library course at this position.
	 */
	public void bookLayoutOnItemClick(int position) {
		openCourse(libraryBooks.get(position));
	}

	/**
	 * A store course: one already in the library opens; any other shows its details, whose buttons
	 * add it to the library and open it.
	 */
	public void allBookLayoutOnItemClick(int position) {
		openCourseDetail(storeBooks.get(position));
	}

	/**
	 * The group id is set to -2 and then to the course's, and PostLoginActivity loads the course
	 * under its name.
	 */
	private void openCourse(LibraryBook libraryBook) {
		LoginLibUtils.setGroupId(-2, this);
		LoginLibUtils.setGroupId(libraryBook.getGroupId(), this);
		Intent loginActivityIntent = new Intent(this, PostLoginActivity.class);
		if (libraryBook.getName() != null) {
			loginActivityIntent.putExtra("title", libraryBook.getName());
		} else {
			// A course with no name falls back to a fixed title.
			loginActivityIntent.putExtra("title", "GradeStack");
		}
		startActivity(loginActivityIntent);
	}

	private void openCourseDetail(final LibraryBook libraryBook) {
		// Membership is decided by group id, so a store entry that is a different object from the
		// library's still counts as owned and opens directly.
		if (isInLibrary(libraryBook)) {
			openCourse(libraryBook);
			return;
		}
		// The course details: overview, modules and discussions, and the buttons that add the
		// course to the library and open it.
		Dialog courseDetail = new Dialog(this);
		courseDetail.setTitle(libraryBook.getCourseName());
		courseDetail.setContentView(R.layout.about_course_layout);
		ViewPager pager = (ViewPager) courseDetail.findViewById(R.id.aboutCoursePager);
		// The subscription flag and the two button views go to the adapter; the null argument is
		// passed as it stands.
		pager.setAdapter(new AboutCourseAdapter(this, pager, libraryBook, libraryBook.isUserSubscribed(),
				(TextView) courseDetail.findViewById(R.id.buyBtnFront), null,
				(TextView) courseDetail.findViewById(R.id.buyCompleteCourseBtnFirst)));
		courseDetail.show();
	}

	private boolean isInLibrary(LibraryBook libraryBook) {
		for (LibraryBook book : libraryBooks) {
			// A linear scan. With an empty library, for example before loadLibrary has finished,
			// every store course shows its details instead of opening.
			if (book.getGroupId() == libraryBook.getGroupId()) {
				return true;
			}
		}
		return false;
	}

	private void showLibrary() {
		displayedView = DisplayedView.MY_LIBRARY;
		// removeFooterView is called even when no footer is attached, so switching from any mode
		// leaves the library without the store's loading footer.
		bookListView.removeFooterView(footerView);
		// This class uses mode numbers 0, 1 and 2 for the library, store and category layouts. The
		// adapter reads libraryBooks itself, so later in-place refills need only
		// notifyDataSetChanged.
		bookLayoutAdapter = new BookLayoutAdapter(this, libraryBooks, 0);
		bookListView.setAdapter(bookLayoutAdapter);
		setTitle("My Courses");
		// Rebuilds the menu, so the categories item is hidden in the library and shown in the
		// other modes.
		supportInvalidateOptionsMenu();
	}

	private void showStore() {
		displayedView = DisplayedView.DISCOVER;
		// A new list and a new parser on every visit restart the store from its first page,
		// dropping earlier pages and search results.
		storeBooks = new ArrayList<LibraryBook>();
		storeParserUtil = new LibraryCourseParserUtil();
		// Removing before adding keeps the footer from being attached twice when the store is
		// opened again.
		bookListView.removeFooterView(footerView);
		bookListView.addFooterView(footerView, null, false);
		bookLayoutAdapter = new BookLayoutAdapter(this, storeBooks, 1);
		if (LoginLibConstants.SHOW_SEARCH_IN_STORE) {
			View searchStoreLayout = View.inflate(this, R.layout.search_store_layout, null);
			// Tag 1001 keeps the adapter from recycling the search row as a course row.
			searchStoreLayout.setTag(1001);
			bookLayoutAdapter.setSearchStoreLayout(searchStoreLayout);
		}
		bookListView.setAdapter(bookLayoutAdapter);
		setTitle("Store");
		supportInvalidateOptionsMenu();
		loadStorePage();
	}

	/**
	 * Shows the courses a search found in place of the store's list; the search row stays on top.
	 */
	public void showSearchResults(List<LibraryBook> courseList) {
		// Cleared in place because the current store adapter was built over this same list.
		storeBooks.clear();
		storeBooks.addAll(courseList);
		// Marking no new data stops onScroll from appending store pages under the search results.
		bookLayoutAdapter.setNoNewDataAvailable(true);
		bookLayoutAdapter.notifyDataSetChanged();
	}

	private void showCategory(StoreCategoryTO category) {
		displayedView = DisplayedView.CATEGORY;
		bookListView.removeFooterView(footerView);
		categoryBooks = new ArrayList<LibraryBook>();
		// A new adapter over a new list also makes this load the current one for the check in
		// taskCompleted.
		bookLayoutAdapter = new BookLayoutAdapter(this, categoryBooks, 2);
		bookListView.setAdapter(bookLayoutAdapter);
		setTitle(category.getName());
		supportInvalidateOptionsMenu();
		final ArrayList<Integer> courses = new ArrayList<Integer>();
		collectCourses(category, courses);
		bookLoadingBar.setVisibility(View.VISIBLE);
		// Captured so the callback can tell whether the user switched mode or picked another
		// category before it finished.
		final BookLayoutAdapter categoryAdapter = bookLayoutAdapter;
		final List<LibraryBook> shownCategoryBooks = categoryBooks;
		new GetCategoryCourses(this, courses) {

			@Override
			public void taskCompleted() {
				// A stale result. If another category load is now current, the bar stays visible
				// for it; otherwise the bar is hidden. Nothing is added in either case.
				if (categoryAdapter != DrawerContainerActivity.this.bookLayoutAdapter) {
					if (displayedView != DisplayedView.CATEGORY) {
						bookLoadingBar.setVisibility(View.GONE);
					}
					return;
				}
				bookLoadingBar.setVisibility(View.GONE);
				// Courses fetched before (library, store, earlier categories) come from the shared
				// map; the task fetched only the others into it.
				for (Integer groupId : courses) {
					LibraryBook book = GetCategoryCourses.courseData.get(groupId);
					// Ids missing from the map are skipped. Each id maps to one stored object, so
					// contains drops a course listed under several sub categories.
					if (book != null && !shownCategoryBooks.contains(book)) {
						shownCategoryBooks.add(book);
					}
				}
				if (shownCategoryBooks.size() == 0) {
					LoginLibUtils.showToastInCenter(DrawerContainerActivity.this, "No courses in this category yet.");
				}
				categoryAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	private void collectCourses(StoreCategoryTO category, ArrayList<Integer> courses) {
		// Depth-first: a category's own ids come before each child's, in order, and duplicates are
		// kept here for taskCompleted to remove.
		courses.addAll(category.getCourses());
		for (StoreCategoryTO child : category.getNextSet()) {
			collectCourses(child, courses);
		}
	}

	private void loadStorePage() {
		// This guard covers both the scroll listener and showStore. No second page starts while
		// one is loading or after a short page.
		if (bookLayoutAdapter.isListRefreshing() || bookLayoutAdapter.isNoNewDataAvailable()) {
			return;
		}
		bookLayoutAdapter.setListRefreshing(true, footerView);
		// Captured so that a result arriving after the store was left or reopened can be
		// recognised and dropped.
		final LibraryCourseParserUtil parserUtil = storeParserUtil;
		final BookLayoutAdapter adapter = bookLayoutAdapter;
		new AsyncTask<Void, Integer, List<LibraryBook>>() {

			@Override
			protected List<LibraryBook> doInBackground(Void... params) {
				try {
					// Any exception becomes null, which onPostExecute treats as the end of the
					// store.
					return parserUtil.parseLibraryJSON(DrawerContainerActivity.this, 0, true, true);
				} catch (Exception e) {
					LoginLibUtils.printException(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<LibraryBook> result) {
				// The store was left or reopened meanwhile, so the result belongs to a list no
				// longer shown.
				if (adapter != bookLayoutAdapter) {
					return;
				}
				// Ends the footer's spinner with "No More Courses.", which stays only when the last
				// page came back short.
				adapter.setListRefreshing(false, null);
				if (result != null) {
					storeBooks.addAll(result);
				}
				// Example: if numberOfRows is 10, a page of 10 hides the footer and allows another
				// load. A page of 7, or a failure, ends paging.
				if (result == null || result.size() < LibraryCourseParserUtil.numberOfRows) {
					adapter.setNoNewDataAvailable(true);
				} else {
					footerView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reads the user's courses from home/library (which also caches them for the next offline
	 * start) and refreshes the drawer's course count.
	 */
	private void loadLibrary() {
		// Offline, the library stays as the extras gave it (possibly empty), and the loading bar
		// is never shown.
		if (!LoginLibUtils.isConnected(this)) {
			return;
		}
		// The bar shows only when the library is on screen with nothing in it. An offline copy
		// stays visible while the fresh list loads.
		if (displayedView == DisplayedView.MY_LIBRARY && libraryBooks.size() == 0) {
			bookLoadingBar.setVisibility(View.VISIBLE);
		}
		new AsyncTask<Void, Integer, List<LibraryBook>>() {

			@Override
			protected List<LibraryBook> doInBackground(Void... params) {
				try {
					// Unlike the store pages, this uses a new parser each time, with its own
					// arguments.
					return new LibraryCourseParserUtil().parseLibraryJSON(DrawerContainerActivity.this, 1, true, false);
				} catch (Exception e) {
					LoginLibUtils.printException(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<LibraryBook> result) {
				// The bar is hidden on failure too, and a failed load keeps the previous library
				// contents.
				bookLoadingBar.setVisibility(View.GONE);
				if (result == null) {
					return;
				}
				// Cleared and refilled rather than replaced, because the drawer adapter and the
				// library adapter both hold this list.
				libraryBooks.clear();
				libraryBooks.addAll(result);
				drawerListAdapter.setUserCourseCount(libraryBooks.size());
				// In other modes the new rows appear when showLibrary next builds its adapter,
				// while isInLibrary sees them at once.
				if (displayedView == DisplayedView.MY_LIBRARY) {
					bookLayoutAdapter.notifyDataSetChanged();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void loadCategories() {
		bookLoadingBar.setVisibility(View.VISIBLE);
		// The arguments are passed to the task as they stand.
		GetCatergoyTask catergoyTask = new GetCatergoyTask(this, "-10", 3000, true, 5, false) {

			@Override
			public void taskCompleted() {
				bookLoadingBar.setVisibility(View.GONE);
				// This categoryList is the task's own field, read before it is copied into this
				// activity's field of the same name. An empty result leaves the activity's list
				// null, so the next menu tap fetches again.
				if (categoryList.size() == 0) {
					LoginLibUtils.showToastInCenter(DrawerContainerActivity.this, "Some error occurred. Please try again");
					return;
				}
				DrawerContainerActivity.this.categoryList = categoryList;
				showCategoryChooser();
			}
		};
		// executeOnExecutor exists only from API level 11, so older devices fall back to execute.
		if (Build.VERSION.SDK_INT >= 11) {
			catergoyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			catergoyTask.execute();
		}
	}

	private void showCategoryChooser() {
		String[] names = new String[categoryList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = categoryList.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle("Categories").setItems(names, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is an index into names, which was built from categoryList in the same
				// order.
				showCategory(categoryList.get(which));
			}
		}).show();
	}

	private void registerCourseSubscribedReceiver() {
		IntentFilter intentFilter = new IntentFilter("COURSE_SUBSCRIBED");
		courseSubscribedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a subscription begun from the add bar switches back to the library. Every
				// subscription reloads the library, so the drawer count and isInLibrary stay
				// current.
				if (addStarted) {
					addStarted = false;
					showLibrary();
				}
				loadLibrary();
			}
		};
		registerReceiver(courseSubscribedReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver stays registered to the
		// destroyed activity.
		unregisterReceiver(courseSubscribedReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.drawer_container_menu, menu);
		// displayedView is always set before the menu is rebuilt, because each show method sets it
		// and then invalidates the menu.
		menu.findItem(R.id.categoriesMenuItem).setVisible(displayedView != DisplayedView.MY_LIBRARY);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home button toggles the drawer rather than navigating up.
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		if (item.getItemId() == R.id.categoriesMenuItem) {
			// Categories are fetched once; later taps reuse the list.
			if (categoryList == null) {
				loadCategories();
			} else {
				showCategoryChooser();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
