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
import com.zenrono.android.discuss.adapter.UserQuestionListAdapter;
import com.zenrono.android.discuss.process.GetUsersQuestionTask;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions a writer asked (extra "writerTO"), newest first, paged by creation date through
 * GetUsersQuestionTask. A tap opens the question's answers.
 */
public class UserQuestionsListActivity extends SherlockActivity {

	private WriterTO writerTO;
	private List<DiscussQuestionTO> questionList = new ArrayList<DiscussQuestionTO>();
	private UserQuestionListAdapter adapter;
	private ListView listView;
	private View footerView;
	private boolean loading, noMoreQuestions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_discuss_list_layout);
		writerTO = (WriterTO) getIntent().getSerializableExtra("writerTO");
		listView = (ListView) findViewById(R.id.userDiscussListView);
		footerView = View.inflate(this, R.layout.list_footer_view, null);
		listView.addFooterView(footerView, null, false);
		adapter = new UserQuestionListAdapter(this, questionList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < questionList.size()) {
					Intent intent = new Intent(UserQuestionsListActivity.this, AnswerListActivity.class);
					intent.putExtra("question", questionList.get(position));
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
				if (questionList.size() > 0 && !noMoreQuestions && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadQuestions();
				}
			}
		});
		loadQuestions();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(writerTO.getName() + "'s Questions");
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

	private void loadQuestions() {
		if (loading || !LoginLibUtils.isConnected(this)) {
			return;
		}
		loading = true;
		String creationDate = "";
		if (questionList.size() > 0) {
			creationDate = questionList.get(questionList.size() - 1).getTime();
		}
		adapter.setListRefreshing(true, footerView);
		new LocalGetUsersQuestionTask(creationDate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LocalGetUsersQuestionTask extends GetUsersQuestionTask {

		public LocalGetUsersQuestionTask(String creationDate) {
			super(UserQuestionsListActivity.this.writerTO.getUserId(), UserQuestionsListActivity.this, creationDate, 1,
					UserQuestionsListActivity.this.questionList, true, UserQuestionsListActivity.this.listView, null);
		}

		@Override
		public void postSuccessful() {
			loading = false;
			adapter.setListRefreshing(false, null);
			if (tempList == null) {
				postFailed();
				return;
			}
			questionList.addAll(tempList);
			if (noNewData) {
				noMoreQuestions = true;
			} else {
				footerView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void postFailed() {
			LoginLibUtils.showToastInCenter(UserQuestionsListActivity.this, "Unable to get questions. Please try again later.");
		}
	}
}
