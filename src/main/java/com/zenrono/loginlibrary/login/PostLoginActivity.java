/*
 * Sends the user on according to the stored group id. For -1 it opens the store screen by class
 * name, asking it to open its discover page, and finishes at once. For any other id it runs a
 * CourseMetaDataTask on the thread pool. That task shows progress in fetchTxt, opens the course
 * home when the data is there, and closes this screen on success or failure.
 */
package com.zenrono.loginlibrary.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrono.loginlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;

/**
 * Opens what the stored group id names: -1 is the store, any other id a course, whose metadata is
 * loaded while the extra "title" is shown, before its course home opens.
 */
public class PostLoginActivity extends Activity {

	public static final int STORE_GROUP_ID = -1;
	/**
	 * Given as a class-name string, so this module does not compile against that class;
	 * startActivity throws if it is not in the app.
	 */
	public static final String STORE_ACTIVITY = "com.zenrono.bookstore.registration.DrawerContainerActivity";

	private TextView titleTxt;
	private TextView fetchTxt;
	private ProjectMetaDataTask projectMetaDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_login_layout);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		fetchTxt = (TextView) findViewById(R.id.fetchTxt);
		String title = getIntent().getStringExtra("title");
		// Without the extra, the layout's own title text stays.
		if (title != null) {
			titleTxt.setText(title);
		}
		LoginLibUtils.trackPageView(this, "Post Login Screen");

		int groupId = LoginLibUtils.getGroupId(this);
		if (groupId == STORE_GROUP_ID) {
			Intent intent = new Intent();
			intent.setClassName(this, STORE_ACTIVITY);
			intent.putExtra("openDiscover", true);
			startActivity(intent);
			// Finishing means Back from the store does not return to this empty screen.
			finish();
			return;
		}
		// Connectivity is read once here, before the task starts. The int id becomes text, for
		// example 42 becomes "42".
		projectMetaDataTask = new CourseMetaDataTask(LoginLibUtils.isConnected(this), "" + groupId);
		// Runs on the thread pool so it is not queued behind other AsyncTasks on the serial
		// executor.
		projectMetaDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Opens the course home once the metadata is there, and leaves this screen either way.
	 */
	private class CourseMetaDataTask extends ProjectMetaDataTask {

		public CourseMetaDataTask(boolean isNetworkAvailable, String groupId) {
			super(isNetworkAvailable, PostLoginActivity.this, fetchTxt, groupId, false);
		}

		@Override
		protected void startPostLoginActivity(CourseCategory courseCategory) {
			// The parent class opens the course first; only then does this screen close.
			super.startPostLoginActivity(courseCategory);
			finish();
		}

		@Override
		protected void postFailed() {
			super.postFailed();
			finish();
		}
	}
}
