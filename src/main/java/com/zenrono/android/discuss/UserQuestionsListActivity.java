/*
 * The question version of the writer list. It provides the adapter, the question itself as what a
 * tap opens, its time as the paging cursor, and a GetUsersQuestionTask whose result goes to the
 * base class's postSuccessful or postFailed.
 */
package com.zenrono.android.discuss;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;

import com.zenrono.android.discuss.adapter.UserQuestionListAdapter;
import com.zenrono.android.discuss.process.GetUsersQuestionTask;
import com.zenrono.android.discuss.to.DiscussQuestionTO;

/**
 * The questions a writer asked (extra "writerTO"), newest first, paged by creation date through
 * GetUsersQuestionTask. A tap opens the question's answers.
 */
public class UserQuestionsListActivity extends UserDiscussListActivity<DiscussQuestionTO> {

	private UserQuestionListAdapter adapter;

	public UserQuestionsListActivity() {
		super("Questions");
	}

	@Override
	protected BaseAdapter createAdapter() {
		// Also stored here because setListRefreshing needs the UserQuestionListAdapter type; the
		// base onCreate calls this before any load.
		return adapter = new UserQuestionListAdapter(this, list);
	}

	@Override
	protected void setListRefreshing(boolean listRefreshing, View footerView) {
		adapter.setListRefreshing(listRefreshing, footerView);
	}

	@Override
	protected DiscussQuestionTO getQuestion(DiscussQuestionTO item) {
		return item;
	}

	@Override
	protected String getTime(DiscussQuestionTO item) {
		return item.getTime();
	}

	@Override
	protected void load(String creationDate) {
		// writerTO was read from the intent in the base onCreate, which always runs before load.
		new GetUsersQuestionTask(writerTO.getUserId(), this, creationDate, 1, list, true, listView, null) {
			@Override
			public void postSuccessful() {
				UserQuestionsListActivity.this.postSuccessful(tempList, noNewData);
			}

			@Override
			public void postFailed() {
				UserQuestionsListActivity.this.postFailed();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
