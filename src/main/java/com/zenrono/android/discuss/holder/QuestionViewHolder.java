/*
 * Caches the child views of one list row so an adapter can rebind a recycled row without looking
 * its views up again. A single holder type serves question rows, ad rows and answer rows. Fields a
 * row type doesn't use stay null unless the inflating code assigns them.
 */
package com.zenrono.android.discuss.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.android.customview.ImageViewRounded;

public class QuestionViewHolder {
	public TextView questionTxt;
	
	public ImageViewRounded writerImg;
	public ImageView voteTxt;
	public ImageView postedFromImageView;
	public TextView askedByTxt;
	public View reportDownIcon;
	public TextView voteCountTxt;
	public ImageView snapImageView;
	public TextView  writerInitial;
	
	
	public View questionInfoLayout;
	public View voteLayout;
	public View downVoteLayout;
	public View giveAnswerLayout;
	public View shareLayout;
	
	//ad view row
	public ImageView adIcon;
	public View installBtn;
	public View sponsoredTxt;
	public View adRatingBarLayout;
	public View adLoadingProgressBar;
	
	//answer
	public TextView answerTxt;
	public TextView answerCountTxt;
	public TextView timeTxt;
	public TextView downvoteCountTxt;
	public ImageView downvoteTxt;
	/**
	 * Boxed Integer that holds one of the two marker constants below, or null when it has not been
	 * set.
	 */
	public Integer isAnswerView;
	
	 /**
	  * These marker values tell answer rows apart from other rows that reuse the same holder.
	  */
	 public static final Integer IS_ANSWER_VIEW = 5;
	 public static final Integer IS_NOT_ANSWER_VIEW = 6;
	 public TextView answeredByTxt;
	 public View isNewImageView;
	 public ImageView dummyWriterImg;
	 public View questionCompleteLayout;
	
	 
	
}
