/*
 * Runs a sorting quiz: items parsed from a JSON intent extra are shown one at a time in the bottom
 * container, and the user drags each into one of two category boxes at the top. A touch listener
 * on each item moves a bitmap snapshot (the mask view) with the finger, hit-tests the snapshot's
 * center against the containers' screen rectangles on release, reparents the item, records the
 * chosen category and animates the mask into place. When that animation leaves the bottom
 * container empty, the next item is added and the progress strip advances. Once the counter
 * reaches the item count, the submit button scores the answers, marks each item and shows an
 * animated score, and a second press closes the activity.
 */
package com.zenrono.dragdroptest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.zenrono.htmllibrary.R;
import com.zenrono.htmllibrary.gs.view.DragDropCustomPopup;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

/**
 * Drag and drop test: each item is dragged into one of two categories.
 */
public class DragTouchActivity extends SherlockActivity {

	private LinearLayout topleftLayout;
	private LinearLayout toprightLayout;
	private LinearLayout bottomLayout;
	/**
	 * Screen width minus three sixteen-dp gaps; each top box and each item gets half of it.
	 * Example: 1080 px wide with sixteen dp = 48 px gives 936.
	 */
	private int actualWidthAvailable;
	/**
	 * A value of -1 means the containers' screen positions have not been measured yet; the first
	 * touch fills these six fields.
	 */
	private int leftLayoutCorrectTop = -1;
	private int leftLayoutCorrectLeft = -1;
	private int rightLayoutCorrectLeft;
	private int rightLayoutCorrectTop;
	private int bottomLayoutCorrectTop;
	private int bottomLayoutCorrectLeft;
	/**
	 * One segment per item in the progress strip, indexed like dragDropList.
	 */
	private ImageView[] progressItemArray;
	/**
	 * Index of the item currently offered in the bottom container; it equals the number of items
	 * that have left it, and submitting needs it to reach the list size.
	 */
	int currentTop = 0;
	private String json;
	private String bookId;
	/**
	 * Item views in list order; view ids are position + 1, so a view's id minus one finds its
	 * DragDropTO.
	 */
	private View[] movableViewArray;
	int userScore = 0;
	private View submitBtn;
	private View showQuestionImgView;
	private DragDropCompleteData completeData;
	private DragDropCustomPopup customPopup;
	private ArrayList<DragDropTO> dragDropList;
	/**
	 * Set once scoring has run; afterwards touches are swallowed and the submit button closes the
	 * activity.
	 */
	private boolean isResultGenerated;
	/**
	 * Snapshot image that follows the finger and flies to the drop spot while the real item view
	 * is hidden.
	 */
	private ImageView maskImageView;
	/**
	 * Screen-coordinate drop targets, built on the first ACTION_DOWN once layouts have real sizes.
	 */
	Rect topLeftRectangle;
	Rect topRightRectangle;
	Rect bottomRectangle;
	private float sixteenDp;
	private float eightDp;

		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.drag_drop_activity);
		sixteenDp=getResources().getDimension(R.dimen.sixteen_dp);
		eightDp=getResources().getDimension(R.dimen.eight_dp);

		// Any RuntimeException while reading extras or parsing, as well as an empty list, closes
		// the activity before any view depends on the list.
		try {
			json = getIntent().getExtras().getString("json");
			bookId = this.getIntent().getExtras().getString("bookId");
			completeData = DragDropDataParser.parseData(json, this, bookId);
			dragDropList = completeData.getDragDropList();
			if (dragDropList == null || dragDropList.isEmpty()) {
				finish();
				return;
			}
		} catch (RuntimeException e) {
			LoginLibUtils.printException(e);
			finish();
			return;
		}
		//progress layout
		setProgressLayout();
		//initialiing variables
		initializeView();
		//adding movable views
		addMovableViews();
		setCategoryTxtViews();

	}
	
	private void getCategoryTextSize(TextView welcomeTxt) {
		LoginLibUtils.setScales(this);
		// Converts a scaled pixel size to inches using the horizontal dpi and caps it at 0.13 in.
		// Example: scaleX 1 and xdpi 320 give 0.15, which is capped to 0.13; xdpi 480 gives 0.1.
		float smalltextSize = 48 * LoginLibConstants.scaleX;
		float dpi = getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = (float) (smalltextSize / dpi);
		if (textSizeInInch > .13)
			textSizeInInch = (float) .13;

		welcomeTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);

	}

	private void setCategoryTxtViews() {
		TextView leftCategory = (TextView) findViewById(R.id.leftCategory);
		leftCategory.setText(completeData.getCategory1());
		getCategoryTextSize(leftCategory);
		TextView rightCategory = (TextView) findViewById(R.id.rightCategory);
		rightCategory.setText(completeData.getCategory2());
		getCategoryTextSize(rightCategory);
	}

	private void setProgressLayout() {
		// Each segment gets weight 1, so the segments share the strip width equally.
		progressItemArray = new ImageView[dragDropList.size()];
		ViewGroup dragDropProgressLayout = (ViewGroup) findViewById(R.id.dragDropProgressLayout);
		for (int i = 0; i < dragDropList.size(); i++) {
			ImageView view = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			float dp = getResources().getDimension(R.dimen.two_dp);
			lp.setMargins((int) dp, 0, (int) dp, 0);
			view.setLayoutParams(lp);
			progressItemArray[i] = view;
			view.setImageResource(R.drawable.no_round_corner);
			dragDropProgressLayout.addView(view);
		}
		// changing left and right most corner;
		progressItemArray[0].setImageResource(R.drawable.left_round_corner);
		progressItemArray[dragDropList.size() - 1]
				.setImageResource(R.drawable.right_round_corner);
	}

	private void setProgress() {
		// Called right after currentTop is incremented, so index is the item just placed. A
		// single-item list hits the first branch, and an index past the end matches no branch.
		int index = currentTop - 1;
		if (index == 0) {
			progressItemArray[index]
					.setImageResource(R.drawable.left_round_corner_green);
		} else if (index == dragDropList.size() - 1) {
			progressItemArray[index]
					.setImageResource(R.drawable.right_round_corner_green);
		} else if (index < dragDropList.size()) {
			progressItemArray[index]
					.setImageResource(R.drawable.no_round_corner_green);
		}
	}

	private void getTextSize(TextView welcomeTxt) {
		LoginLibUtils.setScales(this);
		// Same inch conversion as the category text, using 45 and a 0.12 in cap, for item labels.
		float smalltextSize = 45 * LoginLibConstants.scaleX;
		float dpi = getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = (float) (smalltextSize / dpi);
		if (textSizeInInch > .12)
			textSizeInInch = (float) .12;

		welcomeTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void getSocreTextSize(TextView welcomeTxt) {
		LoginLibUtils.setScales(this);
		// Same inch conversion with 70 and a 0.3 in cap, for the score circle.
		float smalltextSize = 70 * LoginLibConstants.scaleX;
		float dpi = getResources().getDisplayMetrics().xdpi;
		float textSizeInInch = (float) (smalltextSize / dpi);
		if (textSizeInInch > .3)
			textSizeInInch = (float) .3;

		welcomeTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, textSizeInInch);

	}

	/**
	 * creating the draggable item views
	 */
	private void addMovableViews() {
		// Item width is half the available width less two eight-dp margins. Example: 936 / 2 =
		// 468, minus 2 × 24 px = 420.
		int width = (int) ((actualWidthAvailable / 2) - 2*getResources().getDimension(R.dimen.eight_dp));

		// inflating a view for every item
		for (int i = 0; i < dragDropList.size(); i++) {
			DragDropTO dragDropTO = dragDropList.get(i);
			View view = View.inflate(this, R.layout.drag_touch_single_item,
					null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			if(dragDropTO.getType() == DragDropTO.DRAG_DROP_TYPE.TEXT)
			{	
				TextView textView = (TextView) view.findViewById(R.id.dragItemTxtView);
				textView.setText(dragDropTO.getText());
				textView.setGravity(Gravity.CENTER);
				textView.setVisibility(View.VISIBLE);
				getTextSize(textView);
			}
			else
			{
				ImageView imageView = (ImageView) view.findViewById(R.id.dragItemImgView);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageBitmap(BitmapFactory.decodeFile(dragDropTO.getImagePath()));
				imageView.setVisibility(View.VISIBLE);
			}
			// The id is position + 1; the touch listener and animation callback subtract one to
			// index dragDropList.
			view.setId(i+1);
			movableViewArray[i] = view;

		}
		// Adding first movable view
		for (int i = 0; i < 1; i++) {
			bottomLayout.addView(movableViewArray[i]);
			// The cast comes after addView because the LinearLayout parent replaces layout params
			// of a type it does not accept.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) movableViewArray[i]
					.getLayoutParams();
			lp.topMargin = (int) eightDp;
			movableViewArray[i].setOnTouchListener(new MyTouchListener());
		}
	}

	/**
	 * making items is movable one by one
	 */
	private void makeViewMovable() {
		// Advances the counter and colors the segment of the item just placed; when the counter
		// reaches the array length, nothing is added and submitting is allowed.
		currentTop++;
		setProgress();
		if (currentTop < movableViewArray.length) {
			bottomLayout.addView(movableViewArray[currentTop]);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) movableViewArray[currentTop]
					.getLayoutParams();
			lp.topMargin = (int) this.eightDp;
			movableViewArray[currentTop].setOnTouchListener(new MyTouchListener());

		}

	}

	/**
	 * Setting a background resource can replace the view's padding with the drawable's, so the
	 * four values are saved first and restored afterwards.
	 */
	private void resetPadding(View theView, int resourceID) {
		int b = theView.getPaddingBottom();
		int t = theView.getPaddingTop();
		int r = theView.getPaddingRight();
		int l = theView.getPaddingLeft();
		theView.setBackgroundResource(resourceID);
		theView.setPadding(l, t, r, b);
	}

	private void initializeView() {
		// left and right category parent
		topleftLayout = (LinearLayout) findViewById(R.id.topleft);
		toprightLayout = (LinearLayout) findViewById(R.id.topright);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topleftLayout.getLayoutParams();
		// Both top boxes are sized here to half of this width and half of the screen height, so
		// the drop rectangles built from their sizes follow these values.
		actualWidthAvailable = (int) (getResources().getDisplayMetrics().widthPixels - 3*getResources().getDimension(R.dimen.sixteen_dp)); 
		layoutParams.width=(int) (actualWidthAvailable/ 2);
		layoutParams.height=(int) (getResources().getDisplayMetrics().heightPixels/2);
		//top right params
		RelativeLayout.LayoutParams toprightParams = (RelativeLayout.LayoutParams) toprightLayout.getLayoutParams();
		toprightParams.width=(int) (actualWidthAvailable/ 2);
		toprightParams.height=(int) (getResources().getDisplayMetrics().heightPixels/2);
		
		//intializing movable view array
		movableViewArray = new View[dragDropList.size()];
		//view that follows the finger while dragging
		maskImageView = (ImageView) findViewById(R.id.maskImageView);
		
		//submit button
		setSubmitButton();
		setShowQuestionImageView();

	}

	private void setSubmitButton() {
		submitBtn = findViewById(R.id.submitBtn);
		getCategoryTextSize((TextView) submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first press after completion scores the test and relabels the button; the
				// next press finishes the activity.
				if (isResultGenerated)
					finish();
				else
					submitTestPrompt();
			}
		});
	}

	private void setShowQuestionImageView() {
		showQuestionImgView = findViewById(R.id.showQuestionImgView);
		customPopup = new DragDropCustomPopup(this, showQuestionImgView,
				completeData);
		customPopup.createNotifiicationPopup();
	}

	/**
	 * This private class is for drag drop functionality of the item views
	 */
	private class MyTouchListener implements View.OnTouchListener {
		private int _xDelta;
		private int _yDelta;

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(final View view, MotionEvent event) {
			// Once scored, every touch is consumed without moving anything.
			if (isResultGenerated)
				return true;

			final int Y = (int) event.getRawY();
			final int X = (int) event.getRawX();
			final ViewGroup parent = (ViewGroup) view.getParent();

			// Positions are measured lazily because they are only valid after layout. The sentinel
			// field is set on the first touch, so this runs once.
			if (leftLayoutCorrectTop == -1) {
				bottomLayoutCorrectTop = getCorrectTop(bottomLayout);
				leftLayoutCorrectTop = getCorrectTop(topleftLayout);
				rightLayoutCorrectTop = getCorrectTop(toprightLayout);
				leftLayoutCorrectLeft = getCorrectLeft(topleftLayout);
				bottomLayoutCorrectLeft = getCorrectLeft(bottomLayout);
				rightLayoutCorrectLeft = getCorrectLeft(toprightLayout);
			}
			// Base offset of the item's current container, less the fixed dp gaps, added to the
			// view's own left/top to place the mask over it; a parent that matches no container
			// leaves it at 0.
			int parentLeft = 0;
			int parentTop = 0;
			if (parent == topleftLayout) {
				parentTop = (int) (leftLayoutCorrectTop-sixteenDp-eightDp);
				parentLeft = (int) (leftLayoutCorrectLeft-sixteenDp);
			} else if (parent == toprightLayout) {
				parentTop = (int) (rightLayoutCorrectTop-sixteenDp-eightDp);
				parentLeft = (int) (rightLayoutCorrectLeft-sixteenDp);
			} else if (parent == bottomLayout) {
				parentTop = (int) (bottomLayoutCorrectTop-sixteenDp-eightDp);
				parentLeft = (int) (bottomLayoutCorrectLeft-sixteenDp);
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (topLeftRectangle == null) {
					topLeftRectangle = new Rect(leftLayoutCorrectLeft, leftLayoutCorrectTop, leftLayoutCorrectLeft + topleftLayout.getWidth(), leftLayoutCorrectTop
							+ topleftLayout.getHeight());
					topRightRectangle = new Rect(rightLayoutCorrectLeft, rightLayoutCorrectTop,
							rightLayoutCorrectLeft + toprightLayout.getWidth(), rightLayoutCorrectTop + toprightLayout.getHeight());
					bottomRectangle = new Rect(leftLayoutCorrectLeft, leftLayoutCorrectTop, leftLayoutCorrectLeft + bottomLayout.getWidth(), leftLayoutCorrectTop
							+ bottomLayout.getHeight());
				}
				// The raw touch point at press time; ACTION_MOVE moves the mask by the distance
				// from it.
				_yDelta = Y;
				_xDelta = X;

				// The mask shows a snapshot of the item, so the item can be hidden while the
				// snapshot is dragged.
				Bitmap paramBitmap = getBitmapFromView(view);
				maskImageView.setImageBitmap(paramBitmap);
				ViewHelper.setTranslationY(maskImageView, view.getTop() + parentTop);
				Log.e("parentLeft", parentLeft + "parent");
				Log.e("parentTop", parentTop + "parent");
				ViewHelper.setTranslationX(maskImageView, (view.getLeft()) + parentLeft);
				break;

			case MotionEvent.ACTION_UP:
				// The drop is judged by the mask's center: layout position plus translation plus
				// half its size. Example: left 0, translationX 300, width 200 gives x = 400.
				int left = (int) (maskImageView.getLeft() + ViewHelper.getTranslationX(maskImageView)) + maskImageView.getWidth() / 2;
				int top = (int) (maskImageView.getTop() + ViewHelper.getTranslationY(maskImageView)) + maskImageView.getHeight() / 2;
				ViewGroup newParent = parent;
				int correctTopLeft = 0;
				int correctLeftBottom = 0;
				boolean isParentChanged = false;
				int index =view.getId()-1;
				// Top-left is tested first, then top-right, then bottom. A category drop reparents
				// the item only if it came from elsewhere, always records that category and
				// targets that box's position.
				if (topLeftRectangle.contains(left, top)) {
					if (topleftLayout != parent) {
						parent.removeView(view);
						topleftLayout.addView(view);
						newParent = topleftLayout;
						isParentChanged=true;
					}
					dragDropList.get(index).setUserDroppedCategory(
							completeData.getCategory1());
					correctTopLeft = (int) (leftLayoutCorrectTop - eightDp);
					correctLeftBottom = leftLayoutCorrectLeft;
				} else if (topRightRectangle.contains(left, top)) {
					if (toprightLayout != parent) {
						parent.removeView(view);
						toprightLayout.addView(view);
						newParent = toprightLayout;
						isParentChanged=true;
					}
					dragDropList.get(index).setUserDroppedCategory(
							completeData.getCategory2());
					correctTopLeft = (int) (rightLayoutCorrectTop - eightDp);
					correctLeftBottom = rightLayoutCorrectLeft;
				} else if (bottomRectangle.contains(left, top)) {
					if (bottomLayout != parent) {
						correctTopLeft =(int)(parentTop - eightDp);
						correctLeftBottom = parentLeft;
					}
				} else {
					correctTopLeft =(int)(parentTop - eightDp);
					correctLeftBottom = parentLeft;
				}
				// Both targets lose sixteen dp, the same adjustment as for parentLeft and
				// parentTop.
				correctLeftBottom = (int) (correctLeftBottom-sixteenDp);
				correctTopLeft= (int) (correctTopLeft-sixteenDp);
				
				int topanimation = newParent.getTop();
				try {
					// The item is the last child after a move, so the child before it marks where
					// it now sits. If it is the only child, getChildAt returns null, and the
					// caught exception leaves the parent's top as the value.
					View child = newParent.getChildAt(newParent.getChildCount()-2);
					topanimation = child.getBottom();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				
				// Without a move, the item keeps its slot, so its own top is the target.
				if(!isParentChanged)
				{
					topanimation = view.getTop();
				}
				
				
				ObjectAnimator alphaY = ObjectAnimator.ofFloat(maskImageView,
						"translationY", correctTopLeft + topanimation);
				// Horizontally, the mask ends centered within the target container's width.
				ObjectAnimator alphaX = ObjectAnimator.ofFloat(maskImageView,
						"translationX", correctLeftBottom + ((newParent.getWidth() - maskImageView
								.getWidth()) / 2 ));
				AnimatorSet scaleDown = new AnimatorSet();

				scaleDown.setDuration(400);

				scaleDown.play(alphaY).with(alphaX);

				scaleDown.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// The real view reappears only when the flight ends, so the mask and the
						// view are never both visible at rest.
						maskImageView.setVisibility(View.INVISIBLE);
						view.setVisibility(View.VISIBLE);
						int index=view.getId()-1;
						DragDropTO dragDropTO = dragDropList.get(index);
						if(dragDropTO.getType() == DragDropTO.DRAG_DROP_TYPE.IMAGE)
						{
							ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
							// Image items are given a fixed height of 80 scaled pixels once
							// placed.
							layoutParams.height = (int) (80*LoginLibConstants.scaleY);
						}
						// The bottom container empties only when its item was moved into a
						// category, which is what offers the next item.
						if (bottomLayout.getChildCount() == 0) {
							makeViewMovable();
						}
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				scaleDown.start();

				break;
			case MotionEvent.ACTION_MOVE:
				view.setVisibility(View.INVISIBLE);
				maskImageView.setVisibility(View.VISIBLE);
				// Finger displacement since ACTION_DOWN, added to the same base used to place the
				// mask at the press.
				final int tempTopMargin = Y - _yDelta;
				final int tempLeftMargin = X - _xDelta;
				ViewHelper.setTranslationY(maskImageView,
						tempTopMargin+parentTop+view.getTop());
				ViewHelper.setTranslationX(maskImageView, tempLeftMargin
						+ parentLeft + (view.getLeft()));

				break;
			default:
				break;
			}
			return true;
		}
	}
	
	/**
	 * Measures a view's height. A view without a parent is briefly put into a FrameLayout with
	 * wrap-content params, then removed again so it is left parentless. A raw 1000 carries no mode
	 * bits, so it acts as an UNSPECIFIED spec of size 1000.
	 */
	public static int measureCellHeight(Context context, View cell) {
		ViewGroup buffer = null;
	    int h = 0;
	    if ( cell.getParent() == null ) {
	      buffer = new FrameLayout( context );
	      AbsListView.LayoutParams params =
	        new AbsListView.LayoutParams(
	          AbsListView.LayoutParams.WRAP_CONTENT,
	          AbsListView.LayoutParams.WRAP_CONTENT
	        );
	      buffer.addView( cell, params );
	      cell.forceLayout();
	      cell.measure(1000,1000);
	      h = cell.getMeasuredHeight();
	      buffer.removeAllViews();
	    }
	    else {
	      cell.forceLayout();
	      cell.measure(1000,1000);
	      h = cell.getMeasuredHeight();
	    }
	    return h;
	  }

	/**
	 * Renders the view at its current size into a new ARGB bitmap, background first and then the
	 * view. The view must already be laid out, because a zero width or height makes createBitmap
	 * throw.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.TRANSPARENT);
		view.draw(canvas);
		return returnedBitmap;
	}

	private void generateResult() {
		// The flag is set first so that touches are ignored from here on.
		isResultGenerated = true;
		LoginLibUtils.setScales(this);

		for (int i = 0; i < dragDropList.size(); i++) {
			ImageView view = (ImageView) movableViewArray[i].findViewById(R.id.dragItemResultImgView);
			// Every item reaches this point with a category set: leaving the bottom container,
			// which is needed for the counter to reach the list size, only happens through a
			// category drop.
			if (dragDropList.get(i).getUserDroppedCategory().equalsIgnoreCase(
					dragDropList.get(i).getCategory())) {
				view.setImageResource(R.drawable.correct_test);
				if (dragDropList.get(i).getType() == DragDropTO.DRAG_DROP_TYPE.IMAGE) {
					view.setImageResource(R.drawable.correct_test_green_drag);
				}
				userScore++;
			} else {
				view.setImageResource(R.drawable.wrong_test);
				if (dragDropList.get(i).getType() == DragDropTO.DRAG_DROP_TYPE.IMAGE) {
					view.setImageResource(R.drawable.wrong_test_red_drag);
				}
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// The mark's size comes from the item's size: image items use a sixth of the width,
			// text items the full height, each less 30 scaled pixels. Example: width 420 and
			// scaleX 1 give 70 − 30 = 40 px.
			if (dragDropList.get(i).getType() == DragDropTO.DRAG_DROP_TYPE.IMAGE) {
				lp.width = (int) (movableViewArray[i].getWidth() / 6 - 30
						* LoginLibConstants.scaleX);
				lp.height = (int) (movableViewArray[i].getWidth() / 6 - 30
						* LoginLibConstants.scaleX);
			} else {
				lp.width = (int) (movableViewArray[i].getHeight() - 30
						* LoginLibConstants.scaleX);
				lp.height = (int) (movableViewArray[i].getHeight() - 30
						* LoginLibConstants.scaleX);
			}
			lp.rightMargin=(int) (10 * LoginLibConstants.scaleX);
			view.setLayoutParams(lp);
			view.setVisibility(View.VISIBLE);
		}

		TextView scoreView = (TextView) findViewById(R.id.scoreView);
		scoreView.setText(userScore + "/" + dragDropList.size());
		ViewGroup.LayoutParams lp = scoreView.getLayoutParams();
		int width = (int) ((actualWidthAvailable / 2) - 2*getResources().getDimension(R.dimen.eight_dp));
		getSocreTextSize(scoreView);
		// The score circle is two item widths divided by 3.5; for example, a width of 420 gives
		// 240 px on each side.
		lp.width = (int) ((width * 2) / 3.5);
		lp.height = (int) ((width * 2) / 3.5);
		scoreView.setVisibility(View.VISIBLE);
		// Create the animation.
		ObjectAnimator alphaY = ObjectAnimator.ofFloat(scoreView,
				"scaleX", 0f, 1f);
		ObjectAnimator alphaX = ObjectAnimator.ofFloat(scoreView,
				"scaleY", 0f, 1f);
		AnimatorSet scaleDown = new AnimatorSet();

		scaleDown.setDuration(1000);
		alphaX.setDuration(1000);
		alphaY.setDuration(1000);

		scaleDown.play(alphaY).with(alphaX);
		scaleDown.setInterpolator(new BounceInterpolator());
		scaleDown.start();

	}

	private void submitTestPrompt() {
		// The counter reaches the list size only after the last offered item has left the bottom
		// container.
		if (currentTop < dragDropList.size()) {
			LoginLibUtils.showToastInCenter(this,
					"Please complete the test first.");
		} else {
			generateResult();
			((TextView) submitBtn).setText("CLOSE");
		}
	}

	

	/**
	 * Sums getTop up the parent chain until the view whose parent is the root view, giving a top
	 * relative to that topmost view.
	 */
	private int getRelativeTop(View myView) {
		int top = 0;
		if (myView.getParent() == myView.getRootView())
			top = myView.getTop();
		else
			top = myView.getTop()
					+ getRelativeTop((View) myView.getParent());
		return top;

	}

	/**
	 * Same recursive sum as getRelativeTop, using left edges.
	 */
	private int getCorrectLeft(View myView) {
		int left;
		if (myView.getParent() == myView.getRootView())
			left = myView.getLeft();
		else
			left = myView.getLeft()
					+ getCorrectLeft((View) myView.getParent());
		return left;

	}

	/**
	 * The view's own top plus its parent's summed top, which gives the same total as
	 * getRelativeTop on the view itself.
	 */
	private int getCorrectTop(View myView) {
		int top = 0;
		if (myView.getParent() == myView.getRootView())
			top = myView.getTop();
		else
			top = myView.getTop()
					+ getRelativeTop((View) myView.getParent());
		return top;

	}

}
