/*
 * Lists library books as settings rows, each with the book's image and name, a notification toggle
 * and a resync button. The constructor copies each book's stored notification flag into the book
 * objects. getView then reads and flips that in-memory flag, writing every change back through
 * setNotificationEnabled so memory and storage stay in step. A resync tap marks the book's group
 * for sync and starts LocalProjectMetaDataTask, which spins the resync icon from onPreExecute
 * until startPostLoginActivity stops it.
 */
package com.zenrono.bookstore.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.bookstore.R;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.login.ProjectMetaDataTask;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

	private List<LibraryBook> libraryBooks;
	private Context context;
	/**
	 * Supplies the image loader, display options and first-load listener used in getView; it is
	 * built with the dummy book icon resource.
	 */
	private BookAdapterForImageLoading adapterForStoreImageLoading;

	public SettingsAdapter(Context mContext, List<LibraryBook> libraryBooks) {
		context = mContext;
		this.libraryBooks = libraryBooks;
		adapterForStoreImageLoading = new BookAdapterForImageLoading(R.drawable.normal_book_dummy_icon);

		// This changes the caller's LibraryBook objects: each flag is overwritten from storage
		// keyed by the group id as text, so group id 42 reads key "42", and a group never set
		// reads as enabled.
		for (int i = 0; i < libraryBooks.size(); i++) {
			libraryBooks.get(i).setNotificationsEnabled(isNotificationEnabled(context, "" + libraryBooks.get(i).getGroupId()));
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return libraryBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int viewPosition, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.settings_single_course_item, null);

		ImageView courseImgView = (ImageView) view.findViewById(R.id.courseImageView);
		adapterForStoreImageLoading.imageLoader.displayImage(libraryBooks.get(viewPosition).getImage(), courseImgView,
				adapterForStoreImageLoading.options, adapterForStoreImageLoading.animateFirstListener);

		TextView courseNameTxt = (TextView) view.findViewById(R.id.courseName);
		final LibraryBook libraryBook = libraryBooks.get(viewPosition);
		try {
			// The course name is preferred and the book name is the fallback. Both are parsed as
			// HTML, and any RuntimeException here leaves the label empty instead of failing the
			// row.
			if (libraryBook.getCourseName() == null) {
				courseNameTxt.setText(Html.fromHtml(libraryBook.getName()));
			} else {
				courseNameTxt.setText(Html.fromHtml(libraryBook.getCourseName()));
			}
		} catch (RuntimeException e) {
			courseNameTxt.setText("");
		}

		final ImageView notificationImgView = (ImageView) view.findViewById(R.id.notificationImgView);
		if (libraryBook.isNotificationsEnabled()) {
			notificationImgView.setImageResource(R.drawable.smart_phone_icon_red);
		} else {
			notificationImgView.setImageResource(R.drawable.smart_phone_icon_grey);
		}

		notificationImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Red means on and grey means off. The flag, the icon and the stored preference
				// change together, so the next adapter built reads the same state.
				if (libraryBook.isNotificationsEnabled()) {
					libraryBook.setNotificationsEnabled(false);
					notificationImgView.setImageResource(R.drawable.smart_phone_icon_grey);
					setNotificationEnabled(false, context, "" + libraryBook.getGroupId());
				} else {
					libraryBook.setNotificationsEnabled(true);
					notificationImgView.setImageResource(R.drawable.smart_phone_icon_red);
					setNotificationEnabled(true, context, "" + libraryBook.getGroupId());
				}
			}
		});

		final ImageView resyncImgView = (ImageView) view.findViewById(R.id.resyncImgView);
		resyncImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginLibUtils.setSync(true, context, "" + libraryBook.getGroupId());
				LocalProjectMetaDataTask syncTask = new LocalProjectMetaDataTask("" + libraryBook.getGroupId(), context,
						resyncImgView, libraryBook);
				// From API 11, executeOnExecutor with the thread pool lets this task run alongside
				// other AsyncTasks instead of queuing behind them; older versions only have
				// execute().
				if (Build.VERSION.SDK_INT >= 11) {
					syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					syncTask.execute();
				}
			}
		});

		return view;
	}

	private class LocalProjectMetaDataTask extends ProjectMetaDataTask {

		RotateAnimation rotateAnimation;
		Context context;
		private View resyncImgView;
		private LibraryBook libraryBook;

		public LocalProjectMetaDataTask(String groupId, Context context, View resyncImgView, LibraryBook libraryBook) {
			super(true, context, null, groupId, true);
			this.groupId = groupId;
			this.context = context;
			this.resyncImgView = resyncImgView;
			this.libraryBook = libraryBook;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Makes one full turn about the icon's centre every 400 ms (800 / 2) and repeats
			// without limit, so the spin lasts until clearAnimation in startPostLoginActivity.
			rotateAnimation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration((long) (800.0f / 2.0f));
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			resyncImgView.setAnimation(rotateAnimation);
			rotateAnimation.startNow();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void startPostLoginActivity(CourseCategory courseCategory) {
			LoginLibUtils.showToastInCenter(context, "Course " + libraryBook.getCourseName() + " Synced");
			resyncImgView.clearAnimation();
		}

	}

	public static boolean isNotificationEnabled(Context context, String groupId) {
		// Reads the application context's private "notificationEnabled" preferences; a missing key
		// defaults to true.
		boolean enabled = context.getApplicationContext()
				.getSharedPreferences("notificationEnabled", Context.MODE_PRIVATE).getBoolean(groupId, true);
		return enabled;
	}

	public static void setNotificationEnabled(boolean enabled, Context context, String groupId) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("notificationEnabled",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(groupId, enabled);
		// commit() writes synchronously on the calling thread, which is the UI thread when called
		// from the row's click handler.
		edit.commit();
	}
}
