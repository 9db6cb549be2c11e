/*
 * Lists the questions a user has asked, with the same row layout and question binder as the main
 * question list but no demo mode. Ad entries get a negative id from their position before binding.
 * notifyDataSetChanged also rewrites a count label when one is set, and setListRefreshing
 * alternates a load-more footer between a loading state and an end-of-questions message on
 * successive calls.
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

public class UserQuestionListAdapter extends BaseAdapter{
    
    private List<DiscussQuestionTO> questionList;
    private Context context;
    
    private SetQuestionInAdapter adapter;
    private TextView questionCountTxtView;
    private View tempFooterView;
    private boolean listRefreshing;
    
    public UserQuestionListAdapter(Context context, List<DiscussQuestionTO> discussQuestionTOs) {
	this.questionList = discussQuestionTOs;
	this.context = context;
	
	adapter = new SetQuestionInAdapter(context, true);
	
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
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        
        // The label uses the list size: 1 gives the singular form, while 0 or 2 give the plural,
        // e.g. "2 Answers".
        if(questionCountTxtView != null){
            if(questionList.size() == 1){
        	questionCountTxtView.setText(questionList.size() + " Answer");
            } else {
        	questionCountTxtView.setText(questionList.size() + " Answers");
            }
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view = convertView;
	boolean newView = false;
	if(convertView == null){
	    view = View.inflate(context, R.layout.discussion_single_item, null);
	    newView = true;
	}
	DiscussQuestionTO discussQuestionTO = questionList.get(position);
	if (discussQuestionTO.isAd()) {
	    // Rewritten on each bind from the current position, so an ad at position 2 gets id -2 and
	    // gets a new id if it moves.
	    discussQuestionTO.setQuestionId(-position);
	}
	adapter.setQuestion(discussQuestionTO, view, newView, this);
	return view;
    }
    

    public boolean isListRefreshing() {
        return listRefreshing;
    }

    public void setListRefreshing(boolean listRefreshing, View footerView) {
        // The flag is stored on every call, whichever branch runs.
        this.listRefreshing = listRefreshing;
        // A footer kept by the previous call: start then hide its spinner, set the end message and
        // forget it; footerView is ignored on this path.
        if(tempFooterView != null ){
            View progressBar = tempFooterView.findViewById(R.id.footerProgressBar);
            DiscussUtils.setProgressAnimation(progressBar);
            progressBar.setVisibility(View.GONE);
            
            TextView textView = (TextView)tempFooterView.findViewById(R.id.footerTextView);
            textView.setText("No More Questions.");
            tempFooterView = null;
        } else if(footerView != null){
            footerView.setVisibility(View.VISIBLE);
            ((TextView)footerView.findViewById(R.id.footerTextView)).setText("");
            View progressBar = footerView.findViewById(R.id.footerProgressBar);
            DiscussUtils.setProgressAnimation(progressBar);
            progressBar.setVisibility(View.VISIBLE);
            tempFooterView = footerView;
        }
    }

    public interface AnswerListBtnClicked {
        void postAnswerListBtnClicked();
    }
}
