/*
 * Shows a summary screen after a flash-card session. It reads the project, topic, selection code
 * and name from the launching intent and queries three counts from the question database once. It
 * then fills two "done/total" labels from those counts. Two buttons relaunch FlipCardActivity with
 * the same extras, one limited to favourites and one over all questions, and then close this
 * screen. Without a projectId extra the screen closes without reading the database.
 */
package com.zenrono.flashlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.flashlib.R;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.loginlibrary.common.LoginLibUtils;

public class ResultActivity extends SherlockActivity {

	private int completedQuestionCount;
	private int reviewQuestionCount;
	private int totalQuestionCount;
	int topicId;
	int projectId;
	int code;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flipcard_result_layout);

		// -1 is the sentinel that the check below relies on; topicId has no explicit default, so a
		// missing topic reads as 0.
		projectId = getIntent().getExtras().getInt("projectId", -1);
		topicId = getIntent().getExtras().getInt("topicId");
		code=getIntent().getExtras().getInt("selection");
		name=getIntent().getExtras().getString("name");
		if (projectId == -1) {
			this.finish();
		} else {
			// The database stays open only while the three counts are read; the counts are kept in
			// fields for the labels and the review button.
			QuestionManager questionManager = new QuestionManager(this);
			questionManager.openQuestionDB();
			totalQuestionCount = questionManager.getQuestionsCountByProject(
					projectId, topicId);
			reviewQuestionCount = questionManager
					.getFavQuestionsCountByProject(projectId, topicId);
			completedQuestionCount = questionManager
					.getSeenQuestionsCountByProject(projectId, topicId);
			questionManager.closeQuestionDB();

			// The counts must be loaded before this, because the review listener and both labels
			// read the fields.
			setReviewBtn();
			setContinueBtn();
			setCompletedTxtLayout();
			setReviewTxtLayout();
			LoginLibUtils.trackPageView(ResultActivity.this,"Flash Card Result");
		}
	}

	private void setCompletedTxtLayout() {
		TextView completedQuestionTxt = (TextView) findViewById(R.id.completedQuestionTxt);
		// For example, 7 seen questions out of 20 shows "7/20".
		completedQuestionTxt.setText(completedQuestionCount + "/"
				+ totalQuestionCount);
	}

	private void setReviewTxtLayout() {
		TextView reviewQuestionTxt = (TextView) findViewById(R.id.reviewQuestionTxt);
		reviewQuestionTxt.setText(reviewQuestionCount + "/"
				+ totalQuestionCount);
	}

	private void setReviewBtn() {
		View reviewBtn = findViewById(R.id.reviewBtn);
		reviewBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the favourite count taken in onCreate, so an empty review set shows a toast
				// instead of an empty session.
				if (reviewQuestionCount == 0) {
					LoginLibUtils.showToastInCenter(ResultActivity.this,
							"No questions marked for revision.");
				} else {
					startFlipCardActivity(true);
				}
			}
		});
	}

	/**
	 * Forwards every extra this screen received, so the next session keeps the same project, topic
	 * and selection; "try" chooses which question set is used.
	 */
	private void startFlipCardActivity(boolean forReview) {
		Intent intent = new Intent(ResultActivity.this, FlipCardActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("topicId", topicId);
		intent.putExtra("selection", code);
		intent.putExtra("name", name);

		if (forReview) {
			intent.putExtra("try", "favourites");
		} else {
			intent.putExtra("try", "all");
		}
		ResultActivity.this.startActivity(intent);
		// Closing here keeps this result screen off the back stack behind the new session.
		finish();
	}

	private void setContinueBtn() {
		View continueBtn = findViewById(R.id.continueBtn);
		continueBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startFlipCardActivity(false);
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			// The Up button acts like Back; the shared return below still runs for every item.
			super.onBackPressed();
			break;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			// The title comes from the "name" extra read in onCreate.
			LoginLibUtils.setActionBarTitle(name, actionBar, this);
		}
		return super.onCreateOptionsMenu(menu);

	}

}
