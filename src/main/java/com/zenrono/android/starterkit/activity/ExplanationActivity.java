/*
 * Reads the answered question list from the intent extras and gives a ViewPager an adapter that
 * builds each page on demand and removes it when the pager drops it. A missing or empty list
 * closes the screen at once.
 */
package com.zenrono.android.starterkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.android.imageparser.ImageParserUtils;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.to.StarterKitQuestionTO;

import java.util.List;

/**
 * Solutions of a finished starter kit, one question a page from the tapped one on: the options
 * with the right ones in green and a wrong pick in red, then the explanation.
 */
public class ExplanationActivity extends Activity {

	private List<StarterKitQuestionTO> questionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starter_kit_explanation_view);
		// The list arrives serialized in the extras under questionList.
		questionList = (List<StarterKitQuestionTO>) getIntent().getExtras().getSerializable("questionList");
		if (questionList == null || questionList.isEmpty()) {
			finish();
			return;
		}
		ViewPager pager = (ViewPager) findViewById(R.id.questionExplanationPager);
		pager.setAdapter(new ExplanationPagerAdapter());
		// A missing index extra gives 0, the first question; ViewPager keeps the value within its
		// page count.
		pager.setCurrentItem(getIntent().getExtras().getInt("index"));
	}

	private class ExplanationPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			StarterKitQuestionTO questionTO = questionList.get(position);
			View page = View.inflate(ExplanationActivity.this, R.layout.starter_kit_question_view, null);
			((TextView) page.findViewById(R.id.starterKitQuestionTitleTxt)).setText("Q" + (position + 1) + " of "
					+ questionList.size());
			ImageParserUtils.setText((TextView) page.findViewById(R.id.starterKitQuestionTxt), questionTO.getQuestionText(),
					ExplanationActivity.this);
			ViewGroup options = (ViewGroup) page.findViewById(R.id.starterOptionsLayout);
			for (int i = 0; i < questionTO.getOptions().size(); i++) {
				View option = View.inflate(ExplanationActivity.this, R.layout.starter_kit_option_item, null);
				TextView optionTextView = (TextView) option.findViewById(R.id.optionTextView);
				ImageParserUtils.setText(optionTextView, questionTO.getOptions().get(i), ExplanationActivity.this);
				// Options are matched by index against the Integer answer lists. A question with
				// no pick list counts as having no picks.
				boolean picked = questionTO.getUserAnswers() != null && questionTO.getUserAnswers().contains(i);
				option.findViewById(R.id.starter_radio_option_inner_whiteView).setVisibility(picked ? View.VISIBLE : View.INVISIBLE);
				// Right options are coloured whether or not they were picked, and a wrong pick
				// gets the wrong colour. Other options keep the layout's colour.
				if (questionTO.getCorrectAnswers().contains(i)) {
					optionTextView.setTextColor(getResources().getColor(R.color.challengeRightOptionPressed));
				} else if (picked) {
					optionTextView.setTextColor(getResources().getColor(R.color.challengeWrongOptionPressed));
				}
				options.addView(option);
			}
			TextView explanation = (TextView) page.findViewById(R.id.starterExplainationTextView);
			// A missing or whitespace-only explanation hides the view rather than showing an empty
			// solution line.
			if (questionTO.getExplaination() != null && questionTO.getExplaination().trim().length() > 0) {
				ImageParserUtils.setText(explanation, "<b>Soln:</b> " + questionTO.getExplaination(), ExplanationActivity.this);
			} else {
				explanation.setVisibility(View.GONE);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages removed here are rebuilt by instantiateItem when the pager needs them again.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return questionList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}
	}
}
