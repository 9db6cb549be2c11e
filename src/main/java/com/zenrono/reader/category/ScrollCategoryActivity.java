/*
 * Unpacks the course category from the intent, then builds the leaderboard drawer, the module list
 * and the action bar from the category's child list, and registers for logout. The same child list
 * goes to the drawer, the adapter and the action bar, and getCourseCategories returns it.
 * secondActivity is false when ProjectMetaDataTask opens the screen; it decides whether the
 * adapter gets the passed discussion index or -1, and its inverse is the top-level flag the action
 * bar gets.
 */
package com.zenrono.reader.category;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.coursestore.R;
import com.zenrono.bookstore.util.LeaderBoardDrawerMenu;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.gs.adapter.ScrollAdapter;

import java.util.ArrayList;

/**
 * The course home: the modules of a course category as ScrollAdapter rows (a header row with
 * discussion and quiz on the top level), the leaderboard drawer, and the custom action bar.
 * Extras as ScrollAdapter and ProjectMetaDataTask send them: courseCategory, title,
 * secondActivity, hasStarterKit, clickedView, discussionIndex.
 */
public class ScrollCategoryActivity extends SherlockFragmentActivity {

	public static final String TAG = "ScrollCategoryActivity";

	private CourseCategory courseCategory;
	private ArrayList<CourseCategory> courseCategories;
	private String title;
	private boolean secondActivity;
	private boolean hasStarterKit;
	private int discussionIndex;
	private DrawerLayout drawerLayout;
	private RelativeLayout drawerRelativeLayout;
	private LeaderBoardDrawerMenu boardDrawerMenu;
	private ListView scrollListView;
	private ScrollAdapter scrollAdapter;
	private ActionBarView actionBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without the category nothing can be shown, so the screen closes at once and
		// actionBarView stays null.
		if (extras == null || extras.getParcelable("courseCategory") == null) {
			finish();
			return;
		}
		courseCategory = extras.getParcelable("courseCategory");
		courseCategories = courseCategory.getChildCategory();
		// Absent extras fall back to the category's own name and starter-kit flag, to false and to
		// -1.
		title = extras.getString("title", courseCategory.getName());
		secondActivity = extras.getBoolean("secondActivity", false);
		hasStarterKit = extras.getBoolean("hasStarterKit", courseCategory.isHasStarterKit());
		discussionIndex = extras.getInt("discussionIndex", -1);

		setContentView(R.layout.scroll_category_layout);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerRelativeLayout = (RelativeLayout) findViewById(R.id.drawerRelativeLayout);
		// The drawer is built before the list and action bar because GSActionBarView takes
		// boardDrawerMenu.
		boardDrawerMenu = new LeaderBoardDrawerMenu(this, courseCategories, discussionIndex, TAG, hasStarterKit);
		drawerRelativeLayout.addView(boardDrawerMenu.getView());

		scrollListView = (ListView) findViewById(R.id.scrollListView);
		// Below the top level the rows keep the discussion index the top level gave them.
		scrollAdapter = new ScrollAdapter(this, courseCategories, title, secondActivity ? discussionIndex : -1,
				courseCategories, hasStarterKit, secondActivity, scrollListView);
		scrollListView.setAdapter(scrollAdapter);

		// -1 is passed here whatever discussionIndex is; !secondActivity is true only on the first
		// course home.
		actionBarView = new GSActionBarView(getSupportActionBar(), this, courseCategories, -1, title, drawerLayout,
				drawerRelativeLayout, !secondActivity, boardDrawerMenu);
		LoginLibUtils.registerLogoutReceivers(this);
		LoginLibUtils.trackPageView(this, "Course Home Screen");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The null check covers a screen that finished in onCreate before the action bar was
		// built.
		return actionBarView != null ? actionBarView.onCreateOptionsMenu(menu, getSupportMenuInflater()) : true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return actionBarView.onOptionsItemSelected(item, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared flag is true while this screen is resumed and false once it pauses.
		CommonUtils.applicationRunningFlag = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtils.applicationRunningFlag = false;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and leaves the screen only when no drawer is open.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerRelativeLayout)) {
			drawerLayout.closeDrawer(drawerRelativeLayout);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns the same list object the drawer, adapter and action bar were given, not a copy.
	 */
	public ArrayList<CourseCategory> getCourseCategories() {
		return courseCategories;
	}
}
