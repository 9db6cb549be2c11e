/*
 * Resolves a question id from the intent and finishes when there is none. It then wires the answer
 * list, the answer box, the follow label and pull to refresh. LocalGetAnswersTask prepends newer
 * answers or appends older ones into answerList, the same list the NotificationQuestionAdapter
 * shows, using the first or last answer's modified time as the cursor. The loading flag allows one
 * load at a time. On a push-opened screen without a question, the first successful load supplies
 * the question, and only then is the adapter built.
 */
package com.zenrono.android.discuss;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.customwidget.MySwipeRefreshLayout;
import com.zenrono.android.discuss.adapter.NotificationQuestionAdapter;
import com.zenrono.android.discuss.common.UnfollowListener;
import com.zenrono.android.discuss.process.GetAnswersTask;
import com.zenrono.android.discuss.process.PostAnswerTask;
import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.util.DiscussUtil;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One question with its answers (extra "question", or a push's "pushNotificationJson" with its
 * questionId). Answers are paged through GetAnswersTask, newest first, pull to refresh brings the
 * new ones; the box at the bottom answers through PostAnswerTask ("openKeyboard" focuses it). The
 * follow label follows or unfollows the question.
 */
public class AnswerListActivity extends DiscussBaseActivity implements UnfollowListener,
		NotificationQuestionAdapter.AnswerListBtnClicked {

	/**
	 * Null on a push-opened screen until the first load returns. The adapter and follow label need
	 * it, so code touching them either checks it or runs after setQuestion.
	 */
	private DiscussQuestionTO question;
	/**
	 * Shared by reference with GetAnswersTask and the adapter. The newest answer is at index 0 and
	 * the oldest at the end.
	 */
	private List<DiscussAnswerTO> answerList = new ArrayList<DiscussAnswerTO>();
	private NotificationQuestionAdapter adapter;
	private ListView answerListView;
	private View footerView;
	private MySwipeRefreshLayout swipeRefreshLayout;
	private EditText answerEdt;
	private TextView followTxt;
	/**
	 * loading blocks overlapping loads. noMoreAnswers stops scroll-triggered paging once an
	 * older-page load reports no new data.
	 */
	private boolean loading, noMoreAnswers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_list_layout);
		boolean openKeyboard = false;
		String questionId = null;
		if (getIntent().getExtras() != null) {
			question = (DiscussQuestionTO) getIntent().getExtras().getSerializable("question");
			openKeyboard = getIntent().getExtras().getBoolean("openKeyboard", false);
			String pushNotificationJson = getIntent().getExtras().getString("pushNotificationJson");
			// The push JSON is read only when no question object came with the intent.
			if (question == null && pushNotificationJson != null) {
				try {
					questionId = new JSONObject(pushNotificationJson).getString("questionId");
				} catch (JSONException e) {
					LoginLibUtils.printException(e);
				}
			}
		}
		// A question object takes precedence over the push's id.
		if (question != null) {
			questionId = question.getQuestionId() + "";
		}
		// Without an id there is nothing to load, so the screen closes before any view is set up.
		if (questionId == null) {
			finish();
			return;
		}
		answerListView = (ListView) findViewById(R.id.answerListView);
		footerView = View.inflate(this, R.layout.list_footer_view, null);
		// The footer is not selectable. It is handed to the adapter while an older page loads.
		answerListView.addFooterView(footerView, null, false);
		swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.answerSwipeRefreshLayout);
		DiscussUtil.setColorScheme(swipeRefreshLayout);
		answerEdt = (EditText) findViewById(R.id.answerEdt);
		followTxt = (TextView) findViewById(R.id.followTxt);
		// A final copy, so the listeners below can capture it.
		final String id = questionId;
		findViewById(R.id.postAnswerBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postAnswer(id);
			}
		});
		followTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a push-opened screen the question is still null before the first load, and
				// the tap does nothing.
				if (question != null) {
					new DiscussUtil().onUnfollowPressed(AnswerListActivity.this,
							LoginTask.getBookStoreUserLoginData(AnswerListActivity.this).getUserId(), id,
							question.isUserFollowing());
				}
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 0 asks for answers newer than the first one shown.
				loadAnswers(id, 0);
			}
		});
		answerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row, footer included, is visible. The size check keeps
				// scrolling from requesting a page before the first load has filled the list.
				if (answerList.size() > 0 && !noMoreAnswers && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadAnswers(id, 1);
				}
			}
		});
		if (question != null) {
			setQuestion();
		}
		if (openKeyboard) {
			answerEdt.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		// The first load uses 1 on an empty list, which fetches the newest page.
		loadAnswers(id, 1);

		setUpActionBar("Answers");
	}

	private void setQuestion() {
		// this is passed both as the context and as the AnswerListBtnClicked listener.
		adapter = new NotificationQuestionAdapter(this, answerList, question, null, this);
		answerListView.setAdapter(adapter);
		setUnFollowText(question.isUserFollowing());
	}

	@Override
	public void setUnFollowText(boolean following) {
		if (question != null) {
			// Keeps the question's flag in step with the label, so the next tap passes the current
			// state to onUnfollowPressed.
			question.setUserFollowing(following);
		}
		followTxt.setText(following ? "Unfollow" : "Follow");
	}

	@Override
	public void postAnswerListBtnClicked() {
		answerEdt.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT requests the keyboard without forcing it.
		imm.showSoftInput(answerEdt, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Answers are shown newest first. beforeModified 1 loads the page older than the last one shown
	 * (the newest page when none are), 0 those posted since the first one.
	 */
	private void loadAnswers(String questionId, int beforeModified) {
		// A call made while a load is in flight is dropped, not queued.
		if (loading) {
			return;
		}
		if (!LoginLibUtils.isConnected(this)) {
			// Stops a pull-to-refresh spinner, because no task will run to stop it.
			swipeRefreshLayout.setRefreshing(false);
			LoginLibUtils.showToastInCenter(this, "Network not found. Please connect to internet.");
			return;
		}
		loading = true;
		String modifiedTime = null;
		if (answerList.size() > 0) {
			// The cursor is the first (newest) answer's time for 0 and the last (oldest) answer's
			// time for 1; with an empty list it stays null. For answers at t5, t4, t3, a refresh
			// sends t5 and the next older page sends t3.
			modifiedTime = answerList.get(beforeModified == 0 ? 0 : answerList.size() - 1).getModifiedtime();
		}
		// adapter is null until the question is known, so a push-opened first load shows no footer
		// progress.
		if (beforeModified == 1 && adapter != null) {
			adapter.setListRefreshing(true, footerView);
		}
		new LocalGetAnswersTask(questionId, modifiedTime, beforeModified).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LocalGetAnswersTask extends GetAnswersTask {

		public LocalGetAnswersTask(String questionId, String modifiedTime, int beforeModified) {
			// The task receives answerList and the list view. The overrides below read its results
			// from tempList, discussQuestionTO and noNewData.
			super(questionId, AnswerListActivity.this, modifiedTime, beforeModified, AnswerListActivity.this.answerList, true,
					AnswerListActivity.this.answerListView,
					null, false);
		}

		@Override
		public void postSuccessful() {
			loading = false;
			swipeRefreshLayout.setRefreshing(false);
			// A missing list or missing question is treated as a failure.
			if (tempList == null || discussQuestionTO == null) {
				postFailed();
				return;
			}
			// On a push-opened screen the first result supplies the question and builds the
			// adapter. Later results only copy counts, votes and follow state onto the existing
			// object.
			if (question == null) {
				question = discussQuestionTO;
				setQuestion();
			} else {
				question.setAnswerCount(discussQuestionTO.getAnswerCount());
				question.setUpVoteCount(discussQuestionTO.getUpVoteCount());
				question.setDownVoteCount(discussQuestionTO.getDownVoteCount());
				question.setUpVoted(discussQuestionTO.isUpVoted());
				question.setDownVoted(discussQuestionTO.isDownVoted());
				setUnFollowText(discussQuestionTO.isUserFollowing());
			}
			if (beforeModified == 0) {
				// Newer answers go in front, keeping newest first. Older pages go at the end.
				answerList.addAll(0, tempList);
			} else {
				answerList.addAll(tempList);
			}
			if (beforeModified == 1) {
				adapter.setListRefreshing(false, null);
				// noNewData ends paging. Otherwise the footer is hidden after the page arrives.
				if (noNewData) {
					noMoreAnswers = true;
				} else {
					footerView.setVisibility(View.GONE);
				}
			}
			// adapter is set on every path that reaches this line, either earlier by setQuestion
			// or just above.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void postFailed() {
			// Only older-page loads turned footer progress on, so only they turn it off.
			if (beforeModified == 1 && adapter != null) {
				adapter.setListRefreshing(false, null);
			}
			LoginLibUtils.showToastInCenter(AnswerListActivity.this, "Unable to get answers. Please try again later.");
		}
	}

	private void postAnswer(String questionId) {
		String answerText = answerEdt.getText().toString().trim();
		if (answerText.length() == 0) {
			LoginLibUtils.showToastInCenter(this, "Please write your answer.");
			return;
		}
		if (!LoginLibUtils.isConnected(this)) {
			LoginLibUtils.showToastInCenter(this, "Network not found. Please connect to internet.");
			return;
		}
		new LocalPostAnswerTask(questionId, answerText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LocalPostAnswerTask extends PostAnswerTask {

		public LocalPostAnswerTask(String questionId, String answerText) {
			super(questionId, answerText, AnswerListActivity.this);
		}

		@Override
		public void postSuccessful() {
			answerEdt.setText("");
			// Skips the add when the list already holds this answer, for example after a refresh
			// brought it in.
			if (!answerList.contains(discussAnserTO)) {
				answerList.add(0, discussAnserTO);
			}
			if (question != null) {
				// Posting counts one more answer and sets both the label and the question's flag
				// to following.
				question.setAnswerCount(question.getAnswerCount() + 1);
				setUnFollowText(true);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void postFailed() {
		}
	}
}
