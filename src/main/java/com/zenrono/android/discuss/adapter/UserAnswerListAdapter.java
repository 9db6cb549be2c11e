/*
 * Lists the answers a user has written, each row showing the answer with its question. getView
 * inflates the answer-row layout for fresh rows and passes each question-answer pair to one
 * SetQuestionAnswerInAdapter built with the vote bitmaps. setListRefreshing toggles a load-more
 * footer: one call shows its spinner and keeps it, the next swaps the spinner for an
 * end-of-answers message.
 */
package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.to.DiscussQuestionAnswerTO;
import com.zenrono.android.discussion.R;

import java.util.List;

public class UserAnswerListAdapter extends BaseAdapter{
    
    private List<DiscussQuestionAnswerTO> questionAnswerList;
    private Context context;
    
    private SetQuestionAnswerInAdapter adapter;
    
    private View tempFooterView;
    private boolean listRefreshing;
    
    public UserAnswerListAdapter(Context context, List<DiscussQuestionAnswerTO> discussQuestionTOs,
	    Bitmap[] voteBitmaps) {
	this.questionAnswerList = discussQuestionTOs;
	this.context = context;
	
	adapter = new SetQuestionAnswerInAdapter(context, voteBitmaps);
	
    }

    @Override
    public int getCount() {
	return questionAnswerList.size();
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
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view = convertView;
	boolean newView = false;
	// newView marks a freshly inflated row so the binder can tell it from a recycled one.
	if(convertView == null){
	    view = View.inflate(context, R.layout.user_answer_item_layout, null);
	    newView = true;
	}
	DiscussQuestionAnswerTO questionAnswerTO = questionAnswerList.get(position);
	adapter.setQuestionAnswer(questionAnswerTO, view, newView, this);
	return view;
    }
    

    public boolean isListRefreshing() {
        return listRefreshing;
    }

    public void setListRefreshing(boolean listRefreshing, View footerView) {
        // The flag is stored on every call, whichever branch runs.
        this.listRefreshing = listRefreshing;
        // A footer kept by the previous call: hide its spinner, show the end message and forget
        // it; the footerView argument is unused here.
        if(tempFooterView != null ){
            View progressBar = tempFooterView.findViewById(R.id.footerProgressBar);
            progressBar.setVisibility(View.GONE);
            
            TextView textView = (TextView)tempFooterView.findViewById(R.id.footerTextView);
            DiscussUtils.setProgressAnimation(progressBar);
            textView.setText("No More Answers.");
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
