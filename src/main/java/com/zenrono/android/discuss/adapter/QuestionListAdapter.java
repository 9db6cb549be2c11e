/*
 * Feeds a list view with question rows: getView inflates a row when no recycled view is given,
 * then hands the question, the row and a fresh-row flag to one shared SetQuestionInAdapter that
 * fills it. setListRefreshing drives a load-more footer over two calls, first showing a running
 * spinner, then an end-of-list message; in demo mode it does nothing.
 */
package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discussion.R;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter{
    
    private List<DiscussQuestionTO> questionList;
    private Context context;
    /**
     * Binds a question into a row; built once in the constructor and reused for every row.
     */
    private SetQuestionInAdapter setQuestionInAdapter;
    private boolean listRefreshing = false;
    private View tempFooterView;
    private boolean isDemo;
    
    public QuestionListAdapter(Context context, List<DiscussQuestionTO> discussQuestionTOs){
        this.questionList = discussQuestionTOs;
        this.context = context;
       
        setQuestionInAdapter = new SetQuestionInAdapter(context, true);
    }

    /**
     * Demo variant: passes isDemo on to the binder and makes setListRefreshing leave the flag and
     * footer untouched.
     */
    public QuestionListAdapter(Context context,
	    List<DiscussQuestionTO> discussQuestionTOs, boolean isDemo) {
	this.questionList = discussQuestionTOs;
	this.context = context;
	this.isDemo = isDemo;
	setQuestionInAdapter = new SetQuestionInAdapter(context, true, isDemo);	
    }

    @Override
    public int getCount() {
	return questionList.size();
    }

    @Override
    public Object getItem(int position) {
	return null;
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view = convertView;
	boolean newView = false;
	DiscussQuestionTO discussQuestionTO = questionList.get(position);
	// newView is true only for a freshly inflated row, so the binder can tell it from a recycled
	// one.
	if(convertView == null){
	    view = View.inflate(context, R.layout.discussion_single_item, null);
	    newView = true;
	}
	if (discussQuestionTO.isAd()) {
	    // The id is rewritten on every bind from the current position: position 4 becomes -4,
	    // position 0 becomes 0.
	    discussQuestionTO.setQuestionId(-position);
	}
	setQuestionInAdapter.setQuestion(discussQuestionTO, view, newView, QuestionListAdapter.this);
	return view;
    }
    
    public boolean isListRefreshing() {
        return listRefreshing;
    }

    public void setListRefreshing(boolean listRefreshing, View footerView) {
    	if(!isDemo){
    		this.listRefreshing = listRefreshing;
    		// Second call: the footer kept by the previous call gets its end message and a hidden
    		// spinner, and is forgotten; the footerView argument is ignored on this path.
    		if(tempFooterView != null ){
    			TextView textView = (TextView)tempFooterView.findViewById(R.id.footerTextView);
    			textView.setText("No More Questions.");
    			View progressBar = tempFooterView.findViewById(R.id.footerProgressBar);
    			DiscussUtils.setProgressAnimation(progressBar);
    			progressBar.setVisibility(View.GONE);
    			tempFooterView = null;
    		} else if(footerView != null){
    			footerView.setVisibility(View.VISIBLE);
    			((TextView)footerView.findViewById(R.id.footerTextView)).setText("");
    			View progressBar = footerView.findViewById(R.id.footerProgressBar);
    			DiscussUtils.setProgressAnimation(progressBar);
    			progressBar.setVisibility(View.VISIBLE);
    		    DiscussUtils.setProgressAnimation(progressBar);
    			tempFooterView = footerView;
    		}
    	}
    }

}
