/*
 * Shows a topic's flip cards in a ViewPager, with arrows and a seek bar to move between them, a
 * toggle that marks the current card for revision, and a popup that sends an error report for it.
 * onCreate reads the topic, project, selection and name extras and loads the questions through
 * createViewPager, finishing at once if there are none. Only then does it build the navigation
 * row, revision toggle, finish button and status text. The field currentItem, updated by the page
 * listener, is the shared position used by the arrows, the toggle, the report popup and the saved
 * position. That position is kept in the activity's preferences under a key built from selection,
 * project and topic.
 */
package com.zenrono.flashlib.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zenrono.flashlib.R;
import com.zenrono.flashlib.adapter.FlipCardViewPagerAdapter;
import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.utils.FlipCardViewUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;
import com.zenrono.loginlibrary.util.ReportTask;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the flipcards of a project topic in a ViewPager backed by
 * FlipCardViewPagerAdapter. It also contains the add to Revision layout
 * {@link #checkBoxLayout}, a seek bar with arrows for navigation and a way to
 * report errors in a flipcard.
 * 
 */
public class FlipCardActivity extends SherlockActivity {

	/**
	 * The layout holding the check box to add the current flipcard to
	 * revision
	 */
	private View checkBoxLayout;

	/**
	 * Row holding the arrows and seek bar; it is hidden when a page at or past the question count
	 * is shown.
	 */
	private RelativeLayout progressBarLayout;

	/** holding the ViewPager which holds the FlipCardFragment */
	private ViewPager flipCardViewPager;

	/** holding the ViewPagerAdapter which is instantiated with the ViewPager */
	private FlipCardViewPagerAdapter flipCardViewAdapter;

	/** holding the list of questions come from DB */
	private List<Question> questions;

	/** holding the position of current flipcard item */
	private int currentItem;

	/**
	 * Value of the "try" extra: "all" loads every question of the topic, "favourites" only those
	 * marked for revision. Any other value leaves questions null, so onCreate finishes.
	 */
	private String tryCase;

	/** holding the number of total questions */
	private int questionCount;
	private TextView status;
	private TextView finishBtn;
	private String name = "";
	/**
	 * Value of the "selection" extra; it is part of the saved-position key and is passed on to
	 * ResultActivity.
	 */
	private int code = 0;
	/**
	 * A value of -1 turns off restoring the saved position.
	 */
	private int projectId = 0;;
	private int topicId = 0;
	private BroadcastReceiver broadcastReceiver;
	private TextView addFlipTxt;
	private ImageView checkBoxImg;
	private SeekBar seekBar;

	/** Sets up the full screen window, the flipcards and the saved position. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginLibUtils.registerLogoutReceivers(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LoginLibUtils.setScales(this);
		this.topicId = getIntent().getExtras().getInt("topicId");
		this.code = getIntent().getExtras().getInt("selection");
		this.projectId = getIntent().getExtras().getInt("projectId");
		this.name = getIntent().getExtras().getString("name");
		setContentView(R.layout.flipcard_main_layout);
		// Must run before the checks below, because it is what loads questions and sets the
		// question count.
		createViewPager();

		if (questions == null || questions.size() == 0) {
			finish();
		} else {
			createProgressBar();
			createAddRevLayout();
			createFinishButton();
			createStatusView();
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			SharedPreferences settings = getPreferences(0);

			if (this.projectId != -1 && settings != null) {
				// Key example: selection 2, project 15, topic 7 gives "flashCard215_7"; the stored
				// index defaults to 0.
				currentItem = settings.getInt("flashCard" + code + projectId
						+ "_" + topicId, 0);
				// A stored index past the end, e.g. 9 after the list shrank to 5 favourites, falls
				// back to the first card.
				if (currentItem >= getQuestionCount()) {
					currentItem = 0;
				}
				// The pager already starts on page 0, so only a later position needs setting.
				if (currentItem > 0
						&& flipCardViewPager != null
						&& flipCardViewPager.getAdapter().getCount() > currentItem) {
					flipCardViewPager.setCurrentItem(currentItem);
				}
			}

			View reportErrorTxt = findViewById(R.id.reportErrorTxt);
			reportErrorTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports on whichever card the page listener last recorded.
					Question question = questions.get(currentItem);
					showReportErrorPopup(question);
				}
			});

			LoginLibUtils.trackPageView(this, "Flash Card Screen");

		}
	}

	/**
	 * Starts the result activity
	 **/
	private void startResultActivity() {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("topicId", topicId);
		intent.putExtra("selection", code);
		intent.putExtra("name", name);
		startActivity(intent);
		// Closing this screen means going back from the results does not return to the cards.
		finish();
	}

	private void createFinishButton() {
		finishBtn = (TextView) findViewById(R.id.finishTxt);
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startResultActivity();
			}
		});
		// Hidden while a question is shown; the page listener shows it on any page at or past the
		// question count.
		finishBtn.setVisibility(View.INVISIBLE);
		if (getQuestionCount() == 0) {
			finishBtn.setVisibility(View.VISIBLE);
		}
	}

	private void createStatusView() {
		status = (TextView) findViewById(R.id.currentFlipCardStatus);
		// Starts at the first card; the page listener rewrites it as the current position plus
		// one.
		status.setText("1/" + getQuestionCount());

		addFlipTxt = (TextView) findViewById(R.id.tapToFlipTxt);
	}

	private void createProgressBar() {
		setProgressBarLayout((RelativeLayout) findViewById(R.id.flipCardRow));
		ImageView flipCardLeftArrow = (ImageView) findViewById(R.id.flipCardLeftArrow);

		flipCardLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing on the first card.
				if (currentItem - 1 >= 0) {
					flipCardViewPager.setCurrentItem(currentItem - 1);
				}
			}
		});
		setSeekBar((SeekBar) findViewById(R.id.flipCardSeekBar));

		FlipCardViewUtils.setArrowSize(flipCardLeftArrow, this);
		FlipCardViewUtils.setSeekBarSize(seekBar, this);

		getSeekBar().setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags move the pager; progress set by the page listener
						// arrives with fromUser false, so the two do not feed back into each
						// other.
						if (fromUser) {
							// Maps progress, treated as 0 to 100, onto card indexes: with 11 cards
							// the factor is 0.1, so progress 55 gives 5.5, truncated to card 5.
							float tempQuestionCount = (getQuestionCount() - 1)
									/ 100.0F;
							flipCardViewPager
									.setCurrentItem((int) (progress * tempQuestionCount));
						}
					}

				});

		ImageView flipCardRightArrow = (ImageView) findViewById(R.id.flipCardRightArrow);
		FlipCardViewUtils.setArrowSize(flipCardRightArrow, this);
		flipCardRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at the last question index, so the arrow never moves to a page at or past
				// the question count.
				if (currentItem + 1 < getQuestionCount()) {
					flipCardViewPager.setCurrentItem(currentItem + 1);
				}
			}
		});
		if (getQuestionCount() == 0) {
			getProgressBarLayout().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * This method will fetch the list of questions from the DB using the
	 * projectId and TopicId. It instantiates the ViewPager, attaches
	 * FlipCardViewAdapter to it and updates the seek bar, status and revision
	 * check box on page change.
	 */
	private void createViewPager() {
		flipCardViewPager = (ViewPager) findViewById(R.id.flipCardViewPager);
		flipCardViewPager.setId(1);

		QuestionManager questionManager = new QuestionManager(this);
		questionManager.openQuestionDB();

		// The "try" extra must be present, since equalsIgnoreCase is called on it directly.
		tryCase = getIntent().getExtras().getString("try");
		if (tryCase.equalsIgnoreCase("all")) {
			questions = questionManager.getQuestionsByProject(projectId,
					topicId);

			// finish() only schedules closing, so the return skips the adapter setup; onCreate
			// repeats the empty check to stop its own work.
			if (questions == null || questions.size() == 0) {
				finish();
				return;
			}
			setQuestionCount(questions.size());
		} else if (tryCase.equalsIgnoreCase("favourites")) {
			questions = questionManager.getFavouriteQuestion(projectId, topicId);
			if (questions == null || questions.size() == 0) {
				finish();
				return;
			}
			setQuestionCount(questions.size());
		}
		// The database is open only while loading; the page listener and the revision toggle each
		// open and close their own QuestionManager.
		questionManager.closeQuestionDB();
		flipCardViewAdapter = new FlipCardViewPagerAdapter(projectId, this,
				questions, topicId, flipCardViewPager);

		flipCardViewPager.setAdapter(flipCardViewAdapter);

		// The listener uses finishBtn, status, seekBar, progressBarLayout and checkBoxLayout.
		// onCreate creates these only after this method returns, so no page may be selected before
		// then.
		flipCardViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position < getQuestionCount()) {
					finishBtn.setVisibility(View.INVISIBLE);
					progressBarLayout.setVisibility(View.VISIBLE);
					seekBar.setVisibility(View.VISIBLE);

					// Inverse of the seek bar mapping: with 11 cards, position 5 gives 100 / 10 *
					// 5 = 50. Skipped with a single card, so the divisor is never zero.
					if (getQuestionCount() - 1 > 0)
						seekBar.setProgress((int) (100
								/ (float) (getQuestionCount() - 1) * position));

					currentItem = position;
					currentItem = position;
					status.setText((currentItem + 1) + "/" + getQuestionCount());
					Question question = questions.get(position);
					// The revision layout is kept hidden on every page; only its check state is
					// refreshed from the question.
					checkBoxLayout.setVisibility(View.INVISIBLE);
					if (question.getQuestionFavorite() == QUES_FAV.TRUE) {
						onQuestionFavMarked();
					} else {
						onQuestionFavUnmarked();
					}

					QuestionManager questionManager = new QuestionManager(
							FlipCardActivity.this);
					questionManager.openQuestionDB();

					// IDs are stored as strings, and a value that is not a number throws
					// NumberFormatException. That exception is ignored, so the page change still
					// completes.
					try {
						questionManager.markQuestionSeen(
								question.getProjectId(),
								Integer.parseInt(question.getTopicId()),
								Integer.parseInt(question.getqId()));
					} catch (RuntimeException e) {

					}

					questionManager.closeQuestionDB();

				}else {
					// Past the last question, navigation is hidden and finishing is offered
					// instead.
					progressBarLayout.setVisibility(View.INVISIBLE);
					finishBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * This is called by onCreate to instantiate the layout
	 * {@link #checkBoxLayout} and implement its onclick listener which responds
	 * to mark & unmark the question as revision in the DB.
	 */
	private void createAddRevLayout() {
		setCheckBoxLayout(findViewById(R.id.addToRevBtnLayout));
		setCheckBoxImg((ImageView) findViewById(R.id.addToRevCheckBox));
		TextView addToRevBtn = (TextView) findViewById(R.id.addToRevBtn);
		getCheckBoxLayout().setVisibility(View.INVISIBLE);
		// The tag holds the check state, 0 unchecked and 1 checked; onQuestionFavMarked and
		// onQuestionFavUnmarked keep it in step with the image.
		getCheckBoxLayout().setTag(0);

		try {
			// Sets the check mark for the first card; any exception while reading it is ignored.
			if (questions.get(0).getQuestionFavorite() == QUES_FAV.TRUE) {
				onQuestionFavMarked();
			}
		} catch (RuntimeException e) {

		}

		getCheckBoxLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag decides the direction: 0 marks the current card, 1 unmarks it.
				int check = (Integer) getCheckBoxLayout().getTag();

				QuestionManager questionManager = new QuestionManager(
						FlipCardActivity.this);
				questionManager.openQuestionDB();
				Question question = questions.get(currentItem);
				if (check == 0) {
					onQuestionFavMarked();
					questionManager.markFavourite(question, QUES_FAV.TRUE);
					// Updating the in-memory question as well means revisiting this page shows the
					// new state without reloading from the database.
					question.setQuestionFavorite( QUES_FAV.TRUE);
				} else {
					onQuestionFavUnmarked();
					questionManager.markFavourite(question, QUES_FAV.FALSE);
					question.setQuestionFavorite( QUES_FAV.FALSE);
				}
				questionManager.closeQuestionDB();

			}
		});
		FlipCardViewUtils.setAddToRevSize(addToRevBtn, checkBoxImg, this, false);
	}

	/**
	 * This is called when question is marked as favourite by user
	 **/
	private void onQuestionFavMarked() {
		getCheckBoxImg().setImageResource(R.drawable.checkbox_checked);
		getCheckBoxLayout().setTag(1);
	}

	/**
	 * This is called when question is unfavourite by the user
	 **/
	private void onQuestionFavUnmarked() {
		getCheckBoxImg().setImageResource(R.drawable.checkbox_unchecked);
		getCheckBoxLayout().setTag(0);
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public RelativeLayout getProgressBarLayout() {
		return progressBarLayout;
	}

	public void setProgressBarLayout(RelativeLayout progressBarLayout) {
		this.progressBarLayout = progressBarLayout;
	}


	/** Saves the position of the current flipcard. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The position goes to the activity's preferences rather than the bundle, so it outlives
		// the activity; commit writes synchronously.
		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("flashCard" + code + projectId + "_" + topicId, currentItem);
		editor.commit();

	}

	/**
	 * unregister the broadcast reciever and destroy all views
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
		try {
			unbindDrawables(getWindow().getDecorView()
					.findViewById(android.R.id.content));
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
		}
		// Saves the position again on exit, with an empty bundle since nothing is stored in it.
		onSaveInstanceState(new Bundle());
	}

	/**
	 * Clears about all the unused views.
	 * 
	 * @param view
	 */
	private void unbindDrawables(View view) {
		// Clearing the callback drops the drawable's reference back to its view.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// AdapterView subclasses are skipped because they throw on removeAllViews; children are
		// unbound before the group is emptied.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public TextView getAddFlipTxt() {
		return addFlipTxt;
	}

	public void setAddFlipTxt(TextView addFlipTxt) {
		this.addFlipTxt = addFlipTxt;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public View getCheckBoxLayout() {
		return checkBoxLayout;
	}

	public void setCheckBoxLayout(View checkBoxLayout) {
		this.checkBoxLayout = checkBoxLayout;
	}

	public ImageView getCheckBoxImg() {
		return checkBoxImg;
	}

	public void setCheckBoxImg(ImageView checkBoxImg) {
		this.checkBoxImg = checkBoxImg;
	}

	private void showReportErrorPopup(Question question) {
		ErrorPopup errorPopup = new ErrorPopup(this, question);
		errorPopup.show();
	}

	@SuppressLint("NewApi")
	private class ErrorPopup extends GeneralPopup {

		private RadioGroup radioGroup;
		private Question question;

		public ErrorPopup(Context context, Question question) {
			super(context);
			setPopupWidthAndHeight(700, 800);
			this.question = question;
		}

		@Override
		protected ViewGroup createView() {
			ViewGroup root = (ViewGroup) View.inflate(context,
					R.layout.flash_report_error, null);
			radioGroup = (RadioGroup) root.findViewById(R.id.radioGroup);
			setButtonView(root);
			return root;
		}

		/**
		 * Sets the listeners of the cancel and submit buttons; submitting
		 * sends the selected reason as a flash error report.
		 */
		private void setButtonView(View root) {
			View noBtn = root.findViewById(R.id.noBtn);
			View yesBtn = root.findViewById(R.id.yesBtn);

			noBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			yesBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int selectedId = radioGroup.getCheckedRadioButtonId();
					// RadioGroup returns -1 when no button is checked.
					if (selectedId == -1) {
						LoginLibUtils.showToastInCenter(context,
								"Please select one reason.");
					} else {
						String type = "";
						try {
							RadioButton selectedRadioBtn = (RadioButton) findViewById(selectedId);
							// If reading the label fails, the report is still sent with an empty
							// reason.
							type = (String) selectedRadioBtn.getText()
									.toString();
						} catch (RuntimeException r) {
							r.printStackTrace();
						}
						View optionalMsgLayout = findViewById(R.id.optionalMsgEdt);
						EditText optionalMsgEdt = (EditText) optionalMsgLayout;
						if (optionalMsgEdt.getText() != null
								&& optionalMsgEdt.getText().toString() != null
								&& optionalMsgEdt.getText().toString().length() > 0) {
							String optionalMsg = optionalMsgEdt.getText()
									.toString();
							// Example: reason "Wrong answer" and message "typo" give "Wrong
							// answer, User Message: typo".
							type += ", User Message: " + optionalMsg;
						}

						String question_id = question.getqId();
						String topic_id = question.getTopicId();
						String project_id = projectId + "";

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("flashNum", question_id);
						params.put("flashType", type);
						params.put("flashTypeId", topic_id);
						params.put("flashProjectId", project_id);
						ReportTask reportTask = new ReportTask(
								ReportTask.REPORT_TYPE.FLASH, params, context);

						// From Honeycomb on, plain execute runs AsyncTasks one at a time on a
						// shared serial executor; the thread pool lets the report run alongside
						// other tasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							reportTask
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							reportTask.execute();
						}

						dismiss();
					}
				}
			});
		}
	}
}
