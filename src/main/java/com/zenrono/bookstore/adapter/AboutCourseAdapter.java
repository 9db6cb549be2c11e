/*
 * Builds a three-page course detail pager for one LibraryBook. The first page shows the cover, the
 * HTML description, the user count, a star rating and the publisher. The second lists modules and
 * chapters fetched in the background. The third shows discussion questions, fetched once and kept
 * in questionList for later rebuilds. The constructor labels and wires the two buy buttons from
 * the subscription flag, then registers a broadcast receiver that relabels them when this course
 * is subscribed; that receiver follows the pager's window attachment. Buy clicks and subscription
 * end by opening PostLoginActivity for the course's group id, while discussion taps go through
 * AboutCourseUtils.
 */
package com.zenrono.bookstore.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.discuss.adapter.QuestionListAdapter;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.process.GetQuestionTask;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.util.BookStoreUtils;
import com.zenrono.bookstore.util.CourseModuleParserUtil;
import com.zenrono.commonlibrary.objects.CourseModuleTO;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.PostLoginActivity;
import com.zenrono.loginlibrary.util.BitmapCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutCourseAdapter extends PagerAdapter {

	private Context context;
	private ViewPager viewPager;
	private LibraryBook libraryBook;
	/**
	 * Starts from the constructor argument and is only ever switched to true, by subscribeUser;
	 * the discussion click handler reads its current value at click time.
	 */
	private Boolean isSubscribed;
	private ListView discussionListView;
	private TextView buyBtnFront, buyCompleteCourseBtnFirst;
	/**
	 * Outlives the pages: once filled, rebuilding the discussions page reuses it instead of
	 * fetching again.
	 */
	private List<DiscussQuestionTO> questionList = new ArrayList<DiscussQuestionTO>();

	public AboutCourseAdapter(Context context, ViewPager view,
			LibraryBook libraryBook, boolean isSubscribed,
			TextView buyBtnFront, TextView seeDemoBtnMain,
			TextView buyCompleteCourseBtnFirst) {
		this.context = context;
		this.viewPager = view;
		this.libraryBook = libraryBook;
		this.isSubscribed = isSubscribed;
		this.buyBtnFront = buyBtnFront;
		this.buyCompleteCourseBtnFirst = buyCompleteCourseBtnFirst;

		// Both buttons get the same label and click behaviour, chosen by isSubscribed at
		// construction time.
		setBuyButton(buyBtnFront);
		setBuyButton(buyCompleteCourseBtnFirst);

		// getCount and getPageTitle read only from headersList, so the pager shows exactly these
		// three pages: overview, modules, discussions.
		headersList = new ArrayList<String>();
		headersList.add("OVERVIEW");
		headersList.add("MODULES");
		headersList.add("DISCUSSIONS");

		// The receiver is registered on the given context and holds this adapter and both buy
		// buttons, so it delivers to them while the pager is attached to a window.
		registerCourseSubscribedReceivers();
	}

	/**
	 * Labels a button for an already subscribed user; clicking it goes through subscribeUser,
	 * which opens the course.
	 */
	private void ifUserPaid(final TextView buyBtn) {

		buyBtn.setText("CONTINUE COURSE");
		buyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subscribeUser(buyBtn);
			}
		});
	}

	/**
	 * Labels a button for a user not yet subscribed: a paid course offers a free sample, a free
	 * one offers adding to the library, and both act the same on click.
	 */
	private void ifCourseFree(final TextView buyBtn) {
		if (libraryBook.isCoursePaid()) {
			buyBtn.setText("FREE SAMPLE");
		} else {
			buyBtn.setText("ADD TO LIBRARY");
		}

		buyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UserLoginData userLoginData = LoginTask
						.getBookStoreUserLoginData(context);
				// A user counts as logged in only with login data and a non-empty user name;
				// otherwise the registration popup is shown and nothing is subscribed.
				if (userLoginData != null
						&& userLoginData.getUserName().length() > 0) {
					subscribeUser(buyBtn);
				} else {
					BookStoreUtils.showRegistrationPopup(context);
				}
			}
		});
	}

	private void setBuyButton(final TextView buyBtn) {
		if (isSubscribed) {
			ifUserPaid(buyBtn);
		} else {
			ifCourseFree(buyBtn);
		}
	}

	/**
	 * Page titles in pager order; its size is also the page count.
	 */
	List<String> headersList;

	@Override
	public CharSequence getPageTitle(int position) {
		return headersList.get(position);
	}

	@SuppressWarnings("deprecation")
	private View getFirstView() {

		View view = View.inflate(context, R.layout.course_detail_page, null);

		ImageView coverImage = (ImageView) view.findViewById(R.id.subjectCover);

		View frontView = view.findViewById(R.id.frontView);
		ViewGroup.LayoutParams layoutParams = frontView.getLayoutParams();
		// The header area is half the screen width tall, e.g. 540 px on a screen 1080 px wide.
		layoutParams.height = context.getResources().getDisplayMetrics().widthPixels/2;
		frontView.setLayoutParams(layoutParams);
		
		// The cover is loaded through the shared bitmap cache, resized to the full screen width.
		BitmapCacheManager.getInstance()
		.loadAndResizeBitmap(
				context,
				libraryBook.getWideImage(),
				coverImage,
				context.getResources().getDisplayMetrics().widthPixels,
				376, null);

		String description = libraryBook.getDescription();

		WebView descriptionTxt = (WebView) view.findViewById(R.id.descriptionTxt);
		descriptionTxt.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		descriptionTxt.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		descriptionTxt.setWebChromeClient(new WebChromeClient());
		descriptionTxt.setWebViewClient(new WebViewClient());
		// Consume long clicks so no text selection menu appears
		descriptionTxt.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		try {
			// Software layering is applied only above API 11; any runtime error from the WebView
			// setup or load is swallowed, leaving the description blank.
			if (android.os.Build.VERSION.SDK_INT > 11) {
				descriptionTxt.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			descriptionTxt.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
		} catch (RuntimeException e) {
		}


		TextView usersCount = (TextView) view.findViewById(R.id.usersCount);

		// Without a user count, both the count text and its icon are hidden but still take their
		// space (INVISIBLE, not GONE).
		if (libraryBook.getNumberOfUsers() != null) {
			usersCount.setText(libraryBook.getNumberOfUsers());
		} else {
			View userCountImg = view.findViewById(R.id.userCountImg);
			userCountImg.setVisibility(View.INVISIBLE);
			usersCount.setVisibility(View.INVISIBLE);
		}

		// The icon is resized even when it was hidden above.
		setIconSize(view.findViewById(R.id.userCountImg));

		int rating;
		// The rating is truncated, not rounded, and a missing rating shows full stars: 3.7 gives
		// three red and two grey stars, null gives five red.
		if (libraryBook.getRating() != null) {
			rating = (int) (libraryBook.getRating().floatValue());
		} else {
			rating = 5;
		}
		// Star views are looked up by name: ratingStar0 .. ratingStar4
		for (int i = 0; i < 5; i++) {
			int dimenId = context.getResources().getIdentifier(
					"id/ratingStar" + i, null, context.getPackageName());
			ImageView imageView = (ImageView) view.findViewById(dimenId);
			if (i + 1 <= rating) {
				imageView.setImageResource(R.drawable.course_red_rating_icon);
			} else {
				imageView.setImageResource(R.drawable.course_grey_rating_icon);
			}
		}

		TextView publisherTxt = (TextView) view.findViewById(R.id.publisherTxt);
		// With a null or empty publisher the text view keeps whatever its layout gives it.
		if (libraryBook.getPublisher() != null
				&& libraryBook.getPublisher().length() > 0) {
			publisherTxt.setText("BY: "
					+ libraryBook.getPublisher().toUpperCase());
		}
		return view;
	}

	private void setIconSize(View view) {
		// Requires the context to be an Activity; the scale is read from LoginLibConstants after
		// setScales fills it.
		LoginLibUtils.setScales((Activity) context);
		// Base size 32 is scaled, then capped at 50: a scale of 1.25 gives 40, a scale of 2 gives
		// 64, which is cut to 50.
		int userIconSize = (int) (32 * LoginLibConstants.scaleX);
		if (userIconSize > 50)
			userIconSize = 50;
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = userIconSize;
		layoutParams.height = userIconSize;
		view.setLayoutParams(layoutParams);
	}

	private void registerCourseSubscribedReceivers() {

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("COURSE_SUBSCRIBED");

		// Updates the buy buttons when this course gets subscribed elsewhere
		final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context,
					android.content.Intent intent) {

				// Ignores broadcasts without a groupId extra or with one that is not an integer
				// after trimming, e.g. " 42 " parses to 42 but "abc" is dropped.
				if (intent == null || intent.getExtras() == null) {
					return;
				}
				String groupIdValue = intent.getExtras().getString("groupId");
				if (groupIdValue == null) {
					return;
				}
				int groupId;
				try {
					groupId = Integer.parseInt(groupIdValue.trim());
				} catch (NumberFormatException e) {
					return;
				}

				// Only the two button labels change; their click listeners stay as set up in the
				// constructor.
				if (libraryBook.getGroupId() == groupId) {
					buyBtnFront.setText("CONTINUE COURSE!");
					buyCompleteCourseBtnFirst.setText("CONTINUE COURSE!");
				}

			}
		};
		// Registered at once, whether or not the pager is attached to a window yet.
		context.registerReceiver(broadcastReceiver, intentFilter);
		// A one-element array lets the listener flip the flag; it keeps register and unregister
		// calls paired across repeated attach and detach.
		final boolean[] registered = { true };
		viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (!registered[0]) {
					context.registerReceiver(broadcastReceiver, intentFilter);
					registered[0] = true;
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (registered[0]) {
					context.unregisterReceiver(broadcastReceiver);
					registered[0] = false;
				}
			}
		});

	}

	private void startActivity(LibraryBook libraryBook) {

		// The group id is written twice, the course's value last, before the course activity
		// starts.
		LoginLibUtils.setGroupId(-2, context);
		LoginLibUtils.setGroupId(libraryBook.getGroupId(), context);
		Intent loginActivityIntent = new Intent(context,
				PostLoginActivity.class);

		// Falls back to a fixed title when the course has no name.
		if (libraryBook.getName() != null) {
			loginActivityIntent.putExtra("title", libraryBook.getName());
		} else {
			loginActivityIntent.putExtra("title", "GradeStack");
		}
		context.startActivity(loginActivityIntent);
	}

	private void subscribeUser(TextView seeDemoTxt) {
		// A book already marked subscribed skips the subscribe request and opens the course
		// directly.
		if (libraryBook.isUserSubscribed()) {
			isSubscribed = true;
		}
		if (!isSubscribed) {
			// Offline, nothing is subscribed and no activity opens; only a toast is shown.
			if (!LoginLibUtils.isConnected(context)) {
				LoginLibUtils.showToastInCenter(context,
						"Please connect to network!");
			} else {
				// Both the adapter flag and the book are marked subscribed right after
				// subscribeCourse is called, without checking its outcome here.
				BookStoreUtils.subscribeCourse(context, libraryBook);
				isSubscribed = true;
				libraryBook.setUserSubscribed(true);
				isSubscribed = true;
				if (libraryBook.getGroupId() > 0) {
					JSONObject props = new JSONObject();
					try {
						props.put("groupId", "" + libraryBook.getGroupId());
					} catch (JSONException e1) {
					}
				}
				startActivity(libraryBook);
			}
		} else {
			startActivity(libraryBook);
		}
	}

	private View getSecondView() {
		View view = View.inflate(context, R.layout.course_module_page, null);
		final ViewGroup moduleListLayout = (ViewGroup) view.findViewById(R.id.moduleListLayout);
		final View progressBar = view.findViewById(R.id.loadingModulesProgressBar);
		// The modules and their chapters come from the server each time the page is built.
		CourseModuleParserUtil moduleTask = new CourseModuleParserUtil(context, "" + libraryBook.getGroupId()) {
			@Override
			public void postSuccessful() {
				// On success each module becomes one text item: its name, then each chapter on its
				// own line indented by two spaces, so a module Algebra with chapters Linear and
				// Quadratic shows three lines.
				progressBar.setVisibility(View.GONE);
				for (CourseModuleTO module : courseModules) {
					TextView moduleTxt = (TextView) View.inflate(context, R.layout.course_module_item, null);
					StringBuilder text = new StringBuilder(module.getName());
					for (String chapter : module.getChaptersName()) {
						text.append("\n  ").append(chapter);
					}
					moduleTxt.setText(text.toString());
					moduleListLayout.addView(moduleTxt);
				}
			}

			@Override
			public void postFailure() {
				// On failure the spinner goes away and the module list stays empty.
				progressBar.setVisibility(View.GONE);
			}
		};
		moduleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return view;
	}

	private View getThirdView() {
		View view = View.inflate(context,
				R.layout.about_course_discussion_item, null);
		discussionListView = (ListView) view.findViewById(R.id.discussionList);

		QuestionListAdapter adapter = new QuestionListAdapter(context,
				questionList, true);
		discussionListView.setAdapter(adapter);

		// Any row opens the popup for the user's login and subscription state; the clicked
		// position is not used.
		discussionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				AboutCourseUtils.showPopupBasedOnUserStatus(libraryBook,
						context, isSubscribed);
			}
		});

		View progressBar = view
				.findViewById(R.id.loadingQuestionProgressBar);

		// The spinner animates only when there is nothing cached to show.
		if (questionList.size() == 0) {
			DiscussUtils.setProgressAnimation(progressBar);
		} else {
			progressBar.setVisibility(View.GONE);
		}

		View listFooterView = setListFooterView(discussionListView);

		// These request values serve only a first load; with questions already cached, no request
		// is made and the footer is shown at once.
		String groupId = "" + libraryBook.getGroupId();
		String modifiedTime = "";
		int beforeModified = 0;

		if (questionList.size() == 0) {
			if (LoginLibUtils.isConnected(context)) {
				getQuestionsFromServer(groupId, context, modifiedTime,
						beforeModified, questionList, adapter, true,
						progressBar, null, null, -1, listFooterView);
			} else {
				// An offline first load leaves the list empty and the footer hidden.
				LoginLibUtils
						.showToastInCenter(context,
								"Network not found. Please connect to internet.");
				progressBar.setVisibility(View.GONE);
			}

		} else {
			listFooterView.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private void getQuestionsFromServer(String groupId, Context context,
			String modifiedTime, int beforeModified,
			List<DiscussQuestionTO> questionList, QuestionListAdapter adapter,
			boolean deleteRunnerOn, View progressBar,
			TextView newQuestionCountTextView, ListView questionListView,
			int updatingQuestionUniqueId, View listFooterView) {

		// The connection is checked again here; offline, this method does nothing and shows no
		// message.
		if (LoginLibUtils.isConnected(context)) {
			LocalGetQuestionTask getQuestionTask = new LocalGetQuestionTask(
					groupId, context, modifiedTime, beforeModified,
					questionList, adapter, deleteRunnerOn, progressBar,
					newQuestionCountTextView, questionListView,
					updatingQuestionUniqueId, listFooterView);

			// From Honeycomb on, executeOnExecutor lets the task run in parallel with other
			// AsyncTasks such as the module task; older versions use plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getQuestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				getQuestionTask.execute();
			}
		}
	}

	/**
	 * Sets the listFooterView for the listView
	 */
	private View setListFooterView(ListView listView) {
		View view = View.inflate(context, R.layout.list_footer_view, null);
		// The footer is added after the list's adapter was set and starts hidden, with its spinner
		// off; LocalGetQuestionTask shows it after a successful load.
		listView.addFooterView(view);
		view.setVisibility(View.VISIBLE);

		final View progressBar = view.findViewById(R.id.footerProgressBar);
		DiscussUtils.setProgressAnimation(progressBar);

		final TextView textView = (TextView) view
				.findViewById(R.id.footerTextView);
		textView.setText("To see more discussions, please subscribe.");
		progressBar.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view;
		// Positions 0 and 1 build the overview and modules pages; any other position builds the
		// discussions page.
		if (position == 0) {
			view = getFirstView();
		} else if (position == 1) {
			view = getSecondView();
		} else {
			view = getThirdView();
		}

		container.addView(view);
		// Over-scroll is turned off for the pager each time a page is built.
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		// Removing a page drops its views, but questionList keeps the loaded questions.
		container.removeView((View) obj);
	}

	@Override
	public int getCount() {
		return headersList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so identity is the match.
		return arg0 == arg1;
	}

	/**
	 * A discussion fetch that feeds the question list and its list adapter; the parent task does
	 * the loading and leaves new items in tempList.
	 */
	private class LocalGetQuestionTask extends GetQuestionTask {

		private View progressBar, listFooterView;
		private QuestionListAdapter adapter;

		public LocalGetQuestionTask(String groupId, Context context,
				String modifiedTime, int beforeModified,
				List<DiscussQuestionTO> questionList,
				QuestionListAdapter adapter, boolean deleteRunnerOn,
				View progressBar, TextView newQuestionCountTextView,
				ListView questionListView, int updatingQuestionUniqueId,
				View listFooterView) {

			super(groupId, context, modifiedTime, beforeModified, questionList,
					deleteRunnerOn, questionListView, newQuestionCountTextView);

			this.adapter = adapter;

			this.progressBar = progressBar;
			this.listFooterView = listFooterView;
		}

		@Override
		public void postSuccessful() {

			adapter.setListRefreshing(false, null);

			if (progressBar != null) {
				((Activity) AboutCourseAdapter.this.context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listFooterView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				});
			}
			try {
				// New questions are put at the front of the list; a runtime error here is logged
				// rather than thrown.
				questionList.addAll(0, tempList);
				adapter.notifyDataSetChanged();
			} catch (RuntimeException e) {
				LoginLibUtils.printException(e);
			}
		}

		@Override
		public void postFailed() {

			adapter.setListRefreshing(false, null);

			// On failure the spinner is hidden and a toast is shown, while the footer stays
			// hidden.
			progressBar.setVisibility(View.GONE);
			
				LoginLibUtils
						.showToastInCenter(AboutCourseAdapter.this.context,
								"Unable to get discussions. Pleae try again later.");
		}
	}
}
