/*
 * Binds an answer and the question it belongs to into one row: the answer part goes to
 * SetAnswerInAdapter, then the question text is written through the QuestionViewHolder kept as the
 * view's tag.
 */
package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.discuss.holder.QuestionViewHolder;
import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionAnswerTO;
import com.zenrono.android.discuss.to.DiscussQuestionTO;

public class SetQuestionAnswerInAdapter extends BaseAdapterForImageLoading{
    private SetAnswerInAdapter answerInAdapter;
    
    public SetQuestionAnswerInAdapter(Context context, Bitmap[] voteBitmaps){
        answerInAdapter = new SetAnswerInAdapter(context, voteBitmaps);
    }
    
    public void setQuestionAnswer(DiscussQuestionAnswerTO discussQuestionAnswerTO, View view,
            	boolean newView, BaseAdapter adapter) {
        DiscussAnswerTO discussAnswerTO = discussQuestionAnswerTO.getDiscussAnswerTO();
        // The answer is bound before the question, and the cast below needs the view's tag to be a
        // QuestionViewHolder once this call returns.
        answerInAdapter.setAnswer(discussAnswerTO, view, true, newView, adapter);
        
        DiscussQuestionTO discussQuestionTO = discussQuestionAnswerTO.getDiscussQuestionTO();
        QuestionViewHolder viewHolder = (QuestionViewHolder)view.getTag();
        TextView questionTxt = viewHolder.questionTxt;
        // Ad questions keep the text view's current visibility, but the text is still set below.
        if (!discussQuestionTO.isAd() && viewHolder.questionTxt != null) {
            viewHolder.questionTxt.setVisibility(View.VISIBLE);
        }
        // The question text is parsed as HTML after the QUES: prefix, so markup in it renders as
        // formatting.
        Spanned htmlSpan = Html.fromHtml("QUES: " + discussQuestionTO.getQuestionTxt());
        questionTxt.setText(htmlSpan);
    }

}
