/*
 * Builds a header list from the push JSON and shows the names in a spinner in the same order. When
 * parsing yields nothing, it falls back to one "Discussions" header for the user's own group.
 * Posting uses the spinner position to pick the header's group, checks the text, limit and network
 * through DiscussionActivity.questionToPost, and then runs LocalPostQuestionTask. On success the
 * asked count is raised, and DiscussionActivity opens on the same index with the same headers
 * before this screen closes.
 */
package com.zenrono.android.discuss;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.process.PostQuestionTask;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened by the ask-question reminder (AskQuestionNotificationAlarm) with the discussion headers
 * in "pushNotificationJson" ({"headers":[{"name","groupId"}]}): pick a header, write the question
 * and post it, within the same hourly limit as the discussion screen. A posted question opens its
 * discussion.
 */
public class AskQuestionActivity extends SherlockActivity {

	/**
	 * Spinner positions index this list directly, so its order must match the names given to the
	 * adapter.
	 */
	private ArrayList<TransferDiscussTO> listOfHeaders = new ArrayList<TransferDiscussTO>();
	private Spinner headerSpinner;
	private EditText questionEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_question_layout);
		if (getIntent().getExtras() != null) {
			parseHeaders(getIntent().getExtras().getString("pushNotificationJson"));
		}
		// Covers a missing extra, empty JSON and a parse failure alike, so the spinner always has
		// an entry for askQuestion to index.
		if (listOfHeaders.size() == 0) {
			TransferDiscussTO header = new TransferDiscussTO();
			header.setName("Discussions");
			header.setGroupId(LoginLibUtils.getGroupId(this) + "");
			listOfHeaders.add(header);
		}
		List<String> names = new ArrayList<String>();
		for (TransferDiscussTO header : listOfHeaders) {
			names.add(header.getName());
		}
		headerSpinner = (Spinner) findViewById(R.id.headerSpinner);
		headerSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		questionEdt = (EditText) findViewById(R.id.questionEdt);
		findViewById(R.id.postQuestionBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askQuestion();
			}
		});

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle("Ask Question");
		}
	}

	private void parseHeaders(String json) {
		if (json == null || json.length() == 0) {
			return;
		}
		try {
			JSONArray headers = new JSONObject(json).getJSONArray("headers");
			// A header lacking name or groupId throws and stops the loop. Headers read before it
			// are kept.
			for (int i = 0; i < headers.length(); i++) {
				TransferDiscussTO header = new TransferDiscussTO();
				header.setName(headers.getJSONObject(i).getString("name"));
				header.setGroupId(headers.getJSONObject(i).getString("groupId"));
				listOfHeaders.add(header);
			}
		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}

	private void askQuestion() {
		// The selected position maps straight onto listOfHeaders because the names list was built
		// from it in order.
		String groupId = listOfHeaders.get(headerSpinner.getSelectedItemPosition()).getGroupId();
		// A null result means the user was already told why, and nothing is posted.
		String questionText = DiscussionActivity.questionToPost(this, questionEdt, groupId, listOfHeaders);
		if (questionText != null) {
			new LocalPostQuestionTask(groupId, questionText, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class LocalPostQuestionTask extends PostQuestionTask {

		public LocalPostQuestionTask(String id, String questionText, Context ctx) {
			super(id, questionText, ctx);
		}

		@Override
		public void postSuccessful() {
			// Counts this question toward its group's hourly limit.
			DiscussUtils.setQuestionAskedCount(context, groupId);
			Intent intent = new Intent(context, DiscussionActivity.class);
			// DiscussionActivity adds its header pages in this list's order before Featured and
			// Unanswered, so the spinner position is also the page index there.
			intent.putExtra("index", headerSpinner.getSelectedItemPosition());
			intent.putExtra("listOfHeaders", listOfHeaders);
			startActivity(intent);
			// Closing here means Back does not return to the sent form.
			finish();
		}

		@Override
		public void postFailed() {
		}
	}
}
