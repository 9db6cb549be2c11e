/*
 * Builds a tooltip bubble as a RelativeLayout sized from an 800px-wide design. The four-argument
 * constructor fills the fields, then createHelpView adds children in a fixed order: text at index
 * 0, arrow at 1, and, only with the next-button flag, a close image at 2 and a button text at 3.
 * It also stores the text box size in textWidth and textHeight. onLayout places those children by
 * index in a branch picked by arrowDirection, so it depends on that order.
 */
package com.zenrono.commonlibrary.category.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.zenrono.commonlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

@SuppressLint("NewApi")
public class HelpView extends RelativeLayout {

	/**
	 * Text, direction and button flag must be set before createHelpView runs, which the
	 * four-argument constructor does.
	 */
	private String helpText;
	private ArrowDirection arrowDirection;
	private boolean nextButtonShow;
	private TextView nextButton;
	private float scaleX;
	private int screenWidth;
	private Context context;
	private ImageView arrowView;

	/**
	 * Both stay zero unless the next button is built, so layout terms using them then drop out.
	 */
	private int buttonWidth;
	private int buttonHeight;

	private int textWidth;
	private int textHeight;

	/**
	 * Left x of the arrow; only the BOTTOM layout reads it.
	 */
	private int arrowLeftMargin;

	/**
	 * Only the NONE layout applies this gravity.
	 */
	private int helpGravity = Gravity.CENTER;
	public enum ArrowDirection {
		RIGHT, LEFT, TOP, BOTTOM, NONE
	}

	public HelpView(Context context) {
		super(context);
		this.context = context;
		this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// sizes are designed for an 800px wide screen
		scaleX = this.screenWidth / 800F;
	}

	/**
	 * Fades in from transparent to opaque over 1.5 seconds; nothing here calls it, so callers must
	 * start it.
	 */
	public void animateView() {
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(1500);
		this.startAnimation(fadeInAnimation);
	}

	public HelpView(Context context, String text, ArrowDirection arrowDirection,
			boolean next) {
		// Runs first so scaleX and context exist before createHelpView uses them.
		this(context);
		this.helpText = text;
		this.arrowDirection = arrowDirection;
		this.nextButtonShow = next;
		// Children are not clipped to their own bounds when drawn.
		setClipChildren(false);
		createHelpView();

	}

	private void createHelpView() {
		TextView textView = new TextView(context);
		textView.setText(helpText);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.helpview_background);
		// Text grows by the square root of the scale, more slowly than the other sizes; scaleX 0.6
		// gives about 11.6 sp.
		textView.setTextSize((float) (15 * Math.sqrt(scaleX)));
		textView.setMaxWidth((int) (300 * scaleX));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		setArrowView(new ImageView(context));
		if (arrowDirection == ArrowDirection.RIGHT) {
			getArrowView().setImageResource(R.drawable.arrow_right);
			textView.setPadding((int) (20 * scaleX), 0, (int) (20 * scaleX), 0);
			getArrowView().setScaleType(ImageView.ScaleType.FIT_START);
		} else if (arrowDirection == ArrowDirection.LEFT) {
			getArrowView().setImageResource(R.drawable.arrow_left);
			textView.setPadding((int) (20 * scaleX), 0, (int) (20 * scaleX), 0);
			getArrowView().setScaleType(ImageView.ScaleType.FIT_END);
		} else if (arrowDirection == ArrowDirection.TOP) {
			getArrowView().setImageResource(R.drawable.arrow_up);
			getArrowView().setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (arrowDirection == ArrowDirection.BOTTOM) {
			getArrowView().setImageResource(R.drawable.arrow_down);
			getArrowView().setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (arrowDirection == ArrowDirection.NONE) {
			// Without an arrow the text box gets a fixed 400*scaleX width, overriding the
			// 300*scaleX maximum.
			textView.setMaxWidth((int) (400 * scaleX));
			textView.setMinWidth((int) (400 * scaleX));
			textView.setGravity(Gravity.CENTER);
		}
		// The box is the measured text plus a 20*scaleX margin; onLayout uses these stored sizes
		// rather than the layout params.
		this.setTextWidth((int) (LoginLibUtils.measureCellWidth(context,
				textView) + (20 * scaleX)));
		this.setTextHeight((int) (LoginLibUtils.measureCellHeight(context,
				textView) + (20 * scaleX)));
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				getTextWidth(), getTextHeight());
		textView.setLayoutParams(textViewParams);
		this.addView(textView);
		textView.bringToFront();

		// View.setAlpha exists only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			setAlpha(0.9F);
		}

		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
				(int) (20 * scaleX), (int) (20 * scaleX));
		getArrowView().setLayoutParams(imageViewParams);
		this.addView(getArrowView());
		getArrowView().bringToFront();

		// Returning true consumes each touch on the text, so this layout and views beneath it do
		// not handle it.
		textView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// In this mode the container stays opaque and the children get 0.9 alpha instead.
		if (nextButtonShow) {
			textView.setGravity(Gravity.NO_GRAVITY);
			textView.setTextColor(Color.rgb(208, 208, 208));
			if (Build.VERSION.SDK_INT >= 11) {
				ViewHelper.setAlpha(this, 1.0F);
				ViewHelper.setAlpha(textView, 0.9F);
				ViewHelper.setAlpha(getArrowView(), 0.9F);

			}
			ImageView imageView2 = new ImageView(context);
			LayoutParams imageViewParams2 = new LayoutParams((int) (28 * scaleX),
					(int) (28 * scaleX));
			imageView2.setImageResource(R.drawable.close_light);
			imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView2.setLayoutParams(imageViewParams2);
			imageView2.setPadding((int) (8 * scaleX), (int) (8 * scaleX),
					(int) (8 * scaleX), (int) (8 * scaleX));
			imageView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			this.addView(imageView2);
			// Height grows twice: measured 100 at scaleX 1 gives 120, then 140, then with a 30px
			// button 140+30+20 = 190.
			this.setTextHeight((int) (getTextHeight() + (20 * scaleX)));

			// Becomes child 3, the index onLayout checks for.
			this.setNextButton(new TextView(context));

			if (Build.VERSION.SDK_INT >= 11)
				ViewHelper.setAlpha(getNextButton(), 0.9F);
			getNextButton().setTypeface(Typeface.DEFAULT_BOLD);
			// RIGHT, LEFT and NONE layouts replace this label; TOP keeps it and the width measured
			// here.
			getNextButton().setText("Next Tip >");
			getNextButton().setTextColor(Color.rgb(255, 255, 255));

			buttonHeight = LoginLibUtils.measureCellHeight(context, getNextButton());
			buttonWidth = LoginLibUtils.measureCellWidth(context, getNextButton());
			this.setTextHeight((int) (textHeight + buttonHeight + (20 * scaleX)));

			// New params have a zero top margin, so the top padding is 20*scaleX; the bottom
			// padding keeps the text clear of the button.
			textView.setPadding((int) (15 * scaleX),
					(int) (textViewParams.topMargin + (20 * scaleX)), 0,
					(int) (buttonHeight + (5 * scaleX)));
			this.addView(getNextButton());
			getNextButton().bringToFront();

		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Arrow sits just past the right edge, vertically centred: with textHeight 190 and scaleX
		// 1 it spans y 85 to 105.
		if (arrowDirection == ArrowDirection.RIGHT) {
			View v = this.getChildAt(0);
			v.layout(0, 0, getTextWidth(), getTextHeight());
			ImageView view = (ImageView) this.getChildAt(1);
			view.layout(getTextWidth(),
					(int) ((getTextHeight() / 2) - (10 * scaleX)),
					(int) (getTextWidth() + (20 * scaleX)), (int) ((getTextHeight() / 2
							+ (10 * scaleX))));

			// getChildAt returns null past the last child, so this runs only when the button was
			// built.
			if (this.getChildAt(3) != null) {
				TextView textView = (TextView) this.getChildAt(3);
				textView.setText("Go to Next Topic");
				// Remeasured because the label changed, keeping the button centred under the text.
				buttonWidth = LoginLibUtils.measureCellWidth(context, textView);
				textView.layout(((getTextWidth() / 2) - (buttonWidth / 2)),
						(int) (getTextHeight() - buttonHeight - (25 * scaleX)),
						((getTextWidth() / 2) + (buttonWidth / 2)),
						(int) (getTextHeight() - (25 * scaleX)));
			}
		} else if (arrowDirection == ArrowDirection.LEFT) {
			// Text is shifted right by the 20*scaleX arrow width so the arrow fits at x 0.
			View v = this.getChildAt(0);
			v.layout((int) (20 * scaleX), 0, getTextWidth()
					+ (int) (20 * scaleX), getTextHeight());
			ImageView view = (ImageView) this.getChildAt(1);
			view.layout(0, (int) ((getTextHeight() / 2) - (10 * scaleX)),
					(int) (20 * scaleX), (int) ((getTextHeight() / 2 + (10 * scaleX))));
			if (this.getChildAt(3) != null) {
				TextView textView = (TextView) this.getChildAt(3);
				textView.setText("Go to Previous Topic");
				buttonWidth = LoginLibUtils.measureCellWidth(context, textView);
				textView.layout(
						(int) ((20 * scaleX) + (getTextWidth() / 2) - (buttonWidth / 2)),
						(int) (getTextHeight() - buttonHeight - (25 * scaleX)),
						(int) ((getTextWidth() / 2) + (buttonWidth / 2) + (25 * scaleX)),
						(int) (getTextHeight() - (25 * scaleX)));
			}
		} else if (arrowDirection == ArrowDirection.TOP) {
			// Text starts below the 20*scaleX arrow; the arrow is offset 100*scaleX right of
			// centre, so width 300 at scaleX 1 gives x 240 to 260.
			View v = this.getChildAt(0);
			v.layout(0, (int) (20 * scaleX), getTextWidth(), getTextHeight()
					+ (int) (5 * scaleX));
			ImageView view = (ImageView) this.getChildAt(1);
			view.layout((int) ((getTextWidth() / 2 - (10 * scaleX) + (100 * scaleX))),
					0,
					(int) ((getTextWidth() / 2 - (10 * scaleX) + (100 * scaleX)))
							+ (int) (20 * scaleX), (int) (20 * scaleX));

			TextView textView = (TextView) this.getChildAt(3);
			if (textView != null) {
				// Button is pinned to the bottom-right corner, 10*scaleX in from the right edge.
				textView.layout((int) (getTextWidth() - buttonWidth - (10 * scaleX)),
						getTextHeight() - buttonHeight, (int) (getTextWidth() - (10 * scaleX)),
						getTextHeight());
			}
		} else if (arrowDirection == ArrowDirection.NONE) {
			TextView view = (TextView) this.getChildAt(0);
			// Box is trimmed by 10*scaleX at the bottom; the button's bottom aligns with this
			// edge.
			int noneHeight = (int) (getTextHeight() - (10 * scaleX));
			view.layout(0, 0, getTextWidth(), noneHeight);
			view.setGravity(getHelpGravity());
			// Gravity BOTTOM|CENTER_HORIZONTAL gets a larger top padding and no bottom room; other
			// values, including the default CENTER, reserve space for the button.
			if (view.getGravity() == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
				view.setPadding((int) (10 * scaleX), (int) (30 * scaleX), 0, 0);
			} else
				view.setPadding((int) (10 * scaleX), (int) (20 * scaleX),
						(int) (10 * scaleX), (int) (buttonHeight + (5 * scaleX)));

			TextView textView = (TextView) this.getChildAt(3);
			if (textView != null) {
				textView.setText("Close");
				// Width was measured for the original label, not for "Close".
				textView.layout(
						((getTextWidth() / 2) - (buttonWidth / 2)),
						noneHeight - buttonHeight,
						((getTextWidth() / 2) + (buttonWidth / 2)),
						noneHeight);
			}
		} else if (arrowDirection == ArrowDirection.BOTTOM) {
			View v = this.getChildAt(0);
			// Arrow is placed directly under the text at the margin set through setArrowMargin.
			v.setPadding(0, (int) (10 * scaleX), 0, 0);
			v.layout(0, 0, getTextWidth(), getTextHeight());
			((TextView) v).setGravity(Gravity.CENTER);

			ImageView view = (ImageView) this.getChildAt(1);
			// The stored margin is already in pixels, so with scaleX 0.6 and a margin of 100, 94
			// is the left edge.
			view.layout(arrowLeftMargin, getTextHeight(),
					(int) (arrowLeftMargin + (20 * scaleX)),
					(int) (getTextHeight() + (20 * scaleX)));

		}
	}


	public ArrowDirection getArrowDirection() {
		return arrowDirection;
	}

	/**
	 * Changes only which onLayout branch runs; the arrow image, padding and widths chosen at
	 * construction stay.
	 */
	public void setArrowDirection(ArrowDirection arrowDirection) {
		this.arrowDirection = arrowDirection;
	}

	public int getTextWidth() {
		return textWidth;
	}

	/**
	 * Does not request a layout; the new size applies on the next layout pass.
	 */
	public void setTextWidth(int textWidth) {
		this.textWidth = textWidth;
	}

	public int getTextHeight() {
		return textHeight;
	}

	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
	}

	public TextView getNextButton() {
		return nextButton;
	}

	public void setNextButton(TextView nextButton) {
		this.nextButton = nextButton;
	}

	public ImageView getArrowView() {
		return arrowView;
	}

	public void setArrowView(ImageView arrowView) {
		this.arrowView = arrowView;
	}

	public void setArrowMargin(int margin) {
		// Subtracts half the 20*scaleX arrow width so the arrow is centred on the given x.
		this.arrowLeftMargin = (int) (margin - (10 * scaleX));
		requestLayout();
	}

	public int getArrowMargin() {
		return arrowLeftMargin;
	}

	public int getHelpGravity() {
		return helpGravity;
	}

	/**
	 * Requests layout so onLayout applies the gravity; it has an effect only with
	 * ArrowDirection.NONE.
	 */
	public void setHelpGravity(int helpGravity) {
		this.helpGravity = helpGravity;
		requestLayout();
	}

}
