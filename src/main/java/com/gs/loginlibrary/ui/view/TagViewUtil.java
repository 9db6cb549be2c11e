/*
 * Builds rows of tappable tag text views inside a parent RelativeLayout and tracks which tags the
 * user selects. getTextView measures each non-blank string and sizes its view. It packs the views
 * left to right into a horizontally centred row container, and starts a new row below when the
 * next tag does not fit. Each finished row goes to animateAndAddLayout, which adds rows to the
 * parent one at a time with a scale and fade animation and queues rows that arrive while one is
 * still animating. Tapping a view toggles its selection, updates tagsList and tagSelectedCount,
 * and restyles the hosting TagSelectionActivity's next button at three selections.
 */
package com.gs.loginlibrary.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gs.apputil.constants.AppConstants;
import com.gs.apputil.ui.view.TextViewOpenSansSemibold;
import com.gs.apputil.util.AppUtils;
import com.gs.loginlibrary.presenter.TagSelectionPresenter;
import com.gs.loginlibrary.ui.activity.TagSelectionActivity;
import com.gs.something.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;

public class TagViewUtil {
    /**
     * Selected tag texts in the order they were tapped; on each selection the whole list is joined
     * with commas and sent to the presenter.
     */
    public ArrayList<String> tagsList = new ArrayList<String>();
    RelativeLayout parent;
    int totalWidthOfParent = (int) (700 * AppConstants.scaleX);
    /**
     * Number of tags currently selected; reaching three switches the next button to the app
     * colour.
     */
    public int tagSelectedCount = 0;
    private int largeTextViewWidth;
    private int smallTextViewWidth;
    private int textViewLeftMargin;
    private int textViewHeight;
    private final float textSizeInInch;
    private int textViewPadding;
    /**
     * Top margin for the next row, starting at textViewLeftMargin; it persists across getTextView
     * calls, so later calls stack rows under earlier ones.
     */
    private int currentTop;
    private final ColorStateList selectedColorStateList;
    private final ColorStateList notSelectedColorStateList;
    private int appColor;
    private int greyColor;
    private Context context;
    /**
     * Rows waiting to be animated, paired by position with sizequeue, which holds each row's used
     * width; both are added and polled together so they stay aligned.
     */
    private Queue<View> queue = new ArrayDeque<View>();
    private Queue<Integer> sizequeue = new ArrayDeque<Integer>();
    private TagSelectionPresenter tagSelectionPresenter;
    /**
     * True while a row animation runs; rows passed to animateAndAddLayout in the meantime are
     * queued instead of shown.
     */
    private boolean animationRunningFlag = false;

    /**
     * All sizes scale from AppConstants.scaleX; at scaleX 1 the large width is 400, the small
     * width 200, margin and padding (int)(200/8.2) = 24, and row height 60.
     */
    public TagViewUtil(Context context, RelativeLayout parent, TagSelectionPresenter tagSelectionPresenter) {
        this.parent = parent;
        this.context = context;
        this.tagSelectionPresenter = tagSelectionPresenter;

        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        largeTextViewWidth = (int) (400 * AppConstants.scaleX);
        smallTextViewWidth = largeTextViewWidth / 2;
        textViewLeftMargin = (int) (smallTextViewWidth / 8.2f);
        textViewHeight = (int) (60 * AppConstants.scaleX);

        // The text size is 400/13.13, about 30.5 px at scaleX 1, divided by the horizontal dpi so
        // that setTextSize with COMPLEX_UNIT_IN renders it back at that pixel size.
        float smalltextSize = largeTextViewWidth / 13.13f;
        textSizeInInch = smalltextSize / xdpi;
        textViewPadding = textViewLeftMargin;
        currentTop = textViewLeftMargin;

        selectedColorStateList = context.getResources().getColorStateList(R.color.tag_selected_text_color);
        notSelectedColorStateList = context.getResources().getColorStateList(R.color.tag_not_selected_text_color);
        appColor = context.getResources().getColor(R.color.appColor);
        greyColor = context.getResources().getColor(R.color.tag_select_next_color);

    }


    /**
     * Returns an empty row container centred horizontally at the given top margin; the tags inside
     * it are positioned only by their left margins.
     */
    private RelativeLayout getNewParent(int topmargin) {
        RelativeLayout textViewParent = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topmargin;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewParent.setLayoutParams(lp);
        return textViewParent;
    }


    /**
     * Can be called more than once, each call appending rows below currentTop; strings that are
     * blank after trimming produce no view.
     */
    public void getTextView(String[] textData) {

        RelativeLayout textViewParent = getNewParent(currentTop);
        // The row width budget is 700 scaled units; empty is the width still free in the current
        // row.
        int totalWidth = (int) (700 * AppConstants.scaleX);
        int empty = totalWidth;

        int tagsadded = 0;
        for (String text : textData) {
            if(text.trim().length()==0) continue;
            tagsadded++;
            TextView textView = new TextViewOpenSansSemibold(context);
            textView.setPadding(textViewPadding, 0, textViewPadding, 0);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);

            Rect bounds = new Rect();
            textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
            AppUtils.log("bounds", bounds.left + ", " + bounds.top + ", " + bounds.right + ", " + bounds.bottom);

            // Width is the measured text width plus three paddings, capped at largeTextViewWidth;
            // for example, 150 px of text at scaleX 1 gives 150 + 72 = 222.
            int width = (int) ((bounds.right - bounds.left) + (3f * textViewPadding));
            if (width > largeTextViewWidth) {
                width = largeTextViewWidth;
            }
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.tag_selected);
            textView.setTextColor(notSelectedColorStateList);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, textViewHeight);
            textView.setLayoutParams(lp);

            // Trace at scaleX 1 with 200-wide tags: 700 > 224 puts the first at 0 (empty 476), the
            // second at 224 (empty 252), the third at 448 (empty 28); a fourth fails 28 > 224, so
            // the row is flushed with used width 672 and the tag starts a new row 84 lower at left
            // margin 0.
            if (empty > (textViewLeftMargin + width)) {
                int currentLeft = totalWidth - empty;
                lp.leftMargin = currentLeft;
            } else {
                // The used width rather than the full budget is passed, so the animation pivots
                // around the centre of the occupied space.
                animateAndAddLayout(textViewParent, totalWidth - empty);
                empty = totalWidth;
                AppUtils.log("text", text);
                AppUtils.log("current Top", currentTop + "sa");
                currentTop = currentTop + textViewHeight + textViewLeftMargin;
                textViewParent = getNewParent(currentTop);
            }
            // Each tag consumes its width plus one margin, and that margin is the gap before the
            // next tag.
            empty = empty - (textViewLeftMargin + width);
            textViewParent.addView(textView);

            // The view's tag holds its selection state: 0 means unselected and 1 means selected.
            textView.setTag(0);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int check = (Integer) textView.getTag();
                    if (check == 0) {
                        textView.setTag(1);
                        textView.setBackgroundResource(R.drawable.tag_selected_pressed);
                        textView.setTextColor(selectedColorStateList);
                        tagsList.add(text);
                        // Joins the whole list; for selections a then b the loop builds ",a,b" and
                        // substring(1) drops the leading comma, giving "a,b".
                        String sendText = "";
                        int tagListLength = tagsList.size();

                        for (int i = 0; i < tagListLength; i++) {
                            sendText = sendText + "," + tagsList.get(i);
                        }
                        sendText = sendText.substring(1);
                        tagSelectionPresenter.sendData(sendText);

                        tagSelectedCount++;
                        // The context must be a TagSelectionActivity here and in the deselect
                        // branch, or the cast throws ClassCastException.
                        if(tagSelectedCount >= 3){
                            ((TagSelectionActivity) context).nextTxtView.setTextColor(appColor);
                            ((TagSelectionActivity) context).nextTxtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tag_select_next_right_arrow, 0);

                        }


                    } else {
                        textView.setTag(0);
                        textView.setBackgroundResource(R.drawable.tag_selected);
                        textView.setTextColor(notSelectedColorStateList);
                        tagSelectedCount--;
                        // remove drops the first equal entry; unlike selection, this branch sends
                        // no updated string to the presenter.
                        tagsList.remove(text);
                        if(tagSelectedCount < 3){
                            ((TagSelectionActivity) context).nextTxtView.setTextColor(greyColor);
                            ((TagSelectionActivity) context).nextTxtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tag_select_next_right_gray_arrow, 0);
                        }
                    }
                }
            });

        }
        // Flushes the last, partly filled row; when every string was blank, no row is added and
        // currentTop stays unchanged.
        if (tagsadded > 0) {
            animateAndAddLayout(textViewParent, totalWidth - empty);
            currentTop = currentTop + textViewHeight + textViewLeftMargin;
        }
    }

    /**
     * A row is attached to the parent only when its own animation starts, so rows appear strictly
     * in call order, one 300 ms animation after another.
     */
    private void animateAndAddLayout(View lay, int width) {
        if (animationRunningFlag) {
            queue.add(lay);
            sizequeue.add(width);
        } else {
            animationRunningFlag = true;
            parent.addView(lay);
            // Scales from half size about the absolute point (width/2, (height + margin)/2) within
            // the row, for example (336, 42) for a 672-wide row at scaleX 1.
            ScaleAnimation anima = new ScaleAnimation(0.5f, 1F, 0.5f, 1f, width / 2, (textViewHeight + textViewLeftMargin) / 2);
            lay.setAnimation(anima);
            AlphaAnimation alfan = new AlphaAnimation(0.0f, 1.0f);

            AnimationSet set = new AnimationSet(true);
            set.addAnimation(anima);
            set.addAnimation(alfan);
            lay.setAnimation(set);
            set.setDuration(300);
            // The overshoot interpolator lets the row grow slightly past full size before
            // settling.
            set.setInterpolator(new OvershootInterpolator());
            set.start();
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationRunningFlag = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is cleared before polling so that the recursive call starts the
                    // next row instead of queuing it again.
                    animationRunningFlag = false;
                    // run the next queued row once this one has finished
                    if (!queue.isEmpty()) {
                        animateAndAddLayout(queue.poll(), sizequeue.poll());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
}
