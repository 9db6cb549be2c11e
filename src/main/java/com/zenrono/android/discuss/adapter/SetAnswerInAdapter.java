/*
 * Binds discussion answer rows, and sponsored native-ad rows that share the same layout, inside a
 * list adapter that loads images through the inherited image loader. A caller passes each row view
 * to setAnswer, which creates or reuses a QuestionViewHolder kept in the view's tag, applies
 * screen-derived icon and text sizes once per adapter, and then fills either the ad widgets or the
 * answer widgets. Answer rows get the writer image and name, HTML answer text with inline emoticon
 * bitmaps, the time, vote counts, share, report and a fading "new" marker. Vote clicks update the
 * DiscussAnswerTO and the views at once, then send the vote through a background task. Touch
 * listeners scale the vote and share controls while they are pressed, using animations built once
 * in the constructor.
 */
package com.zenrono.android.discuss.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.android.discuss.common.UnfollowListener;
import com.zenrono.android.discuss.holder.QuestionViewHolder;
import com.zenrono.android.discuss.process.VoteQuestionTask;
import com.zenrono.android.discuss.to.DiscussAnswerTO;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discuss.util.DiscussUtil;
import com.zenrono.android.discussion.R;
import com.zenrono.android.inmobi.NativeAdUnit;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds state shared by every row it binds: the press animations, the size values computed once
 * from the screen, and a flag that lets setSizes do its work only on the first call.
 */
public class SetAnswerInAdapter extends BaseAdapterForImageLoading {

    /**
     * Press animations for the down-vote control: growAnswerDown scales from 1x to 2x about the
     * centre and shrinkAnswerDown scales from 2x back to 1x, each over 200 ms.
     */
    private ScaleAnimation growAnswerDown;
    private ScaleAnimation shrinkAnswerDown;
    /**
     * Up-vote counterparts of the down-vote pair, with the same scales and timing.
     */
    private ScaleAnimation growAnswerTop;
    private Animation shrinkAnswerTop;
    /**
     * Icon size in pixels and text size in inches from setSizeValues, computed once in the
     * constructor.
     */
    private QuestionInfoSize infoSize;
    /**
     * Set by the first setSizes call; after that, setSizes returns without doing anything, so the
     * sizing runs once for the whole adapter rather than once per row.
     */
    private boolean sizeSetForAdapter;
    /**
     * shrinkGiveShareAnimation scales from 1x to 1.2x and growGiveShareAnimation scales from 1.2x
     * back to 1x.
     */
    private ScaleAnimation growGiveShareAnimation;
    private ScaleAnimation shrinkGiveShareAnimation;
    /**
     * Six placeholder profile images. setWriterInitial picks one by the numeric user id modulo 6,
     * so a given writer always gets the same placeholder.
     */
    public int[] initialDrawable = { R.drawable.dummy_profile_pic_1, R.drawable.dummy_profile_pic_2,
            R.drawable.dummy_profile_pic_3, R.drawable.dummy_profile_pic_4, R.drawable.dummy_profile_pic_5,
            R.drawable.dummy_profile_pic_6 };
    /**
     * Emoticon bitmaps for inline answer images. An image source numbered n maps to index n - 1.
     * When this is null, every image source resolves to no drawable.
     */
    private Bitmap[] emoticons;
    /**
     * Stored on every call to the public four-argument setAnswer and read by setAnswerTxt during
     * that bind.
     */
    private boolean showAnswerText;
    /**
     * Used for resources, image loading and starting activities. The constructor and setShowNew
     * cast it to Activity, so it has to be an Activity.
     */
    private Context context;

    /**
     * Instantiates a new sets the answer in adapter.
     * 
     * @param context
     *            the context
     * @param emoticons
     *            the emoticons
     */
    @SuppressLint({ "NewApi", "InlinedApi" })
    public SetAnswerInAdapter(Context context, Bitmap[] emoticons) {
        this.context = context;
        this.emoticons = emoticons;
        // Casts the context to Activity. The sizes are computed here once and then reused for
        // every row.
        infoSize = setSizeValues((Activity) context);
        // The animations are built once and shared by all rows. The touch listeners check them for
        // null, but they are set here and never reassigned.
        setAnswerDownVoteAnimation();
        setQuestionUpVoteAnimation();
        setShareAnimation();
        // options is the inherited image-loading configuration. Images are cached in memory and on
        // disk, and their EXIF orientation is applied.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .build();
    }

    /**
     * @param answerTO
     *            the answer to
     * @param view
     *            the view
     */
    public void setAnswer(DiscussAnswerTO answerTO, View view, boolean showAnswerText, boolean newView,
            BaseAdapter adapter) {
        // Entry point for each row. The flag is saved first so that setAnswerTxt can read it
        // during this bind.
        this.showAnswerText = showAnswerText;
        QuestionViewHolder holder = null;
        // A new view gets a fresh holder stored in its tag, so a recycled view can skip the
        // findViewById lookups in setHolder.
        if (newView) {
            holder = new QuestionViewHolder();
            view.setTag(holder);
            setHolder(holder, view);
            setSizes(view);
        } else {
            holder = (QuestionViewHolder) view.getTag();
        }
        // Only the first call for this adapter does any work, because sizeSetForAdapter is set on
        // that call.
        setSizes(view);
        // Delegates to the overload that chooses between the ad layout and the answer layout.
        setAnswer(answerTO, view, newView, holder, adapter);
    }

    /**
     * @param view
     *            the view
     * @param answerTO
     *            the answer to
     * @param holder
     *            the holder
     * @param adapter
     *            the adapter
     */
    private void setAd(View view, DiscussAnswerTO answerTO, QuestionViewHolder holder, BaseAdapter adapter) {
        // In ad rows, the ad title goes into the writer-name view and the description into the
        // answer-text view.
        TextView askedByView = holder.answeredByTxt;
        TextView questionTxt = holder.answerTxt;
        // A null ad unit shows the progress bar and hides the content layout in place of the ad.
        if (answerTO.getAdUnit() != null) {
            final NativeAdUnit adUnit = answerTO.getAdUnit();
            askedByView.setText(adUnit.getTitle());
            questionTxt.setText(adUnit.getDescription());
            imageLoader.displayImage(adUnit.getIconUrl(), holder.adIcon, options, animateFirstListener);
            // Sizes the snapshot so its height matches the ad's aspect ratio at a width equal to
            // the screen width minus four times the row padding. Example: a 1080 px screen, 24 px
            // padding and a ratio of 2.0 give a width of 984 px and a height of 492 px.
            double ratio = adUnit.getSnapAspectRatio();
            ViewGroup.LayoutParams lp = holder.snapImageView.getLayoutParams();
            int tempWidth = context.getResources().getDisplayMetrics().widthPixels
                    - context.getResources().getDimensionPixelSize(R.dimen.questionLayoutPadding) * 4;
            lp.height = (int) (tempWidth / ratio);
            holder.snapImageView.setLayoutParams(lp);
            imageLoader.displayImage(adUnit.getSnapUrl(), holder.snapImageView, options, animateFirstListener);
            // The install button opens the ad's landing URL in whatever app handles ACTION_VIEW.
            holder.installBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUnit.getLandingURL()));
                    context.startActivity(browserIntent);
                }
            });
            // Draws five stars, found by resource name from ratingStar0 to ratingStar4. Star i is
            // red when i + 1 is at most the ad rating. Example: a rating of 3 makes stars 0, 1 and
            // 2 red and stars 3 and 4 grey.
            int rating = 5;
            for (int i = 0; i < rating; i++) {
                int dimenId = context.getResources().getIdentifier("id/ratingStar" + i, null,
                        context.getPackageName());
                ImageView ratingImgView = (ImageView) view.findViewById(dimenId);
                ViewGroup.LayoutParams layoutParams = ratingImgView.getLayoutParams();
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
                layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
                if (i + 1 <= adUnit.getRating()) {
                    ratingImgView.setImageResource(R.drawable.course_red_rating_icon);
                } else {
                    ratingImgView.setImageResource(R.drawable.course_grey_rating_icon);
                }
            }
            // The ad data is present, so the loading indicator gives way to the content.
            holder.adLoadingProgressBar.setVisibility(View.GONE);
            holder.questionCompleteLayout.setVisibility(View.VISIBLE);
        } else {
            holder.adLoadingProgressBar.setVisibility(View.VISIBLE);
            holder.questionCompleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param holder
     *            the holder
     * @param view
     *            the view
     */
    public void setHolder(QuestionViewHolder holder, View view) {
        // Looks up each row widget once and keeps it in the holder. The ad widgets and the answer
        // widgets live in the same layout, so both sets are looked up.
        holder.writerImg = (ImageViewRounded) view.findViewById(R.id.writerImg);
        holder.reportDownIcon = view.findViewById(R.id.reportDownIcon);
        holder.writerInitial = (TextView) view.findViewById(R.id.writerInitial);
        holder.answeredByTxt = (TextView) view.findViewById(R.id.answeredByTxt);
        holder.answerCountTxt = (TextView) view.findViewById(R.id.answerCountTxt);
        holder.downvoteCountTxt = (TextView) view.findViewById(R.id.downvoteCountTxt);
        holder.downvoteTxt = (ImageView) view.findViewById(R.id.downvoteTxt);
        holder.questionTxt = (TextView) view.findViewById(R.id.questionTxt);
        holder.timeTxt = (TextView) view.findViewById(R.id.timeTxt);
        holder.voteTxt = (ImageView) view.findViewById(R.id.voteTxt);
        holder.voteCountTxt = (TextView) view.findViewById(R.id.voteCountTxt);
        holder.giveAnswerLayout = view.findViewById(R.id.giveAnswerLayout);
        holder.answerTxt = (TextView) view.findViewById(R.id.answerTxt);
        holder.shareLayout = view.findViewById(R.id.shareLayout);
        holder.isNewImageView = view.findViewById(R.id.isNewImageView);
        holder.voteLayout = view.findViewById(R.id.voteLayout);
        holder.downVoteLayout = view.findViewById(R.id.downVoteLayout);
        holder.postedFromImageView = (ImageView) view.findViewById(R.id.postedFromImageView);
        // Marks the holder as belonging to an answer row.
        holder.isAnswerView = QuestionViewHolder.IS_ANSWER_VIEW;
        // The answer info layout is stored in the holder's questionInfoLayout field, which
        // setAnswer hides for ads and shows again for answers.
        holder.questionInfoLayout = view.findViewById(R.id.answerInfoLayout);
        holder.installBtn = view.findViewById(R.id.installBtn);
        holder.snapImageView = (ImageView) view.findViewById(R.id.snapImageView);
        holder.adIcon = (ImageView) view.findViewById(R.id.adIcon);
        holder.sponsoredTxt =  view.findViewById(R.id.sponsoredTxt);
        holder.adRatingBarLayout = view.findViewById(R.id.adRatingBarLayout);
        holder.adLoadingProgressBar = view.findViewById(R.id.adLoadingProgressBar);
        holder.questionCompleteLayout = view.findViewById(R.id.questionCompleteLayout);
    }

    /**
     * Applies the icon and text sizes once per adapter.
     * 
     * @param view
     *            the view
     */
    private void setSizes(View view) {
        // The flag is set before the lookups, so this block runs at most once per adapter.
        if (!sizeSetForAdapter) {
            sizeSetForAdapter = true;
            View shareImgIcon = view.findViewById(R.id.shareImgIcon);
            TextView shareTxt = (TextView) view.findViewById(R.id.shareTxt);
            View voteTxt = view.findViewById(R.id.voteTxt);
            TextView voteCountTxt = (TextView) view.findViewById(R.id.voteCountTxt);
            View downvoteTxt = view.findViewById(R.id.downvoteTxt);
            TextView downvoteCountTxt = (TextView) view.findViewById(R.id.downvoteCountTxt);
            // Makes the share, up-vote and down-vote icons square at the computed icon size.
            setParams(shareImgIcon);
            setParams(voteTxt);
            setParams(downvoteTxt);

            // COMPLEX_UNIT_IN sets the size as a fraction of an inch, which matches how
            // setSizeValues derives it.
            shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, infoSize.getAddAnswerTxtSize());
            voteCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, infoSize.getAddAnswerTxtSize());
            downvoteCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, infoSize.getAddAnswerTxtSize());
        }
    }

    /**
     * Computes icon size (pixels) and text size (inches) from the screen, both capped.
     * 
     * @param context
     *            the context
     */
    public static QuestionInfoSize setSizeValues(Activity context) {
        // Called before LoginLibConstants.scaleX is read below.
        LoginLibUtils.setScales(context);
        QuestionInfoSize infoSize = new QuestionInfoSize();
        // Physical screen width in inches, found by dividing the horizontal pixels by the
        // horizontal dots per inch.
        float widthInch = (float) context.getResources().getDisplayMetrics().widthPixels
                / (float) context.getResources().getDisplayMetrics().xdpi;

        // The icon is 32 units multiplied by scaleX and capped at 50 px. For example, a scaleX of
        // 2 gives 64, which is cut to 50.
        int addAnswerIconSize = ((int) (32 * LoginLibConstants.scaleX));
        // The text size is one twenty-eighth of the screen width, capped at 0.1 inch. Example:
        // 1080 px at 420 xdpi is about 2.57 inches, which gives about 0.092 inch and stays under
        // the cap. A screen 3.2 inches wide would give about 0.114 and be cut to 0.1.
        float addAnswerTxtSize = widthInch / (float) 28;

        if (addAnswerIconSize > 50) {
            addAnswerIconSize = 50;
        }
        if (addAnswerTxtSize > 0.1) {
            addAnswerTxtSize = ((float) 0.1);
        }
        infoSize.setAddAnswerIconSize(addAnswerIconSize);
        infoSize.setAddAnswerTxtSize(addAnswerTxtSize);
        return infoSize;

    }

    /**
     * @param view
     *            the view
     */
    private void setParams(View view) {
        // Makes the view a square of the computed icon size. Calling setLayoutParams applies the
        // change.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = infoSize.getAddAnswerIconSize();
        layoutParams.height = infoSize.getAddAnswerIconSize();
        view.setLayoutParams(layoutParams);
    }

    private void setShareAnimation() {
        // On press, the share control scales from 1x to 1.2x about its centre, and on release it
        // scales back to 1x. fillAfter keeps the end scale between touches.
        shrinkGiveShareAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        shrinkGiveShareAnimation.setDuration(200);
        shrinkGiveShareAnimation.setFillAfter(true);

        growGiveShareAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        growGiveShareAnimation.setDuration(200);
        growGiveShareAnimation.setFillAfter(true);
    }

    /**
     * @param questionTO
     *            the question to
     */
    private void setShare(View view, final DiscussAnswerTO questionTO, QuestionViewHolder holder) {
        View shareView = holder.shareLayout;

        // The click listener is replaced on every bind, so it shares the answer currently bound to
        // this recycled row.
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAnswer(questionTO);
            }
        });
        // Returns false so the touch is not consumed and the click listener still fires.
        // ACTION_CANCEL also restores the scale, so dragging off the control does not leave it
        // enlarged.
        shareView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (shrinkGiveShareAnimation != null)
                        v.startAnimation(shrinkGiveShareAnimation);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (growGiveShareAnimation != null)
                        v.startAnimation(growGiveShareAnimation);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (growGiveShareAnimation != null)
                        v.startAnimation(growGiveShareAnimation);
                }
                return false;
            }
        });
    }

    /**
     * @param questionTO
     *            the question to
     */
    private void shareAnswer(DiscussAnswerTO questionTO) {
        // The subject and text supplied with the answer are used when they are non-empty;
        // otherwise defaults are built.
        String shareSubject = questionTO.getShareSubject();
        String shareText = questionTO.getShareText();
        if (shareSubject == null || shareSubject.length() == 0) {
            shareSubject = "Check this question and answer.";
        }

        if (shareText == null || shareText.length() == 0) {

            String questionId = questionTO.getQuestionId() + "";
            String answerId = questionTO.getAnswerId() + "";
            String text = questionTO.getAnswerTxt();
            // Answers longer than 30 characters are cut to their first 28, while answers of 29 or
            // 30 characters are kept whole. Example: a 45-character answer keeps characters 0 to
            // 27.
            if (text.length() > 30) {
                text = text.substring(0, 28);
            }
            // The text is followed by a link template whose QUESTIONID and ANSWERID placeholders
            // are replaced with the answer's ids.
            shareText = text
                    + " "
                    + "http://discussapp.example/How-to-prepare-for-exam-/QUESTIONID-ANSWERID-wqsq".replace("QUESTIONID",
                            questionId);
            shareText = shareText.replace("ANSWERID", answerId);
        }
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Question_Id", questionTO.getQuestionId() + "");
        articleParams.put("Answer_Id", questionTO.getAnswerId() + "");
        // Hands the subject and text to the login library's general sharing helper.
        LoginLibUtils.startGeneralSharing(context, shareSubject, shareText);
    }

    /**
     * @param answerTO
     *            the answer to
     * @param view
     *            the view
     * @param holder
     *            the holder
     * @param adapter
     *            the adapter
     */
    public void setAnswer(final DiscussAnswerTO answerTO, final View view, boolean newView,
            final QuestionViewHolder holder, BaseAdapter adapter) {

        // Ad rows hide the writer, time, info and new-marker widgets and show the install button,
        // snapshot, icon, sponsored label and rating bar. setAd then fills them.
        if (answerTO.isAd()) {
            if (holder.questionTxt != null) {
                holder.questionTxt.setVisibility(View.GONE);
            }
            holder.questionInfoLayout.setVisibility(View.GONE);
            holder.installBtn.setVisibility(View.VISIBLE);
            holder.snapImageView.setVisibility(View.VISIBLE);
            if (holder.answerTxt != null) {
                holder.answerTxt.setVisibility(View.VISIBLE);
            }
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
            setAd(view, answerTO, holder, adapter);
        } else {
            // A recycled ad row: restore the answer layout
            if (holder.installBtn != null && holder.installBtn.getVisibility() == View.VISIBLE) {
                if (holder.questionTxt != null) {
                    holder.questionTxt.setVisibility(View.GONE);
                }
                // A visible install button means this view last showed an ad, so each widget the
                // ad branch changed is set back for an answer.
                holder.questionInfoLayout.setVisibility(View.VISIBLE);
                holder.installBtn.setVisibility(View.GONE);
                holder.snapImageView.setVisibility(View.GONE);
                if (holder.answerTxt != null) {
                    holder.answerTxt.setVisibility(View.VISIBLE);
                }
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

            setSizes(view);
            // Each setter rebinds one part of the row and replaces its listeners, so nothing from
            // the row's previous answer is left behind.
            setWriterInitial(view, answerTO, holder);
            setAnsweredBy(view, answerTO, holder);
            setAnswerTxt(view, answerTO, holder);
            setTime(view, answerTO, holder);

            // Both vote setters receive all four vote views, because a click on one side may undo
            // the vote on the other side.
            TextView upVoteCountView = holder.voteCountTxt;
            TextView downVoteCountView = holder.downvoteCountTxt;

            ImageView upVoteImageView = holder.voteTxt;
            ImageView downVoteImageView = holder.downvoteTxt;

            setUpVoteCount(view, answerTO, downVoteCountView, upVoteCountView, upVoteImageView, downVoteImageView,
                    holder);
            setDownVoteCount(view, answerTO, downVoteCountView, upVoteCountView, upVoteImageView, downVoteImageView,
                    holder);
            setShare(view, answerTO, holder);
            // setShowNew clears the answer's flag, so the marker appears only on the first bind
            // after the flag is set.
            setShowNew(view, answerTO, holder);
            setReportIcon(view, answerTO, holder);
        }

    }

    /**
     * @param view
     *            the view
     * @param questionTO
     *            the question to
     * @param holder
     *            the holder
     */
    private void setReportIcon(View view, final DiscussAnswerTO questionTO, QuestionViewHolder holder) {
        View reportIcon = holder.reportDownIcon;
        // Opens the report popup for the bound answer, creating a new DiscussUtil for each click.
        reportIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DiscussUtil().showReportErrorAnswerPopup(questionTO, context);
            }
        });
    }

    /**
     * Shows the "new" marker and fades it out after five seconds.
     * 
     * @param view
     *            the view
     * @param question
     *            the question
     * @param holder
     *            the holder
     */
    private void setShowNew(View view, DiscussAnswerTO question, QuestionViewHolder holder) {
        final View tempView = holder.isNewImageView;
        // The flag is cleared immediately, so any later bind of the same answer hides the marker.
        if (question.isShowNew()) {
            tempView.setVisibility(View.VISIBLE);
            question.setShowNew(false);
            // After 5000 ms, the Timer's background thread posts the fade to the UI thread,
            // because views may only be animated on that thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // If the context is not an Activity, or another runtime failure occurs, the
                    // exception is caught and printed instead of ending the timer thread.
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tempView != null) {
                                    // Fades from opaque to transparent over 200 ms. fillAfter
                                    // keeps the view transparent even though its visibility stays
                                    // VISIBLE.
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                                    alphaAnimation.setDuration(200);
                                    alphaAnimation.setFillAfter(true);
                                    tempView.startAnimation(alphaAnimation);
                                }
                            }
                        });
                    } catch (RuntimeException e) {
                        LoginLibUtils.printException(e);
                    }
                }
            }, 5000);

        } else {
            // Hidden outright when the answer is not new, which also clears a marker left on a
            // recycled view.
            tempView.setVisibility(View.GONE);
        }
    }

    /**
     * @param answerTO
     *            the answer to
     */
    private void startWriterActivity(DiscussAnswerTO answerTO) {
        // Builds a minimal writer record from the answer: the name, user id and profile image are
        // copied, the counts and points are set to 0, and the text fields are left empty. The
        // profile screen receives it as the writerTO extra.
        Intent intent = new Intent(context, WriterProfileActivity.class);
        WriterTO writerTO = new WriterTO();
        writerTO.setName(answerTO.getName());
        writerTO.setAnswersCount(0);
        writerTO.setAboutMe("");
        writerTO.setGender("");
        writerTO.setPoints(0);
        writerTO.setUserId(answerTO.getUserId());
        writerTO.setProfileImg(answerTO.getProfileImg());
        writerTO.setQuestionsCount(0);
        intent.putExtra("writerTO", writerTO);
        context.startActivity(intent);
    }

    /**
     * Set the image of writer; a placeholder picked by user id is shown first and used when there is no
     * profile pic.
     * 
     * @param view
     *            the view
     * @param answerTO
     *            the answer to
     * @param holder
     *            the holder
     */
    private void setWriterInitial(View view, final DiscussAnswerTO answerTO, QuestionViewHolder holder) {
        // The initial-letter view is always hidden, so rows show only an image.
        holder.writerInitial.setVisibility(View.GONE);
        String profileImg = answerTO.getProfileImg();
        ImageViewRounded writerImageView = holder.writerImg;
        // The placeholder is chosen by user id modulo 6. Example: user id 14 gives index 2, which
        // is dummy_profile_pic_3. The id has to parse as an integer, or parseInt throws.
        int tempColor = initialDrawable[(Integer.parseInt(answerTO.getUserId())) % 6];
        // A null value, an empty string or the literal text null all count as having no profile
        // image.
        if (profileImg != null && profileImg.length() > 0 && !profileImg.equalsIgnoreCase("null")) {
            String webPath = profileImg;
            // Paths that do not contain facebook are treated as relative and get the site base
            // prefixed; facebook paths are used as they are.
            if (!profileImg.contains("facebook")) {
                webPath = "http://www.discussapp.example/" + profileImg;
            }
            // The placeholder is shown first, so a recycled row does not keep the previous
            // writer's photo while the new image loads.
            writerImageView.setImageResource(tempColor);
            imageLoader.displayImage(webPath, writerImageView, options, animateFirstListener);
        } else {
            writerImageView.setImageResource(tempColor);
        }

        // Tapping the image opens the writer's profile.
        writerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startWriterActivity(answerTO);
            }
        });
    }

    /**
     * @param view
     *            the view
     * @param questionTO
     *            the question to
     * @param downVoteCountView
     *            the down vote count view
     * @param upVoteCountView
     *            the up vote count view
     * @param upVoteImageView
     *            the up vote image view
     * @param downVoteImageView
     *            the down vote image view
     * @param holder
     *            the holder
     */
    private void setUpVoteCount(View view, final DiscussAnswerTO questionTO, TextView downVoteCountView,
            TextView upVoteCountView, ImageView upVoteImageView, ImageView downVoteImageView, QuestionViewHolder holder) {
        // Shows the stored count, and the filled or outline icon, according to the stored vote
        // state.
        upVoteCountView.setText(questionTO.getUpVoteCount() + "");
        if (questionTO.isUpVoted()) {
            upVoteImageView.setImageResource(R.drawable.vote_icon);
        } else {
            upVoteImageView.setImageResource(R.drawable.vote_icon_normal);
        }
        View voteLayout = holder.voteLayout;

        // A click does nothing when the answer is already upvoted, so repeated taps cannot add up.
        // Otherwise any down vote is undone first, and then the up count rises. Example: up 4 and
        // down 2 with a down vote becomes up 5 and down 1 with only an up vote.
        voteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!questionTO.isUpVoted()) {
                    questionTO.setUpVoted(true);
                    // Only an up vote tells a context that implements UnfollowListener to switch
                    // its text.
                    if(context instanceof  UnfollowListener){
                        UnfollowListener listener = (UnfollowListener) context;
                        listener.setUnFollowText(true);
                    }
                    if (questionTO.isDownVoted()) {
                        questionTO.setDownVoteCount(questionTO.getDownVoteCount() - 1);
                        questionTO.setDownVoted(false);
                        downVoteCountView.setText(questionTO.getDownVoteCount() + "");
                        downVoteImageView.setImageResource(R.drawable.vote_down_icon_normal);
                    }
                    upVoteImageView.setImageResource(R.drawable.vote_icon);
                    questionTO.setUpVoteCount(questionTO.getUpVoteCount() + 1);
                    upVoteCountView.setText(questionTO.getUpVoteCount() + "");
                    // The server call comes after the local update. The task's callbacks are
                    // empty, so the counts shown stay the same whatever the response is.
                    voteQuestion(questionTO.getAnswerId() + "", "up");
                }
            }
        });
        // Pressing the layout scales it from 1x to 2x, and releasing or cancelling scales it back.
        setUpVoteTouchListener(voteLayout);
    }

    /**
     * @param id
     *            the answer id
     * @param upord
     *            "up" or "down"
     */
    @SuppressLint("NewApi")
    private void voteQuestion(String id, String upord) {
        // Passes isQuestion as false, along with the answer id as a string and the direction "up"
        // or "down".
        LocalVoteQuestionTask task = new LocalVoteQuestionTask(id, upord, context, false);
        // From API 11 onward, AsyncTask runs tasks serially by default, so the thread pool
        // executor lets votes run alongside other tasks. Older versions use execute().
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * @param view
     *            the view
     * @param answerTO
     *            the answer to
     * @param downVoteCountView
     *            the down vote count view
     * @param upVoteCountView
     *            the up vote count view
     * @param upVoteImageView
     *            the up vote image view
     * @param downVoteImageView
     *            the down vote image view
     * @param holder
     *            the holder
     */
    private void setDownVoteCount(View view, final DiscussAnswerTO answerTO, TextView downVoteCountView,
            TextView upVoteCountView, ImageView upVoteImageView, ImageView downVoteImageView, QuestionViewHolder holder) {
        // Works like setUpVoteCount, but for the down-vote side.
        downVoteCountView.setText(answerTO.getDownVoteCount() + "");
        if (answerTO.isDownVoted()) {
            downVoteImageView.setImageResource(R.drawable.vote_down_icon);
        } else {
            downVoteImageView.setImageResource(R.drawable.vote_down_icon_normal);
        }
        View voteLayout = holder.downVoteLayout;
        voteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the answer is not already downvoted. It undoes an up vote first
                // and then adds one to the down count. Example: up 5 with an up vote and down 1
                // becomes up 4 and down 2.
                if (!answerTO.isDownVoted()) {
                    Map<String, String> trackMap = new HashMap<String, String>();
                    trackMap.put("Answer_ID", answerTO.getQuestionId() + "");
                    trackMap.put("Object", "Answer");
                    answerTO.setDownVoted(true);
                    if (answerTO.isUpVoted()) {
                        answerTO.setUpVoteCount(answerTO.getUpVoteCount() - 1);
                        answerTO.setUpVoted(false);
                        upVoteCountView.setText(answerTO.getUpVoteCount() + "");
                        upVoteImageView.setImageResource(R.drawable.vote_icon_normal);
                    }
                    downVoteImageView.setImageResource(R.drawable.vote_down_icon);
                    answerTO.setDownVoteCount(answerTO.getDownVoteCount() + 1);
                    downVoteCountView.setText(answerTO.getDownVoteCount() + "");
                    // Sends the down vote after the views have been updated.
                    voteQuestion(answerTO.getAnswerId() + "", "down");
                }

            }
        });
        // Press feedback here uses the down-vote pair of animations.
        setTouchListener(voteLayout);
    }

    /**
     * Builds the down-vote press pair: growing from 1x to 2x and shrinking from 2x to 1x about the
     * centre, over 200 ms, with the end scale kept.
     */
    private void setAnswerDownVoteAnimation() {
        shrinkAnswerDown = new ScaleAnimation(2f, 1f, 2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnswerDown.setDuration(200);
        shrinkAnswerDown.setFillAfter(true);

        growAnswerDown = new ScaleAnimation(1f, 2f, 1f, 2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        growAnswerDown.setDuration(200);
        growAnswerDown.setFillAfter(true);
    }

    /**
     * Builds the same scales and timing for the up-vote control, as instances separate from the
     * down-vote pair.
     */
    private void setQuestionUpVoteAnimation() {

        shrinkAnswerTop = new ScaleAnimation(2f, 1f, 2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnswerTop.setDuration(200);
        shrinkAnswerTop.setFillAfter(true);

        growAnswerTop = new ScaleAnimation(1f, 2f, 1f, 2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        growAnswerTop.setDuration(200);
        growAnswerTop.setFillAfter(true);
    }

    /**
     * @param view
     *            the view to get the up vote touch listener
     */
    private void setUpVoteTouchListener(View view) {
        // Returns false so the click listener set in setUpVoteCount still receives the touch.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (growAnswerTop != null)
                        v.startAnimation(growAnswerTop);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (shrinkAnswerTop != null)
                        v.startAnimation(shrinkAnswerTop);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (shrinkAnswerTop != null)
                        v.startAnimation(shrinkAnswerTop);
                }
                return false;
            }
        });
    }

    /**
     * @param view
     *            the view to get the down vote touch listener
     */
    private void setTouchListener(View view) {
        // Returns false so the click listener set in setDownVoteCount still receives the touch.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (growAnswerDown != null)
                        v.startAnimation(growAnswerDown);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (shrinkAnswerDown != null)
                        v.startAnimation(shrinkAnswerDown);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (shrinkAnswerDown != null)
                        v.startAnimation(shrinkAnswerDown);
                }
                return false;
            }
        });
    }

    /**
     * @param view
     *            the view
     * @param questionTO
     *            the question to
     * @param holder
     *            the holder
     */
    private void setAnsweredBy(View view, final DiscussAnswerTO questionTO, QuestionViewHolder holder) {
        TextView answeredByTxt = holder.answeredByTxt;
        // The name shows who answered and opens that writer's profile when tapped.
        answeredByTxt.setText(questionTO.getAnsweredBy());
        answeredByTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startWriterActivity(questionTO);
            }
        });

    }

    /**
     * @param view
     *            the view
     * @param questionTO
     *            the question to
     * @param holder
     *            the holder
     */
    private void setTime(View view, DiscussAnswerTO questionTO, QuestionViewHolder holder) {
        TextView timeTxt = holder.timeTxt;
        // Prefers the preformatted show time when it is present; otherwise it uses the creation
        // date text.
        if (questionTO.getShowTime() != null && questionTO.getShowTime().length() > 0) {
            timeTxt.setText(questionTO.getShowTime());
        } else {
            timeTxt.setText(questionTO.getAnswerCreationDateShow());
        }

        ImageView postedFromImageView = holder.postedFromImageView;
        // The value mobile, compared without case, picks the phone icon, and any other value picks
        // the browser icon. A null posted-from value throws inside the try and is swallowed,
        // leaving the icon as the row last had it.
        try {
            if (questionTO.getPostedFrom().equalsIgnoreCase("mobile")) {
                postedFromImageView.setImageResource(R.drawable.mobile_icon);
            } else {
                postedFromImageView.setImageResource(R.drawable.browser_icon);
            }
        } catch (RuntimeException e) {

        }

    }

    /**
     * @param view
     *            the view
     * @param questionTO
     *            the question to
     * @param holder
     *            the holder
     */
    private void setAnswerTxt(View view, DiscussAnswerTO questionTO, QuestionViewHolder holder) {
        TextView answerTxt = holder.answerTxt;
        
        // Image sources are emoticon file names numbered from 1
        Html.ImageGetter imageGetter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;

                // Only sources containing a dot are resolved, and the part before the first dot is
                // parsed as a number. Example: 3.gif gives index 2, which is emoticons[2]. Sources
                // without a dot, non-numbers and numbers outside 1 to emoticons.length give null.
                if (source.contains(".")) {
                    int indexOf = source.indexOf(".");
                    source = source.substring(0, indexOf);

                    int index;
                    try {
                        index = Integer.parseInt(source) - 1;
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    if (emoticons == null || index < 0 || index >= emoticons.length) {
                        return null;
                    }

                    drawable = new BitmapDrawable(context.getResources(), emoticons[index]);

                    // Gives the drawable bounds at the bitmap's own size, so it takes up space
                    // inside the text.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                return drawable;
            }

        };
        String answerText = questionTO.getAnswerTxt();
        // Paragraph tags are stripped so the answer stays inline after the ANS: prefix instead of
        // starting a new paragraph.
        answerText = answerText.replaceAll("<p[^>]*?>", "");
        answerText = answerText.replaceAll("</p>", "");

        // The prefix is bold and green. Image tags in the answer are resolved through imageGetter,
        // and no tag handler is given.
        Spanned cs = Html.fromHtml("<font color=\"#4dbf5b\"><b>ANS:</b></font> " + answerText, imageGetter, null);

        if (showAnswerText == true) {

            answerTxt.setText(noTrailingwhiteLines(cs));

        } else {
            answerTxt.setText(noTrailingwhiteLines(cs));
        }

        // Neither the answer text nor the row itself can take focus.
        answerTxt.setFocusable(false);
        answerTxt.setFocusableInTouchMode(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
    }

    /**
     * @param text
     *            the text
     * @return the text without trailing newlines
     */
    private CharSequence noTrailingwhiteLines(CharSequence text) {
        // Drops trailing newlines one at a time, such as those Html.fromHtml leaves after block
        // elements. If the text is empty or becomes empty, charAt(-1) throws; the exception is
        // printed and the text trimmed so far is returned.
        try {
            while (text.charAt(text.length() - 1) == '\n') {
                text = text.subSequence(0, text.length() - 1);
            }
        } catch (RuntimeException e) {
            LoginLibUtils.printException(e);
        }
        return text;
    }

    /**
     * The Class LocalVoteQuestionTask.
     */
    private class LocalVoteQuestionTask extends VoteQuestionTask {

        /**
         * Instantiates a new local vote question task.
         * 
         * @param questionId
         *            the question id
         * @param uporDown
         *            the upor down
         * @param context
         *            the context
         */
        public LocalVoteQuestionTask(String questionId, String uporDown, Context context, boolean isQuestion) {
            // Passes the answer id, the direction, the context and the isQuestion flag straight to
            // VoteQuestionTask.
            super(questionId, uporDown, context, isQuestion);
        }

        /**
         * Both callbacks are empty. The row already shows the vote, so nothing changes when the
         * request ends, whether it succeeds or fails.
         */
        @Override
        public void postSuccessful() {

        }

        @Override
        public void postFailed() {

        }
    }
}
