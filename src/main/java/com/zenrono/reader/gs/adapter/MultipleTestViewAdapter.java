/*
 * Builds rows for a book's lessons inside a dialog, each showing either the last test score or
 * flash-card progress, and routes a tap to flash cards, a result screen or a test screen. The
 * constructor opens the question database and merges two per-topic cursors, seen counts first and
 * totals second, into completions, so binding a row needs no query. On a tap, flash-card lessons
 * query the seen count again to pick FlipCardActivity or ResultActivity. Other lessons go through
 * LocalMapViewItemOnClickListener, which fills in the intent passed by the caller and starts it,
 * so that intent keeps its extras across taps.
 */
package com.zenrono.reader.gs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.commonlibrary.objects.TestScoreTO;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.activity.ResultActivity;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.htmllibrary.TestInstructionActivity;
import com.zenrono.htmllibrary.TestResultActivity;
import com.zenrono.htmllibrary.TestStarterKitActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class MultipleTestViewAdapter extends BaseAdapter {

	private GSBookContent bookContent;
	private Context context;
	private Intent intent;
	private Dialog dialog;
	private StoreBook storeBook;
	/**
	 * Keyed by topic id as a string; filled once in the constructor and only read while binding.
	 */
	private HashMap<String, QuestionCompletion> completions = new HashMap<String, QuestionCompletion>();
	/**
	 * Holds the "seen/total" text for each flash-card topic, written every time such a row is
	 * bound.
	 */
	private HashMap<String, String> flashCardScoreTxt = new HashMap<String, String>();

	private LoginLibUtils.UserSelection selection;
	private HashMap<Integer, View> hashViews;
	private QuestionManager questionManager;

	public MultipleTestViewAdapter(Context mContext,
			GSBookContent bookContent, LoginLibUtils.UserSelection selection, StoreBook storeBook,
			ArrayList<StoreBook> storeBooks, Intent intent, Dialog dialog) {
		this.selection = selection;
		this.context = mContext;
		this.bookContent = bookContent;
		this.storeBook = storeBook;
		this.intent = intent;
		this.dialog = dialog;
		hashViews = new HashMap<Integer, View>();
		questionManager = new QuestionManager(context);
		questionManager.openQuestionDB();

		// In the first pass, column 0 is the topic id and column 1 the seen count, giving one
		// entry per returned row.
		Cursor cursor = questionManager
				.getSeenQuestionsCountByProject(Integer.parseInt(storeBook
						.getProjectID()));
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					QuestionCompletion completion = new QuestionCompletion();
					completion.setTopicId(cursor.getInt(0));
					completion.setSeenQuestionCount(cursor.getInt(1));
					completions.put(completion.getTopicId() + "", completion);
				}
			} finally {
				// Closing in finally releases the cursor even if a read throws.
				cursor.close();
			}
		}

		// The second pass adds totals, creating entries for topics with questions but none seen.
		// With seen rows (5, 3) and total rows (5, 10) and (6, 8), topic 5 ends at 3/10 and topic
		// 6 at 0/8.
		cursor = questionManager.getQuestionsCountByProject(Integer
				.parseInt(storeBook.getProjectID()));

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					int topicId = cursor.getInt(0);
					QuestionCompletion completion = null;
					if (completions.containsKey(topicId + "")) {
						completion = completions.get(topicId + "");
					} else {
						completion = new QuestionCompletion();
						completion.setTopicId(topicId);
						completions.put(topicId + "", completion);
					}

					completion.setTotalQuestionCount(cursor.getInt(1));
				}
			} finally {
				cursor.close();
			}
		}

	}

	@Override
	public int getCount() {
		return bookContent.getLessonList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void setLastScoreTxt(View view, StoreBook storeBook,
			String lessonId) {

		// Only books with multiple tests touch the score view here; for other books it keeps its
		// layout default.
		if (storeBook.isContainMultipleTest()) {
			TextView lastScoreTxt = (TextView) view
					.findViewById(R.id.lastScoreTxt);
			TestScoreTO scoreTO = new TestScoreTO();
			scoreTO.setTopicId(lessonId);
			scoreTO.setBookId((storeBook.getBookID()));
			scoreTO = LoginLibUtils.getLastTestScore(context, scoreTO);

			// a score of -10000 or below means no previous attempt
			if (scoreTO.getUserScore() > -10000) {
				lastScoreTxt.setVisibility(View.VISIBLE);
				// The int casts drop any fraction, so a score of 7.5 out of 10 shows as 7/10.
				lastScoreTxt.setText((int) scoreTO.getUserScore() + "/"
						+ (int) scoreTO.getTotalScore());
			} else {
				lastScoreTxt.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void setFlashCardScoreTxt(View view, StoreBook storeBook,
			String topicId) {

		TextView lastScoreTxt = (TextView) view
				.findViewById(R.id.lastScoreTxt);
		int completedQuestionCount = 0;
		int totalQuestionCount = 0;
		// A topic missing from the map falls back to 0/0.
		if (completions.containsKey(topicId + "")) {
			completedQuestionCount = completions.get(topicId + "")
					.getSeenQuestionCount();
			totalQuestionCount = completions.get(topicId + "")
					.getTotalQuestionCount();
		}

		// The text is cached even when it ends up hidden.
		flashCardScoreTxt.put(topicId, completedQuestionCount + "/"
				+ totalQuestionCount);
		// This writes the same lastScoreTxt view as setLastScoreTxt, so for flash-card lessons it
		// overrides the test score set just before.
		if (completedQuestionCount > 0) {
			lastScoreTxt.setVisibility(View.VISIBLE);
			lastScoreTxt.setText(completedQuestionCount + "/"
					+ totalQuestionCount);
		} else {
			lastScoreTxt.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.topic_row_layout, null);

		View chapterRowLayout = view.findViewById(R.id.chapterRowLayout);
		if (position % 2 == 1) {
			chapterRowLayout
					.setBackgroundResource(com.gs.something.R.drawable.odd_chapter_row_background);
		} else {
			chapterRowLayout
					.setBackgroundResource(com.gs.something.R.drawable.even_chapter_row_background);
		}

		TextView subjectNameTxt = (TextView) view
				.findViewById(R.id.chapterNameTxt);
		subjectNameTxt
				.setText(((GSLesson) bookContent.getLessonList().get(position))
						.getLessonTitle());
		final int tempPostion = position;
		// The test score is set first and the flash-card progress second; swapping the calls would
		// let the test score win for flash-card lessons.
		setLastScoreTxt(view, storeBook,
				((GSLesson) bookContent.getLessonList().get(position)).getLessonId() + "");

		if (((GSLesson) bookContent.getLessonList().get(position))
				.getActionType() == StoreBook.OpenAction.OPEN_FLASH_CARD) {

			setFlashCardScoreTxt(view, storeBook,
					((GSLesson) bookContent.getLessonList().get(position)).getLessonId()
							+ "");
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((GSLesson) bookContent.getLessonList().get(tempPostion))
						.getActionType() == StoreBook.OpenAction.OPEN_FLASH_CARD) {

					// A fresh query at tap time counts cards seen since the adapter was built;
					// this manager is opened and closed around that single query.
					QuestionManager questionManager = new QuestionManager(
							context);
					questionManager.openQuestionDB();
					int completedQuestionCount = questionManager
							.getSeenQuestionsCountByProject(Integer
									.parseInt(storeBook.getProjectID()),
									((GSLesson) bookContent.getLessonList().get(
											tempPostion)).getLessonId());
					questionManager.closeQuestionDB();

					Intent flashintent = new Intent(context,
							FlipCardActivity.class);

					// cards already seen: show the result screen instead
					if (completedQuestionCount > 0) {
						// When any card has been seen, the result screen replaces the card screen,
						// with the same extras added below.
						flashintent = new Intent(context, ResultActivity.class);

					}

					flashintent.putExtra("try", "all");
					flashintent.putExtra("projectId",
							Integer.parseInt(storeBook.getProjectID()));
					// Here topicId is the lesson id as returned, while projectId is parsed to an
					// int.
					flashintent.putExtra(
							"topicId",
							((GSLesson) bookContent.getLessonList().get(
									tempPostion)).getLessonId());
					flashintent.putExtra("name",
							storeBook.getName());
					flashintent.putExtra("selection", selection.getCode());
					((Activity) context).startActivity(flashintent);

				} else {
					// Creating this object does all the work in its constructor; nothing is
					// registered as a listener.
					new LocalMapViewItemOnClickListener(bookContent,
							tempPostion);
				}
				// The dialog is dismissed on both branches, after the launch.
				dialog.dismiss();
			}
		});

		hashViews.put(position, view);
		return view;
	}

	private class LocalMapViewItemOnClickListener {
		public LocalMapViewItemOnClickListener(GSBookContent bookContent,
				int clickedItem) {
			// The tapped position goes into the caller's intent, overwriting any value from an
			// earlier tap.
			intent.putExtra("loadTopic", clickedItem);
			// With no book content, nothing is started.
			if (bookContent != null) {
				if (((GSLesson) bookContent.getLessonList().get(clickedItem))
						.getActionType() == StoreBook.OpenAction.OPEN_TEST) {
					startTest(clickedItem);
				} else if (((GSLesson) bookContent.getLessonList().get(clickedItem))
						.getActionType() == StoreBook.OpenAction.OPEN_NONE
						&& selection == LoginLibUtils.UserSelection.TEST) {
					startTest(clickedItem);
				}
				// The intent is started on every path through this block; when neither branch
				// calls startTest, it opens whatever component the intent already named.
				context.startActivity(intent);
			}
		}
	}

	private void startTest(int position) {
		TestScoreTO scoreTO = new TestScoreTO();
		scoreTO.setBookId((storeBook.getBookID()));
		scoreTO.setTopicId(((GSLesson) bookContent.getLessonList().get(position))
				.getLessonId()
				+ "");

		// The static test object is cleared before launching, so the test screens do not see data
		// from an earlier test.
		TestStarterKitActivity.testTO = null;
		intent.putExtra("userId", storeBook.getUserID());
		// Unlike the flash-card path, projectId is passed here as the raw string.
		intent.putExtra("projectId", storeBook.getProjectID());
		// already read or attempted: go to the results, otherwise to the instructions
		if (((GSLesson) bookContent.getLessonList().get(position)).getReadStatus() == 1
				|| LoginLibUtils.getLastTestScore(context, scoreTO)
						.getUserScore() > -10000) {

			// A lesson goes to the results when its read status is 1 or a past score above -10000
			// exists; otherwise it goes to the instructions.
			intent.setClass(context, TestResultActivity.class);
		} else {
			intent.setClass(context, TestInstructionActivity.class);
		}
	}

	/**
	 * Pairs a topic's seen and total question counts; equality compares the topic id only.
	 */
	private class QuestionCompletion {

		private int topicId;
		private int totalQuestionCount;
		private int seenQuestionCount;

		public int getTopicId() {
			return topicId;
		}

		public void setTopicId(int topicId) {
			this.topicId = topicId;
		}

		public int getTotalQuestionCount() {
			return totalQuestionCount;
		}

		public void setTotalQuestionCount(int completedQuestionCount) {
			this.totalQuestionCount = completedQuestionCount;
		}

		public int getSeenQuestionCount() {
			return seenQuestionCount;
		}

		public void setSeenQuestionCount(int seenQuestionCount) {
			this.seenQuestionCount = seenQuestionCount;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public boolean equals(Object book) {
			QuestionCompletion other = (QuestionCompletion) book;
			return other.getTopicId() == topicId;
		}
	}
}
