/*
 * Supplies the answer-specific parts of the writer list. It provides the adapter, the question a
 * tap opens, the answer's time as the paging cursor, and a GetUsersAnswersTask whose outcome is
 * passed back to the base class's postSuccessful or postFailed.
 */
package com.zenrono.android.discuss;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;

import com.zenrono.android.discuss.adapter.UserAnswerListAdapter;
import com.zenrono.android.discuss.process.GetUsersAnswersTask;
import com.zenrono.android.discuss.to.DiscussQuestionAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;

/**
 * The answers a writer gave (extra "writerTO"), each under its question, newest first, paged by
 * creation date through GetUsersAnswersTask. A tap opens the question with all its answers.
 */
public class UserAnswerListActivity extends UserDiscussListActivity<DiscussQuestionAnswerTO> {

	private UserAnswerListAdapter adapter;

	public UserAnswerListActivity() {
		super("Answers");
	}

	@Override
	protected BaseAdapter createAdapter() {
		// Keeps its own typed reference to the adapter because setListRefreshing needs the
		// UserAnswerListAdapter type; the base onCreate calls this before any load.
		return adapter = new UserAnswerListAdapter(this, list, null);
	}

	@Override
	protected void setListRefreshing(boolean listRefreshing, View footerView) {
		adapter.setListRefreshing(listRefreshing, footerView);
	}

	@Override
	protected DiscussQuestionTO getQuestion(DiscussQuestionAnswerTO item) {
		return item.getDiscussQuestionTO();
	}

	@Override
	protected String getTime(DiscussQuestionAnswerTO item) {
		// The cursor is the answer's time, not its question's, so the next page continues after
		// the oldest answer already listed.
		return item.getDiscussAnswerTO().getTime();
	}

	@Override
	protected void load(String creationDate) {
		// Runs on the thread pool, so it goes beside other AsyncTasks instead of waiting behind
		// them on the default serial executor; the anonymous subclass only forwards the task's
		// tempList and noNewData.
		new GetUsersAnswersTask(writerTO.getUserId(), this, creationDate, 1, list, true, listView, null) {
			@Override
			public void postSuccessful() {
				UserAnswerListActivity.this.postSuccessful(tempList, noNewData);
			}

			@Override
			public void postFailed() {
				UserAnswerListActivity.this.postFailed();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
