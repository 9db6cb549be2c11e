/*
 * Builds the four navigation drawer rows (greeting, My Courses, Store and Settings), each with its
 * icon. Every row is inflated fresh and stored in viewArray by position, so callers can fetch it
 * with getViewForPosition. The course count on the second row is set through setUserCourseCount,
 * which also saves positive counts and redraws the list.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.bookstore.SettingsActivity;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter {

	private Context context;
	private View[] viewArray;
	/**
	 * Static and written by getCustomView, so the greeting with the user's name is shared by every
	 * instance. Its length must match arr_images, which sets getCount.
	 */
	static String[] strings = { "Hi ", "My Courses", "Store", "Settings" };
	int[] arr_images = { R.drawable.profile_icon, R.drawable.my_library_icon, R.drawable.discover_icon, R.drawable.settings_icon };
	private boolean rowSelected;
	private int userCourseCount;
	private ArrayList<LibraryBook> libraryBooks;

	public DrawerListAdapter(Context mContext, int userCourseCount, boolean openDiscoverFlag, ArrayList<LibraryBook> libraryBooks) {
		this.context = mContext;
		// Sized from getCount, which needs only arr_images, so this works before the other fields
		// are set.
		setViewArray(new View[getCount()]);
		// Calls notifyDataSetChanged; context is already set, so the save step can use it.
		setUserCourseCount(userCourseCount);
		this.libraryBooks = libraryBooks;
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call makes a new row and replaces the stored one.
		View row = View.inflate(context, R.layout.action_bar_dropdown_row, null);
		TextView label = (TextView) row.findViewById(R.id.company);
		UserLoginData loginData = LoginTask.getBookStoreUserLoginData(context);
		// Keeps the previous greeting when the login data has no name.
		if (position == 0 && loginData.getName() != null) {
			strings[position] = "Hi " + loginData.getName();
		}
		label.setText(strings[position]);
		label.setTextColor(Color.rgb(90, 90, 90));
		ImageView icon = (ImageView) row.findViewById(R.id.image);
		icon.setImageResource(arr_images[position]);

		if (position == 1) {
			TextView courseCountTxt = (TextView) row.findViewById(R.id.courseCountTxt);
			// A zero count hides the badge but keeps its space.
			if (userCourseCount == 0) {
				courseCountTxt.setVisibility(View.INVISIBLE);
			} else {
				courseCountTxt.setVisibility(View.VISIBLE);
				courseCountTxt.setText("" + userCourseCount);
			}
		}

		getViewArray()[position] = row;

		// Only the Settings row is given a click listener in this adapter.
		if (position == 3) {
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startSettingsActivity();
				}
			});
		}

		return row;
	}

	private void startSettingsActivity() {
		Intent intent = new Intent(context, SettingsActivity.class);
		// Sends the book list to the settings screen as an extra.
		intent.putExtra("libraryBooks", libraryBooks);
		context.startActivity(intent);
	}

	@Override
	public int getCount() {
		return arr_images.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int viewPosition, View convertView, ViewGroup arg2) {
		return getCustomView(viewPosition, convertView, arg2);
	}

	public View[] getViewArray() {
		return viewArray;
	}

	public void setViewArray(View[] viewArray) {
		this.viewArray = viewArray;
	}

    public View getViewForPosition(int position) {
        // Returns null until that row has been built. A position outside 0-3 throws.
        if (this.viewArray == null || this.viewArray[position] == null) {
            return null;
        } else {
            return this.viewArray[position];
        }
    }

	public int getUserCourseCount() {
		return userCourseCount;
	}

	public void setUserCourseCount(int userCourseCount) {
		this.userCourseCount = userCourseCount;
		// Only positive counts are saved, so setting 0 leaves the earlier stored count in place.
		if (userCourseCount > 0) {
			LoginLibUtils.putUserCoursesCount(context.getApplicationContext(), userCourseCount);
		}
		notifyDataSetChanged();
	}

	public void setRowSelected(boolean rowSelected, int index) {
	}

	public boolean isRowSelected() {
		return rowSelected;
	}
}
