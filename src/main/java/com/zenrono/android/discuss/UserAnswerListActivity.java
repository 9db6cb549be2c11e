package com.zenrono.android.discuss;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.discuss.adapter.UserAnswerListAdapter;
import com.zenrono.android.discuss.process.GetUsersAnswersTask;
import com.zenrono.android.discuss.to.DiscussQuestionAnswerTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers a writer gave (extra "writerTO"), each under its question, newest first, paged by
 * creation date through GetUsersAnswersTask. A tap opens the question with all its answers.
 */
public class UserAnswerListActivity extends SherlockActivity {

	private WriterTO writerTO;
	private List<DiscussQuestionAnswerTO> questionAnswerList = new ArrayList<DiscussQuestionAnswerTO>();
	private UserAnswerListAdapter adapter;
	private ListView listView;
	private View footerView;
	private boolean loading, noMoreAnswers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_discuss_list_layout);
		writerTO = (WriterTO) getIntent().getSerializableExtra("writerTO");
		listView = (ListView) findViewById(R.id.userDiscussListView);
		footerView = View.inflate(this, R.layout.list_footer_view, null);
		listView.addFooterView(footerView, null, false);
		adapter = new UserAnswerListAdapter(this, questionAnswerList, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < questionAnswerList.size()) {
					Intent intent = new Intent(UserAnswerListActivity.this, AnswerListActivity.class);
					intent.putExtra("question", questionAnswerList.get(position).getDiscussQuestionTO());
					startActivity(intent);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (questionAnswerList.size() > 0 && !noMoreAnswers && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadAnswers();
				}
			}
		});
		loadAnswers();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(writerTO.getName() + "'s Answers");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadAnswers() {
		if (loading || !LoginLibUtils.isConnected(this)) {
			return;
		}
		loading = true;
		String creationDate = "";
		if (questionAnswerList.size() > 0) {
			creationDate = questionAnswerList.get(questionAnswerList.size() - 1).getDiscussAnswerTO().getTime();
		}
		adapter.setListRefreshing(true, footerView);
		new LocalGetUsersAnswersTask(creationDate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LocalGetUsersAnswersTask extends GetUsersAnswersTask {

		public LocalGetUsersAnswersTask(String creationDate) {
			super(UserAnswerListActivity.this.writerTO.getUserId(), UserAnswerListActivity.this, creationDate, 1,
					UserAnswerListActivity.this.questionAnswerList, true, UserAnswerListActivity.this.listView, null);
		}

		@Override
		public void postSuccessful() {
			loading = false;
			adapter.setListRefreshing(false, null);
			if (tempList == null) {
				postFailed();
				return;
			}
			questionAnswerList.addAll(tempList);
			if (noNewData) {
				noMoreAnswers = true;
			} else {
				footerView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void postFailed() {
			LoginLibUtils.showToastInCenter(UserAnswerListActivity.this, "Unable to get answers. Please try again later.");
		}
	}
}
