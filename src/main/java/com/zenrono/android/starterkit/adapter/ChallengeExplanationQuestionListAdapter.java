/*
 * Shows one ViewPager page per challenge question, with the question text, its options and, when
 * present, the solution. Font sizes are computed once in the constructor from the screen's
 * physical width and applied only on screens wider than three inches. Options are coloured to mark
 * the challenger's and receiver's answers as wrong and the correct one as right. A nested popup
 * lets the user choose a reason for reporting a faulty question and sends it in the background
 * with a report task.
 */
package com.zenrono.android.starterkit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrono.android.imageparser.ImageParserUtils;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.ChallengeQuestionTO;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;
import com.zenrono.loginlibrary.util.ReportTask;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ChallengeExplanationQuestionListAdapter extends PagerAdapter {

	private Context context;
	private List<ChallengeQuestionTO> questionList;
	/**
	 * Physical screen width in inches, the basis for the three font sizes below.
	 */
	private float widthInch;
	private float fontSizeForOptions;
	private float fontSizeForQuestionText;
	private float fontSizeForQuestionTitle;

	@SuppressWarnings("deprecation")
	public ChallengeExplanationQuestionListAdapter(Context context,
			ViewPager viewPager,
			List<ChallengeQuestionTO> questionList) {
		this.context = context;
		this.questionList = questionList;
		// Pixels divided by horizontal dots per inch gives inches. For example, 1440 px at 480
		// xdpi is 3 inches, which is not above the threshold used for resizing text.
		widthInch = (float) context.getResources().getDisplayMetrics().widthPixels
				/ (float) context.getResources().getDisplayMetrics().xdpi;
		
		// Sizes are in inches, slightly larger for the title than for the question text and for
		// the text than for the options; a 4-inch screen gives options 4/26 ≈ 0.154 in.
		fontSizeForOptions = widthInch/26F;
		fontSizeForQuestionText = widthInch/25F;
		fontSizeForQuestionTitle = widthInch/24F;
	}
	
	/**
	 * Fills one freshly inflated page. Options are appended to the page's options layout, so this
	 * must run once per new view or the rows would duplicate.
	 */
	private void setOptionsLayout(int curQuestion, View questionLayoutView) {
		ChallengeQuestionTO questionTO = questionList.get(curQuestion);
		TextView starterKitQuestionTitleTxt = (TextView) questionLayoutView.findViewById(R.id.starterKitQuestionTitleTxt);
		TextView starterKitQuestionTxt = (TextView) questionLayoutView.findViewById(R.id.starterKitQuestionTxt);
		TextView starterExplainationTextView = (TextView) questionLayoutView.findViewById(R.id.starterExplainationTextView);
		
		// An explanation of two characters or fewer after trimming counts as absent, and the view
		// keeps the visibility set in its layout.
		if(questionTO.getExplaination() != null && questionTO.getExplaination().trim().length() > 2) {
			ImageParserUtils.setText(starterExplainationTextView, "<b>Soln:</b> " + questionTO.getExplaination(), context);
			starterExplainationTextView.setVisibility(View.VISIBLE);
		}
		
		starterKitQuestionTitleTxt.setVisibility(View.GONE);
		// Question numbers are one-based, so page 0 is labelled Q1.
		ImageParserUtils.setText(starterKitQuestionTxt, "<b>Q" + (curQuestion + 1) + ":</b> " + questionTO.getQuestionText(), context);
		int size = questionTO.getOptions().size();
		
		ViewGroup starterOptionsLayout = (ViewGroup)questionLayoutView.findViewById(R.id.starterOptionsLayout);
		if(widthInch > 3) {
			starterKitQuestionTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForQuestionTitle);
			starterKitQuestionTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForQuestionText);
			starterExplainationTextView.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForOptions);
		}
		
		for (int i = 0; i < size; i++) {
			View view = View.inflate(context, R.layout.starter_kit_option_item, null);
			TextView optionTextView = (TextView) view.findViewById(R.id.optionTextView);
			ImageParserUtils.setText(optionTextView, questionTO.getOptions().get(i), context);
			starterOptionsLayout.addView(view);
			// The colour checks run in order, so the correct-answer colour is applied last and
			// wins when either player's answer matches it. If the correct answer and the
			// challenger's answer are both 2, option 2 shows the right colour.
			if(questionTO.getChallengerAnswer() == i) {
				optionTextView.setTextColor(context.getResources().getColor(R.color.challengeWrongOptionPressed));
			} if(questionTO.getReceiverAnswer() == i) {
				optionTextView.setTextColor(context.getResources().getColor(R.color.challengeWrongOptionPressed));
			}
			if(questionTO.getCorrectAnswer() == i) {
				optionTextView.setTextColor(context.getResources().getColor(R.color.challengeRightOptionPressed));
			}
			
			if(widthInch > 3f) {
				optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForOptions);
			}
		}
	}

	/**
	 * Inflates a new page on every call and returns the view itself as the page key, which
	 * isViewFromObject and destroyItem rely on.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int curQuestion) {
		View view = View.inflate(context, R.layout.starter_kit_question_view,
				null);
		container.addView(view);
		setOptionsLayout(curQuestion, view);

		return view;
	}

	public void showReportErrorPopup(StarterKitQuestionTO question) {
		ErrorPopup errorPopup = new ErrorPopup(context, question);
		errorPopup.show();
	}

	/**
	 * Report dialog for a starter-kit question. The yes button requires a chosen reason, then
	 * sends the question id, message and topic id.
	 */
	private class ErrorPopup extends GeneralPopup {

		private RadioGroup radioGroup;
		private StarterKitQuestionTO question;

		public ErrorPopup(Context context, StarterKitQuestionTO question) {
			super(context);
			this.setPopupWidthAndHeight(700, 800);
			this.question = question;
		}

		@Override
		protected ViewGroup createView() {
			ViewGroup view = (ViewGroup) View.inflate(context,
					R.layout.test_report_error, null);
			radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
			setButtonView(view);
			return view;
		}

		private void setButtonView(View view) {
			View noBtn = view.findViewById(R.id.noBtn);
			View yesBtn = view.findViewById(R.id.yesBtn);

			noBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			yesBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int checkedRadioButtonId = radioGroup
							.getCheckedRadioButtonId();
					// A value of -1 means no radio button is selected, so nothing is sent and the
					// popup stays open.
					if (checkedRadioButtonId == -1) {
						LoginLibUtils.showToastInCenter(context,
								"Please select one reason.");
					} else {
						String msg = "";
						// A checked button other than these two ids leaves the reason empty.
						if (checkedRadioButtonId == R.id.radioBtn1) {
							msg = "Incorrect Question";
						} else if (checkedRadioButtonId == R.id.radioBtn2) {
							msg = "Incorrect Answer";
						}
						EditText optionalMsgEdt = (EditText) findViewById(R.id.optionalMsgEdt);
						Editable text = optionalMsgEdt.getText();
						// The typed note is appended only when non-empty, e.g. "Incorrect Answer,
						// User Message: typo".
						if (text != null && text.toString() != null
								&& text.toString().length() > 0) {
							String string = text.toString();
							msg = msg + ", User Message: " + string;
						}
						String questionId = question.getQuestionId() + "";
						String topicId = question.getKitId();
						HashMap<String, String> reportMap = new HashMap<String, String>();
						reportMap.put("starterQuestionId", questionId);
						reportMap.put("starterMsg", msg);
						reportMap.put("starterTopicId", topicId);
						ReportTask task = new ReportTask(
								ReportTask.REPORT_TYPE.STARTER_KIT, reportMap, context);
						// From API 11 on, plain execute runs tasks one at a time, so the pool
						// executor lets the report run alongside other AsyncTasks. Older versions
						// use plain execute.
						if (Build.VERSION.SDK_INT >= 11) {
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[0]);
						} else {
							task.execute();
						}
						// The popup closes right after the task is started, without waiting for
						// its result.
						dismiss();
					}
				}
			});
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view that instantiateItem added, so removing it undoes that call.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
