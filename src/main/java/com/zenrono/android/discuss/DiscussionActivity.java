/*
 * Builds one QuestionPage per header plus the Featured and Unanswered pages, in that order, and
 * shows them in a ViewPager. The pager's adapter wires each page's views when the page is
 * instantiated. Each page keeps its own question list, adapter, views and flags. loadQuestions
 * pages it through LocalGetQuestionTask, using the first or last question's modified time as the
 * cursor. Asking goes through questionToPost, shared with AskQuestionActivity, and a posted
 * question is put at the top of every page of its group.
 */
package com.zenrono.android.discuss;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.customwidget.MySwipeRefreshLayout;
import com.zenrono.android.discuss.adapter.MonthyLeaderboardAdapter;
import com.zenrono.android.discuss.adapter.QuestionListAdapter;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.popup.DiscussLimitExceedPopup;
import com.zenrono.android.discuss.popup.FBSharePopup;
import com.zenrono.android.discuss.process.GetQuestionTask;
import com.zenrono.android.discuss.process.PostQuestionTask;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discuss.util.DiscussUtil;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The discussions of a course (extras "index" and "listOfHeaders" from the course home): one page
 * of questions per header, then the featured and unanswered questions of the course, each paged
 * through GetQuestionTask (pull to refresh for newer, scroll to the end for older). The box at the
 * bottom asks a question in the shown page's group, within the hourly question limit. The weekly
 * and monthly leaderboards sit in the side drawer.
 */
public class DiscussionActivity extends DiscussBaseActivity {

	/**
	 * Questions one user may ask per group within one hour of the day.
	 */
	public static final int QUESTION_LIMIT = 3;

	/**
	 * Also handed to DiscussLimitExceedPopup. Its order fixes the order of the first pages.
	 */
	private ArrayList<TransferDiscussTO> listOfHeaders;
	/**
	 * Header pages come first, then Featured and Unanswered. The ViewPager position indexes this
	 * list.
	 */
	private List<QuestionPage> pages = new ArrayList<QuestionPage>();
	private ViewPager questionViewPager;
	private EditText questionEdt;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_layout);
		int index = 0;
		if (getIntent().getExtras() != null) {
			listOfHeaders = (ArrayList<TransferDiscussTO>) getIntent().getExtras().getSerializable("listOfHeaders");
			index = getIntent().getExtras().getInt("index", 0);
		}
		// With no extras, only the Featured and Unanswered pages exist.
		if (listOfHeaders == null) {
			listOfHeaders = new ArrayList<TransferDiscussTO>();
		}
		for (TransferDiscussTO header : listOfHeaders) {
			pages.add(new QuestionPage(header.getName(), header.getGroupId()));
		}
		pages.add(new QuestionPage("Featured", GetQuestionTask.FEATURED));
		pages.add(new QuestionPage("Unanswered", GetQuestionTask.UNANSWERED));

		questionViewPager = (ViewPager) findViewById(R.id.questionViewPager);
		questionViewPager.setAdapter(new QuestionPagerAdapter());
		// An out-of-range index leaves the pager on page 0.
		if (index >= 0 && index < pages.size()) {
			questionViewPager.setCurrentItem(index);
		}

		ViewPager leaderboardViewPager = (ViewPager) findViewById(R.id.leaderboardViewPager);
		leaderboardViewPager.setAdapter(new MonthyLeaderboardAdapter(this, leaderboardViewPager));

		questionEdt = (EditText) findViewById(R.id.questionEdt);
		findViewById(R.id.postQuestionBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askQuestion();
			}
		});

		setUpActionBar("Discussions");
	}

	/**
	 * The group a question is asked in: the shown page's, or the course's own on the featured and
	 * unanswered pages.
	 */
	private String getAskGroupId() {
		String groupId = pages.get(questionViewPager.getCurrentItem()).groupId;
		// FEATURED and UNANSWERED are page markers stored in the groupId field, so they are
		// swapped for the user's own group.
		if (GetQuestionTask.FEATURED.equals(groupId) || GetQuestionTask.UNANSWERED.equals(groupId)) {
			groupId = LoginLibUtils.getGroupId(this) + "";
		}
		return groupId;
	}

	private void askQuestion() {
		String groupId = getAskGroupId();
		String questionText = questionToPost(this, questionEdt, groupId, listOfHeaders);
		if (questionText != null) {
			new LocalPostQuestionTask(groupId, questionText, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * The question typed in questionEdt when it may be posted in the group now; null, after telling
	 * the user why (nothing written, the hourly limit reached, no network), when not.
	 */
	static String questionToPost(Context context, EditText questionEdt, String groupId,
			List<TransferDiscussTO> headers) {
		String questionText = questionEdt.getText().toString().trim();
		if (questionText.length() == 0) {
			LoginLibUtils.showToastInCenter(context, "Please write your question.");
			return null;
		}
		// Checked before the network, so an over-limit user sees the popup even offline. With
		// QUESTION_LIMIT 3, a count of 3 already blocks a fourth question.
		if (DiscussUtils.getQuestionAskedCount(context, groupId) >= QUESTION_LIMIT) {
			new DiscussLimitExceedPopup(context, headers).show();
			return null;
		}
		if (!LoginLibUtils.isConnected(context)) {
			LoginLibUtils.showToastInCenter(context, "Network not found. Please connect to internet.");
			return null;
		}
		return questionText;
	}

	private class LocalPostQuestionTask extends PostQuestionTask {

		public LocalPostQuestionTask(String id, String questionText, Context ctx) {
			super(id, questionText, ctx);
		}

		@Override
		public void postSuccessful() {
			DiscussUtils.setQuestionAskedCount(context, groupId);
			questionEdt.setText("");
			for (QuestionPage page : pages) {
				// Only pages of the same group get the question. A question asked from Featured or
				// Unanswered uses the course's group, so it appears on that group's page if one
				// exists.
				if (page.groupId.equals(groupId)) {
					page.questionList.add(0, discussQuestionTO);
					// A page that was never instantiated has no adapter yet. Its list still gets
					// the question and shows it when the page is built.
					if (page.adapter != null) {
						page.adapter.notifyDataSetChanged();
					}
				}
			}
			if (FBSharePopup.isUserRegisteredForNotification(context)) {
				new FBSharePopup(context, "Check this question.", questionText).show();
			}
		}

		@Override
		public void postFailed() {
		}
	}

	/**
	 * One page: a group's questions, oldest loaded last.
	 */
	private class QuestionPage {
		/**
		 * instantiateItem sets the views and adapter and replaces them whenever the pager rebuilds
		 * the page. questionList survives, so a rebuilt page shows what was already loaded without
		 * fetching again.
		 */
		String name;
		String groupId;
		List<DiscussQuestionTO> questionList = new ArrayList<DiscussQuestionTO>();
		QuestionListAdapter adapter;
		ListView listView;
		View footerView;
		TextView newQuestionCountTxt;
		MySwipeRefreshLayout swipeRefreshLayout;
		/**
		 * loading blocks overlapping loads on this page. noMoreQuestions ends its scroll paging.
		 */
		boolean loading, noMoreQuestions;

		QuestionPage(String name, String groupId) {
			this.name = name;
			this.groupId = groupId;
		}
	}

	/**
	 * beforeModified 1 loads the page after the last question (the first page when the list is
	 * empty), 0 the questions modified since the first one.
	 */
	private void loadQuestions(QuestionPage page, int beforeModified) {
		// Drops the call while this page has a load in flight.
		if (page.loading) {
			return;
		}
		if (!LoginLibUtils.isConnected(this)) {
			// Offline, the spinner stops and no message is shown.
			page.swipeRefreshLayout.setRefreshing(false);
			return;
		}
		page.loading = true;
		String modifiedTime = "";
		TextView newQuestionCountTxt = null;
		// A refresh (0) uses the newest question's time and passes the count label so new arrivals
		// can be announced; paging (1) uses the oldest question's time. For questions at q9, q8,
		// q7, a refresh sends q9 and the next page sends q7.
		if (page.questionList.size() > 0) {
			if (beforeModified == 0) {
				modifiedTime = page.questionList.get(0).getModifiedtime();
				newQuestionCountTxt = page.newQuestionCountTxt;
			} else {
				modifiedTime = page.questionList.get(page.questionList.size() - 1).getModifiedtime();
			}
		}
		if (beforeModified == 1) {
			// page.adapter is set, because every caller is a listener or a step that
			// instantiateItem sets up after creating the adapter.
			page.adapter.setListRefreshing(true, page.footerView);
		}
		new LocalGetQuestionTask(page, modifiedTime, beforeModified, newQuestionCountTxt)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LocalGetQuestionTask extends GetQuestionTask {
		private QuestionPage page;

		public LocalGetQuestionTask(QuestionPage page, String modifiedTime, int beforeModified,
				TextView newQuestionCountTextView) {
			// The task gets the page's own list and list view, and returns its results in tempList
			// and noNewData.
			super(page.groupId, DiscussionActivity.this, modifiedTime, beforeModified, page.questionList, true,
					page.listView, newQuestionCountTextView);
			this.page = page;
		}

		@Override
		public void postSuccessful() {
			page.loading = false;
			page.swipeRefreshLayout.setRefreshing(false);
			// A null list is treated as a failure; page.loading was already cleared above.
			if (tempList == null) {
				postFailed();
				return;
			}
			if (beforeModified == 0) {
				// Newer questions go in front, and the label counts them, so 4 fetched shows "4
				// new questions".
				page.questionList.addAll(0, tempList);
				if (newQuestionCountTextView != null && tempList.size() > 0) {
					newQuestionCountTextView.setText(tempList.size() + " new questions");
					newQuestionCountTextView.setVisibility(View.VISIBLE);
				}
			} else {
				page.questionList.addAll(tempList);
				page.adapter.setListRefreshing(false, null);
				// An older-page load with no new data ends scroll paging for this page. Otherwise
				// the footer is hidden.
				if (noNewData) {
					page.noMoreQuestions = true;
				} else {
					page.footerView.setVisibility(View.GONE);
				}
			}
			page.adapter.notifyDataSetChanged();
		}

		@Override
		public void postFailed() {
			// Only an older-page load turned footer progress on.
			if (beforeModified == 1) {
				page.adapter.setListRefreshing(false, null);
			}
			LoginLibUtils.showToastInCenter(DiscussionActivity.this, "Unable to get discussions. Please try again later.");
		}
	}

	private class QuestionPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pages.get(position).name;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object for each page is the root view that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final QuestionPage page = pages.get(position);
			// A fresh view is inflated each time, and the page's view fields are overwritten to
			// point at it.
			View view = View.inflate(DiscussionActivity.this, R.layout.discussion_page, null);
			page.swipeRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.questionSwipeRefreshLayout);
			DiscussUtil.setColorScheme(page.swipeRefreshLayout);
			page.newQuestionCountTxt = (TextView) view.findViewById(R.id.newQuestionCountTxt);
			page.listView = (ListView) view.findViewById(R.id.questionListView);
			page.footerView = View.inflate(DiscussionActivity.this, R.layout.list_footer_view, null);
			page.listView.addFooterView(page.footerView, null, false);
			page.adapter = new QuestionListAdapter(DiscussionActivity.this, page.questionList);
			page.listView.setAdapter(page.adapter);
			page.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Positions at or past the list size belong to the footer, which opens
					// nothing.
					if (position < page.questionList.size()) {
						Intent intent = new Intent(DiscussionActivity.this, AnswerListActivity.class);
						intent.putExtra("question", page.questionList.get(position));
						startActivity(intent);
					}
				}
			});
			page.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView v, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Fires when the last row, footer included, is in view and the page may still
					// have older questions.
					if (page.questionList.size() > 0 && !page.noMoreQuestions
							&& firstVisibleItem + visibleItemCount >= totalItemCount) {
						loadQuestions(page, 1);
					}
				}
			});
			page.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Hides the new-questions label before a refresh that may show it again.
					page.newQuestionCountTxt.setVisibility(View.GONE);
					// An empty page loads its first page instead, because a refresh needs a first
					// question's time.
					loadQuestions(page, page.questionList.size() > 0 ? 0 : 1);
				}
			});
			// Only an empty page loads on creation. A page rebuilt with questions keeps its list.
			if (page.questionList.size() == 0) {
				loadQuestions(page, 1);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the QuestionPage keeps its list and flags.
			container.removeView((View) object);
		}
	}
}
