/*
 * Shows one question followed by its answers in a single list. Row 0 is the question card, row 1 a
 * header with the answer count, the last row a button for posting an answer, and the rows between
 * are answers, so the count is the answer count plus 3. The three fixed rows are inflated anew on
 * every call. Answer rows are recycled only when their tag marks them as answer views, and they
 * are drawn by one shared SetAnswerInAdapter. setListRefreshing separately switches a footer view
 * between a loading spinner and an end-of-list message.
 */
package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.holder.QuestionViewHolder;
import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discussion.R;

import java.util.List;

public class NotificationQuestionAdapter extends BaseAdapter
{
	/**
	 * Held by reference; edits reach the screen through notifyDataSetChanged, which also refreshes
	 * the header count.
	 */
	private List<DiscussAnswerTO> answerList;

	private Context context;

	private DiscussQuestionTO questionTO;

	/**
	 * Points into the most recently built header and stays null until row 1 is first drawn.
	 */
	private TextView answerCountTxtView;

	private View headerView;
	
	private boolean listRefreshing;
	
	private AnswerListBtnClicked answerListBtnClicked;
	
	/**
	 * The footer currently showing a spinner; set by one call to setListRefreshing and cleared by
	 * the next.
	 */
	private View tempFooterView;
	
	/**
	 * One renderer for all answer rows, created with the emoticon bitmaps.
	 */
	private SetAnswerInAdapter adapter;

	public NotificationQuestionAdapter(Context context,
	        List<DiscussAnswerTO> answerList, DiscussQuestionTO questionTO, Bitmap[] emoticons, AnswerListBtnClicked answerListBtnClicked)
	{
		super();
		this.answerList = answerList;
		this.context = context;
		this.questionTO = questionTO;
		this.answerListBtnClicked = answerListBtnClicked;
		this.adapter = new SetAnswerInAdapter(context, emoticons);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{
		// For example, 4 answers give 7 rows: 0 question, 1 header, 2 to 5 answers, 6 button.
		return answerList.size() + 3;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged()
	{
		// After the list redraws, the header text is updated in place; only exactly 1 takes the
		// singular, so 0 reads "0 Answers".
		super.notifyDataSetChanged();
		if (answerCountTxtView != null)
		{
			if (answerList.size() == 1)
			{
				answerCountTxtView.setText(answerList.size() + " Answer");
			}
			else
			{
				answerCountTxtView.setText(answerList.size() + " Answers");
			}
		}
	}

	private View getQuestionView()
	{
		View view = View.inflate(context, R.layout.discussion_single_item, null);
		// An empty listener still makes the row clickable, so the row handles its own taps instead
		// of passing them to the list.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				
			}
		});
		SetQuestionInAdapter adapter = new SetQuestionInAdapter(context, true);
		adapter.setQuestion(questionTO, view, true, null);
		View questionMain = view.findViewById(R.id.questionMain);
		final View questionMainText = view.findViewById(R.id.questionMainText);
		questionMainText.setVisibility(View.GONE);
		final TextView questionText = (TextView) view.findViewById(R.id.questionTxt);
		final TextView timeTxt = (TextView) view.findViewById(R.id.timeTxt);
		// Saves the time and question text that setQuestion just rendered, so the toggle below can
		// swap them.
		final String temptime = timeTxt.getText().toString();
		final String tempQuestion = questionText.getText().toString();
		// These steps end with the full text visible and timeTxt showing the time again, the
		// expanded state the toggle starts from.
		timeTxt.setText(tempQuestion);
		questionMainText.setVisibility(View.VISIBLE);
		timeTxt.setText(temptime);
		questionMain.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Collapsing hides the full text and shows the question in the time line;
				// expanding restores the time.
				if(questionMainText.getVisibility()==View.VISIBLE){
					questionMainText.setVisibility(View.GONE);
					timeTxt.setText(tempQuestion);
				}else{
					questionMainText.setVisibility(View.VISIBLE);
					timeTxt.setText(temptime);
				}
			}
		});
		QuestionViewHolder holder = new QuestionViewHolder();
		// Marked as a non-answer view so that, if this view is recycled into an answer position,
		// isNewView forces a fresh answer layout.
		holder.isAnswerView = QuestionViewHolder.IS_NOT_ANSWER_VIEW;
		view.setTag(holder);
		return view;
	}

	private View getAnswerHeaderView()
	{
		// Each call replaces headerView and answerCountTxtView, so notifyDataSetChanged updates
		// the newest header.
		headerView = View.inflate(context, R.layout.answer_header, null);
		QuestionViewHolder holder = new QuestionViewHolder();
		holder.isAnswerView = QuestionViewHolder.IS_NOT_ANSWER_VIEW;
		headerView.setTag(holder);
		answerCountTxtView = (TextView) headerView.findViewById(R.id.answerCountTxt);
		if (answerList.size() == 1)
		{
			answerCountTxtView.setText(answerList.size() + " Answer");
		}
		else
		{
			answerCountTxtView.setText(answerList.size() + " Answers");
		}
		headerView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			
			}
		});
		return headerView;
	}

	private View getAddAnwerListBtn()
	{
		View view = View.inflate(context, R.layout.add_answer_btn, null);
		QuestionViewHolder holder = new QuestionViewHolder();
		holder.isAnswerView = QuestionViewHolder.IS_NOT_ANSWER_VIEW;
		view.setTag(holder);
		View postAnswerListBtn = view.findViewById(R.id.postAnswerListBtn);
		postAnswerListBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Forwards the tap to the callback passed to the constructor.
				answerListBtnClicked.postAnswerListBtnClicked();
			}
		});
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		final QuestionViewHolder holder;
		boolean newView=false;
		// Fixed rows ignore convertView and are rebuilt every time.
		if (position == 0)
		{
			view = getQuestionView();
		}
		else if (position == 1)
		{
			view = getAnswerHeaderView();
		}
		else if (position == getCount() - 1)
		{
			view = getAddAnwerListBtn();
		}
		else
		{
			// Reuses convertView only when it was built as an answer row; otherwise a fresh answer
			// layout and holder are made.
			if (view == null || isNewView(view))
			{
				view = View.inflate(context, R.layout.answer_item, null);
				holder = new QuestionViewHolder();
				view.setTag(holder);
				adapter.setHolder(holder, view);
				// Tells setAnswer whether the row was just inflated or is recycled.
				newView=true;
			}
			else
			{
				holder = (QuestionViewHolder) view.getTag();
			}
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					
				}
			});
			// Answers start after the question and header rows, so position 2 maps to answerList
			// index 0.
			DiscussAnswerTO answerTO = answerList.get(position - 2);
			
			adapter.setAnswer(answerTO, view, newView,holder, null);
			
		}

		return view;
	}

    // A recycled view needs a fresh answer layout only if it was built for a non-answer row.
    private boolean isNewView(View view)
    {
        // A view with no tag counts as reusable.
        if(view.getTag()==null){
        return false;
        }else if(((QuestionViewHolder) view.getTag()).isAnswerView != QuestionViewHolder.IS_NOT_ANSWER_VIEW){
            return false;
        }else{
            return true;
        }
    }


	/**
	 * @return the listRefreshing
	 */
	public boolean isListRefreshing()
	{
		return listRefreshing;
	}
	
	/**
	 * @param listRefreshing the listRefreshing to set
	 */
	public void setListRefreshing(boolean listRefreshing, View view)
	{
		// The stored flag does not pick the branch; only whether a footer is remembered does. The
		// first call with a view shows its spinner and remembers it, and the next call hides the
		// spinner, shows the end message and forgets the footer.
		this.listRefreshing = listRefreshing;
		if(tempFooterView != null){
			View progressBar = tempFooterView.findViewById(R.id.footerProgressBar);
			DiscussUtils.setProgressAnimation(progressBar);
			progressBar.setVisibility(View.GONE);
			TextView textView = (TextView) tempFooterView.findViewById(R.id.footerTextView);
			textView.setText("No More Answers.");
			tempFooterView=null;
		}else{
			if(view != null){
				view.setVisibility(View.VISIBLE);
				TextView textView = (TextView) view.findViewById(R.id.footerTextView);
				textView.setText("");
				View progressBar = view.findViewById(R.id.footerProgressBar);
				DiscussUtils.setProgressAnimation(progressBar);
				progressBar.setVisibility(View.VISIBLE);
				tempFooterView=view;
			}
		}
	}
	
	/**
	 * Lets the host react to the post-answer button in the last row.
	 */
	public interface AnswerListBtnClicked{
		void postAnswerListBtnClicked();
	}
}
