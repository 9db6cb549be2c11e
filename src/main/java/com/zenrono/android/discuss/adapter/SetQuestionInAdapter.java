/*
 * Binds one discussion question, or one native ad carried in a question item, into a list row, for
 * use by an adapter that passes in the row view and whether it was just inflated. setQuestion is
 * the entry point: on a fresh view it finds the child views once, stores them in a
 * QuestionViewHolder tag and applies screen-based sizes, then picks the ad layout or the question
 * layout. In the question layout each setX helper fills one part of the row and attaches click and
 * touch listeners that open activities, share, report or vote. Vote clicks change the shared
 * DiscussQuestionTO and the count views at once and then send the vote in the background. The
 * isDemo flag, fixed at construction, turns off every click action, so rows only display.
 */
package com.zenrono.android.discuss.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.AnswerListActivity;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.android.discuss.common.UnfollowListener;
import com.zenrono.android.discuss.holder.QuestionViewHolder;
import com.zenrono.android.discuss.process.VoteQuestionTask;
import com.zenrono.android.discuss.to.DiscussQuestionTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discuss.util.DiscussUtil;
import com.zenrono.android.discussion.R;
import com.zenrono.android.inmobi.NativeAdUnit;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SetQuestionInAdapter extends BaseAdapterForImageLoading
{
	/**
	 * Scale animations for the press feedback on the vote, answer and share controls; all are
	 * built once in the constructors and shared by every row this adapter binds.
	 */
	private ScaleAnimation				 growGiveQuestionAnimation;
	private ScaleAnimation				 growGiveShareAnimation;
	private ScaleAnimation				 growQuestionDown;
	private ScaleAnimation				 growQuestionTop;
	private Animation					 shrinkGiveAnswerAnimation;
	private ScaleAnimation				 shrinkGiveShareAnimation;
	private ScaleAnimation				 shrinkQuestionDown;
	private Animation					 shrinkQuestionTop;
	/**
	 * Placeholder profile pictures; setWriterInitial picks one by the writer's numeric user id
	 * modulo 6, so the array must keep six entries.
	 */
	public int[]						 initialDrawable = { R.drawable.dummy_profile_pic_1,
			R.drawable.dummy_profile_pic_2,
			R.drawable.dummy_profile_pic_3,
			R.drawable.dummy_profile_pic_4,
			R.drawable.dummy_profile_pic_5,
			R.drawable.dummy_profile_pic_6 };
	private Context						 context;
	/**
	 * When false, the give-answer control is hidden (INVISIBLE, so it keeps its space) and the
	 * highlighted answer text is never shown.
	 */
	private boolean						 showGiveAnswer;
	/**
	 * Icon and text sizes derived from the screen by setSizeValues and applied to each newly
	 * inflated row in setSizes.
	 */
	private QuestionInfoSize			 infoSize;
	/**
	 * Display-only mode: click actions check this flag, and touch animations are not attached when
	 * it is set.
	 */
	private boolean						 isDemo;

	/**
	 * Builds an adapter with isDemo left false. The context is cast to Activity to measure the
	 * screen, so it must be an Activity.
	 */
	public SetQuestionInAdapter(Context myContext, boolean showGiveAnswer)
	{
		this.context = myContext;
		this.showGiveAnswer = showGiveAnswer;
		// The field is always null at this point, so the sizes are computed once for each adapter
		// instance.
		if (infoSize == null)
		{
			infoSize = setSizeValues((Activity)myContext);
		}

		setQuestionDownVoteAnimation();
		setQuestionUpVoteAnimation();
		setGiveAnswerAnimation();
		setShareAnimation();

		// Images loaded through the inherited image loader are cached in memory and on disc, and
		// EXIF orientation is honoured.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();
	}

	/**
	 * Same as the other constructor, but also sets demo mode, which disables every click action in
	 * the rows.
	 */
	public SetQuestionInAdapter(Context myContext, boolean showGiveAnswer, boolean isDemo)
	{
		this.context = myContext;
		this.showGiveAnswer = showGiveAnswer;
		this.isDemo = isDemo;
		if (infoSize == null)
		{
			infoSize = setSizeValues((Activity)myContext);
		}

		setQuestionDownVoteAnimation();
		setQuestionUpVoteAnimation();
		setGiveAnswerAnimation();
		setShareAnimation();

		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();
	}

	/**
	 * Looks up every child view once and stores it in the holder, so rebinding a recycled row
	 * skips the view searches. The holder is marked as a question view rather than an answer view.
	 */
	private void setHolder(QuestionViewHolder holder, View v)
	{
		holder.writerImg = (ImageViewRounded)v.findViewById(R.id.writerImg);
		holder.reportDownIcon = v.findViewById(R.id.reportDownIcon);
		holder.writerInitial = (TextView)v.findViewById(R.id.writerInitial);
		holder.askedByTxt = (TextView)v.findViewById(R.id.askedByTxt);
		holder.answerCountTxt = (TextView)v.findViewById(R.id.answerCountTxt);
		holder.downvoteCountTxt = (TextView)v.findViewById(R.id.downvoteCountTxt);
		holder.downvoteTxt = (ImageView)v.findViewById(R.id.downvoteTxt);
		holder.questionTxt = (TextView)v.findViewById(R.id.questionTxt);
		holder.timeTxt = (TextView)v.findViewById(R.id.timeTxt);
		holder.voteTxt = (ImageView)v.findViewById(R.id.voteTxt);
		holder.voteCountTxt = (TextView)v.findViewById(R.id.voteCountTxt);
		holder.giveAnswerLayout = v.findViewById(R.id.giveAnswerLayout);
		holder.answerTxt = (TextView)v.findViewById(R.id.answerTxt);
		holder.shareLayout = v.findViewById(R.id.shareLayout);
		holder.isNewImageView = v.findViewById(R.id.isNewImageView);
		holder.voteLayout = v.findViewById(R.id.voteLayout);
		holder.downVoteLayout = v.findViewById(R.id.downVoteLayout);
		holder.postedFromImageView = (ImageView)v.findViewById(R.id.postedFromImageView);
		holder.isAnswerView = QuestionViewHolder.IS_NOT_ANSWER_VIEW;
		holder.questionInfoLayout = v.findViewById(R.id.questionInfoLayout);
		holder.installBtn = v.findViewById(R.id.installBtn);
		holder.snapImageView = (ImageView)v.findViewById(R.id.snapImageView);
		holder.adIcon = (ImageView)v.findViewById(R.id.adIcon);
		holder.sponsoredTxt = v.findViewById(R.id.sponsoredTxt);
		holder.adRatingBarLayout = v.findViewById(R.id.adRatingBarLayout);
		holder.adLoadingProgressBar = v.findViewById(R.id.adLoadingProgressBar);
		holder.questionCompleteLayout = v.findViewById(R.id.questionCompleteLayout);
	}

	/**
	 * Fills a row for one item. When newView is true the holder is created, attached as the view's
	 * tag and the sizes are applied; otherwise the holder must already be in the tag from an
	 * earlier newView call, or the cast yields null and the next access fails. The adapter
	 * argument is passed through to setAd only.
	 */
	public void setQuestion(final DiscussQuestionTO questionTO, View view, boolean newView, BaseAdapter adapter)
	{
		final QuestionViewHolder holder;
		if (newView)
		{
			holder = new QuestionViewHolder();
			this.setHolder(holder, view);
			view.setTag(holder);
			this.setSizes(view);
		}
		else
		{
			holder = (QuestionViewHolder)view.getTag();
		}
		// Ad rows hide the author, time, answer count and report parts and show the install
		// button, snap image, icon, sponsored label and rating.
		if (questionTO.isAd())
		{
			holder.questionTxt.setVisibility(View.VISIBLE);
			holder.questionInfoLayout.setVisibility(View.GONE);
			holder.installBtn.setVisibility(View.VISIBLE);
			holder.snapImageView.setVisibility(View.VISIBLE);
			holder.answerCountTxt.setVisibility(View.GONE);
			holder.answerTxt.setVisibility(View.GONE);
			holder.postedFromImageView.setVisibility(View.GONE);
			holder.timeTxt.setVisibility(View.GONE);
			holder.adIcon.setVisibility(View.VISIBLE);
			holder.writerImg.setVisibility(View.GONE);
			holder.reportDownIcon.setVisibility(View.GONE);
			holder.sponsoredTxt.setVisibility(View.VISIBLE);
			holder.adRatingBarLayout.setVisibility(View.VISIBLE);
			holder.questionCompleteLayout.setVisibility(View.VISIBLE);
			holder.adLoadingProgressBar.setVisibility(View.GONE);
			holder.isNewImageView.setVisibility(View.GONE);
			this.setAd(view, questionTO, holder, adapter);
		}
		else
		{
			// A visible install button means this recycled view last showed an ad, so the question
			// layout's visibilities are put back before filling it; views that never showed an ad
			// skip this reset.
			if (holder.installBtn.getVisibility() == View.VISIBLE)
			{
				//was earlier ad view set to normal view things
				holder.questionTxt.setVisibility(View.VISIBLE);
				holder.questionInfoLayout.setVisibility(View.VISIBLE);
				holder.installBtn.setVisibility(View.GONE);
				holder.snapImageView.setVisibility(View.GONE);
				holder.answerCountTxt.setVisibility(View.VISIBLE);
				holder.answerTxt.setVisibility(View.VISIBLE);
				holder.postedFromImageView.setVisibility(View.VISIBLE);
				holder.timeTxt.setVisibility(View.VISIBLE);
				holder.adIcon.setVisibility(View.INVISIBLE);
				holder.writerImg.setVisibility(View.VISIBLE);
				holder.reportDownIcon.setVisibility(View.VISIBLE);
				holder.sponsoredTxt.setVisibility(View.GONE);
				holder.adRatingBarLayout.setVisibility(View.GONE);
				holder.questionCompleteLayout.setVisibility(View.VISIBLE);
				holder.adLoadingProgressBar.setVisibility(View.GONE);
				holder.isNewImageView.setVisibility(View.GONE);
			}

			// setAnswerCount also sets up the give-answer control, so only one call is needed
			// here.
			this.setWriterInitial(view, questionTO, holder);

			this.setAnswerCount(view, questionTO, holder);
			this.setAskedBy(view, questionTO, holder);
			this.setQuestionTxt(view, questionTO, holder);
			this.setTime(view, questionTO, holder);
			TextView upVoteCountView = holder.voteCountTxt;
			TextView downVoteCountView = holder.downvoteCountTxt;

			ImageView upVoteImageView = holder.voteTxt;
			ImageView downVoteImageView = holder.downvoteTxt;

			// Both vote helpers receive both count and icon views, because voting one way has to
			// undo the opposite vote on screen.
			this.setUpVoteCount(view, questionTO, downVoteCountView, upVoteCountView, upVoteImageView, downVoteImageView,
					holder);
			this.setDownVoteCount(view, questionTO, downVoteCountView, upVoteCountView, upVoteImageView,
					downVoteImageView, holder);

			this.setShowNew(view, questionTO, holder);
			this.setShare(view, questionTO, holder);
			this.setReportIcon(view, questionTO, holder);
		}

	}

	/**
	 * Fills the ad row from the item's NativeAdUnit. While the item has no ad unit yet, the row
	 * shows only a progress bar; the content layout appears once a later bind finds the unit
	 * present.
	 */
	private void setAd(final View view, final DiscussQuestionTO questionTO, QuestionViewHolder holder,
			BaseAdapter adapter)
	{
		TextView askedByView = holder.askedByTxt;
		TextView questionTxt = holder.questionTxt;

		if (questionTO.getAdUnit() != null)
		{
			final NativeAdUnit adUnit = questionTO.getAdUnit();
			askedByView.setText(adUnit.getTitle());
			questionTxt.setText(adUnit.getDescription());
			this.imageLoader.displayImage(adUnit.getIconUrl(), holder.adIcon, this.options, this.animateFirstListener);

			// The snap image takes the screen width minus four times the layout padding, and its
			// height keeps the ad's aspect ratio: for a 1080 px screen, 16 px padding and ratio
			// 1.91, the width is 1016 and the height is (int)(1016 / 1.91) = 531.
			double ratio = adUnit.getSnapAspectRatio();
			ViewGroup.LayoutParams lp = holder.snapImageView.getLayoutParams();
			int tempWidth = this.context.getResources().getDisplayMetrics().widthPixels
					- this.context.getResources().getDimensionPixelSize(R.dimen.questionLayoutPadding) * 4;
			lp.height = (int)(tempWidth / ratio);
			holder.snapImageView.setLayoutParams(lp);
			this.imageLoader.displayImage(adUnit.getSnapUrl(), holder.snapImageView, this.options,
					this.animateFirstListener);

			holder.installBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Opens the ad's landing address with ACTION_VIEW, so whichever app handles
					// that URI, normally a browser, is started.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUnit.getLandingURL()));
					SetQuestionInAdapter.this.context.startActivity(browserIntent);

				}
			});

			// rating stars are looked up by id name ratingStar0..ratingStar4
			for (int i = 0; i < 5; i++)
			{
				// Resolves the id by name at run time, so the row layout must contain views named
				// ratingStar0 to ratingStar4.
				int dimenId = this.context.getResources().getIdentifier("id/ratingStar" + i, null,
						this.context.getPackageName());
				ImageView ratingImgView = (ImageView)view.findViewById(dimenId);
				ViewGroup.LayoutParams layoutParams = ratingImgView.getLayoutParams();
				layoutParams.width = this.context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
				layoutParams.height = this.context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);

				// Star i+1 is coloured when it does not exceed the rating: with rating 3.5, stars
				// 1 to 3 are red and stars 4 and 5 are grey, so half stars round down.
				if (i + 1 <= adUnit.getRating())
				{
					ratingImgView.setImageResource(R.drawable.course_red_rating_icon);
				}
				else
				{
					ratingImgView.setImageResource(R.drawable.course_grey_rating_icon);
				}
			}

			holder.adLoadingProgressBar.setVisibility(View.GONE);
			holder.questionCompleteLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.adLoadingProgressBar.setVisibility(View.VISIBLE);
			holder.questionCompleteLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the report icon above its siblings so overlapping views don't take its taps, and opens
	 * the report popup for this question unless in demo mode.
	 */
	private void setReportIcon(View view, final DiscussQuestionTO questionTO, QuestionViewHolder holder)
	{
		View reportIcon = holder.reportDownIcon;
		reportIcon.bringToFront();

		reportIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isDemo == false)
				{
					new DiscussUtil().showReportErrorQuestionPopup(questionTO, SetQuestionInAdapter.this.context);
				}
			}
		});
	}

	/**
	 * Computes shared size values from the screen. setScales runs first because the icon size
	 * reads LoginLibConstants.scaleX, which that call sets. The icon is 32 scaled by scaleX and
	 * capped at 50 px: scaleX 1.5 gives 48, scaleX 2 gives 64, which is capped to 50. The text
	 * size is the screen width in inches divided by 28, capped at 0.09 inch: 1080 px at 420 xdpi
	 * is about 2.57 in, giving 0.092, which is capped to 0.09.
	 */
	public static QuestionInfoSize setSizeValues(Activity activity)
	{
		LoginLibUtils.setScales(activity);
		QuestionInfoSize infoSize = new QuestionInfoSize();

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float widthInch = metrics.widthPixels / metrics.xdpi;
		int addAnswerIcon = (int)(32 * LoginLibConstants.scaleX);

		float addAnswerTxt = widthInch / 28f;

		if (addAnswerIcon > 50)
			addAnswerIcon = 50;

		if (addAnswerTxt > 0.09)
			addAnswerTxt = 0.09f;

		infoSize.setAddAnswerIconSize(addAnswerIcon);
		infoSize.setAddAnswerTxtSize(addAnswerTxt);

		return infoSize;
	}

	/**
	 * Applies the shared sizes to a newly inflated row: four icons become square at the icon size
	 * and four labels use the inch-based text size.
	 */
	private void setSizes(View view)
	{
		View addAnswerIcon = view.findViewById(R.id.addAnswerIcon);
		TextView giveAnswerTxt = (TextView)view.findViewById(R.id.giveAnswerTxt);
		View shareImgIcon = view.findViewById(R.id.shareImgIcon);
		TextView shareTxt = (TextView)view.findViewById(R.id.shareTxt);
		View voteTxt = view.findViewById(R.id.voteTxt);
		TextView voteCountTxt = (TextView)view.findViewById(R.id.voteCountTxt);
		View downvoteTxt = view.findViewById(R.id.downvoteTxt);
		TextView downvoteCountTxt = (TextView)view.findViewById(R.id.downvoteCountTxt);

		this.setParams(addAnswerIcon);
		this.setParams(shareImgIcon);
		this.setParams(voteTxt);
		this.setParams(downvoteTxt);

		//textviews, sized in inches
		shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, this.infoSize.getAddAnswerTxtSize());
		giveAnswerTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, this.infoSize.getAddAnswerTxtSize());
		voteCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, this.infoSize.getAddAnswerTxtSize());
		downvoteCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, this.infoSize.getAddAnswerTxtSize());

	}

	/**
	 * Makes the view a square whose side is the icon size in pixels.
	 */
	private void setParams(View view)
	{
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = this.infoSize.getAddAnswerIconSize();
		layoutParams.height = this.infoSize.getAddAnswerIconSize();
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Shows the new badge once for an item flagged as new, then fades it out after five seconds.
	 */
	private void setShowNew(View view, DiscussQuestionTO question, QuestionViewHolder holder)
	{
		final View tempView = holder.isNewImageView;

		if (question.isShowNew())
		{
			tempView.setVisibility(View.VISIBLE);
			// The flag is cleared at once, so later binds of the same item, for example after
			// scrolling, hide the badge instead of showing it again.
			question.setShowNew(false);

			Timer timer = new Timer();
			// The timer task runs on a background thread, so the fade is posted to the UI thread.
			// The context is cast to Activity inside the try, so a failing cast or post is caught
			// and logged rather than crashing the timer thread.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{
						((Activity)SetQuestionInAdapter.this.context).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (tempView != null)
								{
									AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
									alphaAnimation.setDuration(200);
									// Fill-after keeps the badge at zero alpha once the 200 ms
									// fade ends, even though its visibility stays VISIBLE.
									alphaAnimation.setFillAfter(true);
									tempView.startAnimation(alphaAnimation);
								}
							}
						});
					}
					catch (RuntimeException e)
					{
						LoginLibUtils.printException(e);
					}
				}
			}, 5000);
		}
		else
		{
			tempView.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the writer profile with a WriterTO built only from the name, user id and profile image
	 * the question carries; counts, points, about-me text and gender are given as zeros and empty
	 * strings.
	 */
	private void startWriterActivity(DiscussQuestionTO question)
	{
		Intent intent = new Intent(this.context, WriterProfileActivity.class);
		WriterTO writerTO = new WriterTO();
		writerTO.setName(question.getName());
		writerTO.setAnswersCount(0);
		writerTO.setAboutMe("");
		writerTO.setGender("");
		writerTO.setPoints(0);
		writerTO.setUserId(question.getUserId());
		writerTO.setProfileImg(question.getProfileImg());
		writerTO.setQuestionsCount(0);

		intent.putExtra("writerTO", writerTO);
		this.context.startActivity(intent);
	}

	/**
	 * Shows the writer's picture, using a placeholder drawable chosen from the user id, and opens
	 * the writer's profile on tap unless in demo mode.
	 */
	private void setWriterInitial(View view, final DiscussQuestionTO question, QuestionViewHolder holder)
	{
		String profileImg = question.getProfileImg();

		//placeholder profile picture chosen by user id
		int tempColor = this.initialDrawable[Integer.parseInt(question.getUserId()) % 6];

		ImageViewRounded writerImgImageView = holder.writerImg;

		//setting image
		if (profileImg != null && profileImg.length() > 0 && profileImg.equalsIgnoreCase("null") == false)
		{
			String webPath = profileImg;

			// Paths that lack that marker are relative, so they are prefixed with the site's base
			// address; paths that contain it are loaded as given.
			if (profileImg.contains("facebook") == false)
				webPath = "http://www.studyhub.example/" + profileImg;

			// The placeholder is set first so the row never keeps a recycled row's picture while
			// the remote image is still loading.
			writerImgImageView.setImageResource(tempColor);
			this.imageLoader.displayImage(webPath, writerImgImageView, this.options, this.animateFirstListener);
		}
		else
		{
			writerImgImageView.setImageResource(tempColor);
		}

		writerImgImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SetQuestionInAdapter.this.isDemo == false)
				{
					startWriterActivity(question);
				}
			}
		});

		TextView writerInitial = holder.writerInitial;
		writerInitial.setVisibility(View.GONE);
	}

	/**
	 * Shows the up-vote count and icon state and wires the up-vote click. A click does nothing in
	 * demo mode or when the question is already up-voted, so the count can rise only once per
	 * item.
	 */
	private void setUpVoteCount(View view, final DiscussQuestionTO questionTO, final TextView downVoteCountView,
			final TextView upVoteCountView, final ImageView upVoteImageView, final ImageView downVoteImageView,
			QuestionViewHolder holder)
	{

		upVoteCountView.setText("" + questionTO.getUpVoteCount());

		if (questionTO.isUpVoted())
		{
			upVoteImageView.setImageResource(R.drawable.vote_icon);
		}
		else
		{
			upVoteImageView.setImageResource(R.drawable.vote_icon_normal);
		}

		View voteLayout = holder.voteLayout;

		voteLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SetQuestionInAdapter.this.isDemo == false)
					if (questionTO.isUpVoted() == false)
					{

						questionTO.setUpVoted(true);

						// A context that implements UnfollowListener is told about the vote so it
						// can update its follow text.
						if (SetQuestionInAdapter.this.context instanceof UnfollowListener)
						{
							UnfollowListener listener = (UnfollowListener)SetQuestionInAdapter.this.context;
							listener.setUnFollowText(true);
						}

						// Switching from a down vote removes it first: with 5 up and 2 down and
						// the question down-voted, a click leaves 1 down and 6 up.
						if (questionTO.isDownVoted())
						{
							questionTO.setDownVoteCount(questionTO.getDownVoteCount() - 1);
							questionTO.setDownVoted(false);
							downVoteCountView.setText("" + questionTO.getDownVoteCount());
							downVoteImageView.setImageResource(R.drawable.vote_down_icon_normal);
						}

						upVoteImageView.setImageResource(R.drawable.vote_icon);
						questionTO.setUpVoteCount(questionTO.getUpVoteCount() + 1);
						upVoteCountView.setText("" + questionTO.getUpVoteCount());

						// The vote is sent after the screen is updated; the task callbacks are
						// empty, so the shown counts stay as set here whatever the server answers.
						voteQuestion("" + questionTO.getQuestionId(), "up");
					}
			}

		});

		setUpVoteTouchListener(voteLayout);

	}

	/**
	 * Sends a question vote with direction "up" or "down". From Honeycomb on, the task runs on the
	 * thread pool executor so it doesn't queue behind other AsyncTasks on the serial default.
	 */
	private void voteQuestion(String questionId, String uporDown)
	{
		LocalVoteQuestionTask localVoteQuestionTask = new LocalVoteQuestionTask(questionId, uporDown, this.context, true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			localVoteQuestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			localVoteQuestionTask.execute();

	}

	/**
	 * VoteQuestionTask with empty result callbacks, used for voting on questions from list rows.
	 */
	private class LocalVoteQuestionTask extends VoteQuestionTask
	{

		public LocalVoteQuestionTask(String questionId, String uporDown, Context context, boolean isQuestion)
		{
			super(questionId, uporDown, context, isQuestion);
		}

		@Override
		public void postSuccessful()
		{
		}

		@Override
		public void postFailed()
		{
		}
	}

	/**
	 * Mirror of setUpVoteCount for down votes: a click applies at most one down vote, removing an
	 * existing up vote first, and then sends "down".
	 */
	private void setDownVoteCount(View view, final DiscussQuestionTO questionTO, final TextView downVoteCountView,
			final TextView upVoteCountView, final ImageView upVoteImageView, final ImageView downVoteImageView,
			QuestionViewHolder holder)
	{

		downVoteCountView.setText("" + questionTO.getDownVoteCount());

		if (questionTO.isDownVoted())
		{
			downVoteImageView.setImageResource(R.drawable.vote_down_icon);
		}
		else
		{
			downVoteImageView.setImageResource(R.drawable.vote_down_icon_normal);
		}

		View voteLayout = holder.downVoteLayout;

		voteLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SetQuestionInAdapter.this.isDemo == false)
					if (questionTO.isDownVoted() == false)
					{
						questionTO.setDownVoted(true);

						if (questionTO.isUpVoted())
						{
							questionTO.setUpVoteCount(questionTO.getUpVoteCount() - 1);
							questionTO.setUpVoted(false);
							upVoteCountView.setText("" + questionTO.getUpVoteCount());
							upVoteImageView.setImageResource(R.drawable.vote_icon_normal);
						}

						downVoteImageView.setImageResource(R.drawable.vote_down_icon);
						questionTO.setDownVoteCount(questionTO.getDownVoteCount() + 1);
						downVoteCountView.setText("" + questionTO.getDownVoteCount());

						voteQuestion("" + questionTO.getQuestionId(), "down");
					}
			}

		});

		this.setTouchListener(voteLayout);

	}

	/**
	 * Down-vote press feedback: grow scales from 1 to 2 and shrink from 2 to 1 about the view's
	 * centre, each for 200 ms, and fill-after holds the end scale.
	 */
	private void setQuestionDownVoteAnimation()
	{
		this.shrinkQuestionDown = new ScaleAnimation(2, 1, 2, 1,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		this.shrinkQuestionDown.setDuration(200);
		this.shrinkQuestionDown.setFillAfter(true);

		this.growQuestionDown = new ScaleAnimation(1, 2, 1, 2,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		this.growQuestionDown.setDuration(200);
		this.growQuestionDown.setFillAfter(true);
	}

	/**
	 * Up-vote press feedback, with the same 1 to 2 and 2 to 1 scales as the down-vote pair.
	 */
	private void setQuestionUpVoteAnimation()
	{
		this.shrinkQuestionTop = new ScaleAnimation(2, 1, 2, 1,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		this.shrinkQuestionTop.setDuration(200);
		this.shrinkQuestionTop.setFillAfter(true);

		this.growQuestionTop = new ScaleAnimation(1, 2, 1, 2,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		this.growQuestionTop.setDuration(200);
		this.growQuestionTop.setFillAfter(true);
	}

	/**
	 * Give-answer press feedback: the animation named shrink actually scales from 1 to 1.2 and is
	 * played on press; the other scales back from 1.2 to 1 on release.
	 */
	private void setGiveAnswerAnimation()
	{
		this.shrinkGiveAnswerAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
				android.view.animation.Animation.RELATIVE_TO_SELF,
				0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		this.shrinkGiveAnswerAnimation.setDuration(200);
		this.shrinkGiveAnswerAnimation.setFillAfter(true);

		this.growGiveQuestionAnimation = new ScaleAnimation(1.2f, 1f, 1.2f,
				1f, android.view.animation.Animation.RELATIVE_TO_SELF,
				0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		this.growGiveQuestionAnimation.setDuration(200);
		this.growGiveQuestionAnimation.setFillAfter(true);
	}

	/**
	 * Share press feedback with the same 1 to 1.2 and 1.2 to 1 scales as the give-answer pair.
	 */
	private void setShareAnimation()
	{
		this.shrinkGiveShareAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
				android.view.animation.Animation.RELATIVE_TO_SELF,
				0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		this.shrinkGiveShareAnimation.setDuration(200);
		this.shrinkGiveShareAnimation.setFillAfter(true);

		this.growGiveShareAnimation = new ScaleAnimation(1.2f, 1f, 1.2f,
				1f, android.view.animation.Animation.RELATIVE_TO_SELF,
				0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		this.growGiveShareAnimation.setDuration(200);
		this.growGiveShareAnimation.setFillAfter(true);
	}

	/**
	 * Plays the grow animation when the up-vote layout is pressed and the shrink animation on
	 * release or cancel; nothing is attached in demo mode.
	 */
	private void setUpVoteTouchListener(View view)
	{
		if (this.isDemo == false)
		{
			view.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (SetQuestionInAdapter.this.growQuestionTop != null)
						{
							v.startAnimation(SetQuestionInAdapter.this.growQuestionTop);
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (SetQuestionInAdapter.this.shrinkQuestionTop != null)
						{
							v.startAnimation(SetQuestionInAdapter.this.shrinkQuestionTop);
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						if (SetQuestionInAdapter.this.shrinkQuestionTop != null)
						{
							v.startAnimation(SetQuestionInAdapter.this.shrinkQuestionTop);
						}
					}
					// Returning false leaves the event unconsumed, so the click listener on the
					// same view still fires.
					return false;
				}
			});
		}
	}

	/**
	 * Same press and release handling as setUpVoteTouchListener, using the down-vote animations.
	 */
	private void setTouchListener(View view)
	{
		if (this.isDemo == false)
		{
			view.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (SetQuestionInAdapter.this.growQuestionDown != null)
						{
							v.startAnimation(SetQuestionInAdapter.this.growQuestionDown);
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (SetQuestionInAdapter.this.shrinkQuestionDown != null)
						{
							v.startAnimation(SetQuestionInAdapter.this.shrinkQuestionDown);
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						if (SetQuestionInAdapter.this.shrinkQuestionDown != null)
						{
							v.startAnimation(SetQuestionInAdapter.this.shrinkQuestionDown);
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Writes the answer count with the singular word only for exactly 1, so 0 reads "0 answers",
	 * then sets up the give-answer control.
	 */
	private void setAnswerCount(View view, DiscussQuestionTO questionTO, QuestionViewHolder holder)
	{
		TextView voteCount = holder.answerCountTxt;
		if (questionTO.getAnswerCount() == 1)
		{
			voteCount.setText(questionTO.getAnswerCount() + " answer");
		}
		else
		{
			voteCount.setText(questionTO.getAnswerCount() + " answers");
		}
		this.setGiveAnswerView(view, questionTO, holder);
	}

	/**
	 * Shows the give-answer control when enabled; a tap opens AnswerListActivity for the question
	 * with the keyboard requested.
	 */
	private void setGiveAnswerView(View view, final DiscussQuestionTO questionTO, QuestionViewHolder holder)
	{
		View giveAnswerView = holder.giveAnswerLayout;
		if (this.showGiveAnswer)
		{
			giveAnswerView.setVisibility(View.VISIBLE);
			giveAnswerView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (SetQuestionInAdapter.this.isDemo == false)
					{
						Intent intent = new Intent(SetQuestionInAdapter.this.context, AnswerListActivity.class);
						intent.putExtra("question", questionTO);
						intent.putExtra("openKeyboard", true);
						SetQuestionInAdapter.this.context.startActivity(intent);
					}
				}
			});

			if (this.isDemo == false)
			{
				giveAnswerView.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN)
						{
							if (SetQuestionInAdapter.this.shrinkGiveAnswerAnimation != null)
							{
								v.startAnimation(SetQuestionInAdapter.this.shrinkGiveAnswerAnimation);
							}
						}
						else if (event.getAction() == MotionEvent.ACTION_UP)
						{
							if (SetQuestionInAdapter.this.growGiveQuestionAnimation != null)
							{
								v.startAnimation(SetQuestionInAdapter.this.growGiveQuestionAnimation);
							}
						}
						else if (event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							if (SetQuestionInAdapter.this.growGiveQuestionAnimation != null)
							{
								v.startAnimation(SetQuestionInAdapter.this.growGiveQuestionAnimation);
							}
						}
						return false;
					}
				});
			}
		}
		else
		{
			giveAnswerView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows who asked, and opens that writer's profile on tap unless in demo mode.
	 */
	private void setAskedBy(View view, final DiscussQuestionTO questionTO, QuestionViewHolder holder)
	{
		TextView askedByTxt = holder.askedByTxt;
		askedByTxt.setText(questionTO.getAskedBy());

		askedByTxt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (SetQuestionInAdapter.this.isDemo == false)
				{
					startWriterActivity(questionTO);
				}
			}
		});
	}

	/**
	 * Prefers the item's display time string and falls back to its creation date when that string
	 * is null or empty, then picks the mobile or browser icon from the posting source.
	 */
	private void setTime(View view, DiscussQuestionTO questionTO, QuestionViewHolder holder)
	{
		TextView timeTxt = holder.timeTxt;
		if (questionTO.getShowTime() != null && questionTO.getShowTime().length() > 0)
		{
			timeTxt.setText(questionTO.getShowTime());
		}
		else
		{
			timeTxt.setText(questionTO.getQuestionCreationDateShow());
		}

		ImageView postedFromImageView = holder.postedFromImageView;

		try
		{
			// A null posting source throws here and is swallowed, so the icon keeps whatever this
			// recycled row showed before.
			if (questionTO.getPostedFrom().equalsIgnoreCase("mobile") == true)
			{
				postedFromImageView.setImageResource(R.drawable.mobile_icon);
			}
			else
			{
				postedFromImageView.setImageResource(R.drawable.browser_icon);
			}
		}
		catch (RuntimeException e)
		{

		}
	}

	/**
	 * Renders the question as HTML and, when answers are shown, the highlighted answer with a
	 * coloured bold prefix. The text view is made unfocusable so it doesn't take focus or clicks
	 * meant for the list row.
	 */
	private void setQuestionTxt(View view, DiscussQuestionTO questionTO, QuestionViewHolder holder)
	{
		TextView questionTxt = holder.questionTxt;
		questionTxt.setVisibility(View.VISIBLE);

		@SuppressWarnings("deprecation")
		Spanned questionText = Html.fromHtml(questionTO.getQuestionTxt());
		questionTxt.setText(noTrailingwhiteLines(questionText));

		questionTxt.setFocusable(false);
		questionTxt.setFocusableInTouchMode(false);

		TextView answerText = holder.answerTxt;

		if (questionTO.getImpAnswerTxt() != null && questionTO.getImpAnswerTxt().length() > 0 && this.showGiveAnswer)
		{
			String impAnswerTxt = questionTO.getImpAnswerTxt();

			// Images and paragraph tags are removed before rendering, so the answer becomes one
			// inline run after the prefix and an answer made only of images is hidden.
			impAnswerTxt = impAnswerTxt.replaceAll("<img.+?>", "");
			impAnswerTxt = impAnswerTxt.replaceAll("<p[^>]*?>", "");
			impAnswerTxt = impAnswerTxt.replaceAll("</p>", "");

			if (impAnswerTxt.length() == 0)
			{
				answerText.setVisibility(View.GONE);
			}
			else
			{
				@SuppressWarnings("deprecation")
				Spanned cs = Html.fromHtml("<font color=\"#4dbf5b\"><b>ANS:</b></font> " + impAnswerTxt);
				answerText.setText(noTrailingwhiteLines(cs));
				answerText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			answerText.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes trailing newlines that HTML rendering leaves, e.g. "abc\n\n" becomes "abc". An empty
	 * text makes charAt(-1) throw, which is caught and logged, so empty text comes back unchanged.
	 */
	private CharSequence noTrailingwhiteLines(CharSequence text)
	{
		try
		{
			while (text.charAt(text.length() - 1) == '\n')
			{
				text = text.subSequence(0, text.length() - 1);
			}
		}
		catch (RuntimeException e)
		{
			LoginLibUtils.printException(e);
		}
		return text;
	}

	/**
	 * Shares the item's own subject and text, falling back to a fixed subject and to a short
	 * prefix of the question plus a link built from the question id.
	 */
	private void shareQuestion(final DiscussQuestionTO questionTO)
	{
		String shareSubject = questionTO.getShareSubject();
		String shareText = questionTO.getShareText();

		if (shareSubject == null || shareSubject.length() == 0)
		{
			shareSubject = "Check this question.";
		}

		if (shareText == null || shareText.length() == 0)
		{
			String questionId = "" + questionTO.getQuestionId();

			String text = questionTO.getQuestionTxt();

			// Texts longer than 30 characters are cut to their first 28; a text of 29 or 30
			// characters is kept whole.
			if (text.length() > 30)
			{
				text = text.substring(0, 28);
			}

			shareText = text + " "
					+ "http://studyhub.example/How-to-prepare-for-exam-/QUESTIONID-wqsq".replace("QUESTIONID", questionId);
		}

		LoginLibUtils.startGeneralSharing(this.context, shareSubject, shareText);
	}

	/**
	 * Wires the share control: a tap shares unless in demo mode, and outside demo mode a press
	 * scales it up and a release or cancel scales it back.
	 */
	private void setShare(View view, final DiscussQuestionTO questionTO, QuestionViewHolder holder)
	{
		View shareView = holder.shareLayout;

		shareView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (SetQuestionInAdapter.this.isDemo == false)
				{
					shareQuestion(questionTO);
				}
			}
		});

		if (this.isDemo == false)
		{
			shareView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (SetQuestionInAdapter.this.shrinkGiveShareAnimation != null)
						{
							v.startAnimation(SetQuestionInAdapter.this.shrinkGiveShareAnimation);
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (SetQuestionInAdapter.this.growGiveShareAnimation != null)
						{
							v.startAnimation(SetQuestionInAdapter.this.growGiveShareAnimation);
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						if (SetQuestionInAdapter.this.growGiveShareAnimation != null)
						{
							v.startAnimation(SetQuestionInAdapter.this.growGiveShareAnimation);
						}
					}
					return false;
				}
			});
		}
	}
}
