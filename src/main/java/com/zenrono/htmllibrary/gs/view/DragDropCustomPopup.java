/*
 * Shows a drag-and-drop question, with its text and an optional image read from a file path, in a
 * PopupWindow placed near an icon, with an arrow aimed at that icon. The constructor turns the
 * icon into a toggle: each click shows or dismisses the popup, depending on a shared open flag.
 * createNotifiicationPopup must run before the first click, because it inflates the layout, finds
 * the arrow view and builds the PopupWindow that showNotificationPopup and showArrow use. The flag
 * is set true on show and reset both by dismissNotificationPopup and by the window's dismiss
 * listener, so outside taps and the dismiss label keep it in step.
 */
package com.zenrono.htmllibrary.gs.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrono.dragdroptest.DragDropCompleteData;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.HashMap;

public class DragDropCustomPopup 
{

	private TextView dismissTxtView;
	private View pop;
	
	private int popupHeight;
	/**
	 * True while the popup is open; the icon's click toggle reads it.
	 */
	private boolean currentStatusOfNotifcationWindow = false;
	private PopupWindow pu;
	private boolean popupShown=false;
	View notificationIcon;
	Context context;
	private View menu_notification_arrow;
	private DragDropCompleteData completeData;
	
	
	
	public DragDropCustomPopup(Context context,View notificationIcon,DragDropCompleteData completeData)
	{
		this.notificationIcon=notificationIcon;
		this.context=context;
		this.completeData=completeData;
		notificationIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Chooses between closing and opening from this flag, not from the PopupWindow's
				// own showing state.
				if (isCurrentStatusOfNotifcationWindow()) 
				{
					dismissNotificationPopup();
		
				} 
				else
				{
					showNotificationPopup();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Value",	"Notification_Button_Clicked");
				}
			}
		});
	}
	
	/**
	 * Centres the arrow on the icon: the icon's rect in window coordinates gives centerX, then
	 * half the arrow's measured width and the sixteen_dp inset are subtracted. Example: an icon at
	 * x 100 with width 48 gives centerX 124; a 20 px arrow and a 32 px inset then give leftMargin
	 * 82.
	 */
	private void showArrow() 
	{
		int arrowWidth = menu_notification_arrow.getMeasuredWidth();

		menu_notification_arrow
				.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) menu_notification_arrow
				.getLayoutParams();
		int left = notificationIcon.getLeft();
		int location[] = new int[2];
		notificationIcon.getLocationInWindow(location);
		Log.e("left", "0" + left);
		Log.e("location", "0" + location[0]);
		Log.e("location height", "0" + location[1]);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ notificationIcon.getWidth(), location[1]
				+ notificationIcon.getHeight());

		param.leftMargin	=(int) (anchorRect.centerX() - arrowWidth / 2 - context.getResources().
						                  getDimension(R.dimen.sixteen_dp));

	}

	private void hideArrow() 
	{
		menu_notification_arrow.setVisibility(View.INVISIBLE);
	}
	
	
	
	public boolean isCurrentStatusOfNotifcationWindow() {
		return currentStatusOfNotifcationWindow;
	}

	public void setCurrentStatusOfNotifcationWindow(
			boolean currentStatusOfNotifcationWindow) {
		this.currentStatusOfNotifcationWindow = currentStatusOfNotifcationWindow;

	}
	
	public void showNotificationPopup()
	{
		try 
		{
		    popupShown=true;
		    menu_notification_arrow.setVisibility(View.VISIBLE);
			showArrow();
			// Until createNotifiicationPopup has set the window, nothing is shown and the open
			// flag stays false.
			if (getPu() != null) 
			{

				setCurrentStatusOfNotifcationWindow(true);
				int[] location = new int[2];

				notificationIcon.getLocationOnScreen(location);
			
				int xPos = 0;
				TypedValue tv = new TypedValue();
				int yPos = 0;
				// yPos takes the theme's action bar height when that attribute resolves, and
				// otherwise stays 0.
				if (context.getTheme().resolveAttribute(
						android.R.attr.actionBarSize, tv, true))
					yPos = TypedValue.complexToDimensionPixelSize(tv.data,
							context.getResources().getDisplayMetrics());

				 
				
				int screenheight = ((Activity) context).getWindow().getDecorView()
						.getHeight();

				Log.e("popupHeight", popupHeight + "s");
				Log.e("screenheight", screenheight + "s");
			    
				View popupCompleteLayout=pop.findViewById(R.id.popupCompleteLayout);
				
				int cellHeight=LoginLibUtils.measureCellHeight(context,popupCompleteLayout);
				
				int availableHeight=screenheight-cellHeight-notificationIcon.getHeight();
				
				// Gravity BOTTOM|LEFT measures offsets from the window's bottom-left corner. With
				// xPos 0 the popup sits at the left edge, and its bottom sits the icon's height
				// plus sixteen_dp above the window bottom.
				getPu().showAtLocation(notificationIcon,Gravity.BOTTOM | Gravity.LEFT, xPos, 
						(int) (notificationIcon.getHeight()+context.getResources().getDimension(
								R.dimen.sixteen_dp)));
			  }
		}

		catch (RuntimeException runtimeException)
		{
			
		}

	}
	
	public PopupWindow getPu() {
		return pu;
	}

	public void setPu(PopupWindow pu) {
		this.pu = pu;
	}
	
		/**
		 * Measures a view's height at two thirds of the screen width, so a 1080 px wide screen
		 * gives 720. A view with no parent is put into a FrameLayout with list-style params for
		 * the measure and removed afterwards, so it can still be attached elsewhere. The raw
		 * numbers passed to measure have zero mode bits, so both act as UNSPECIFIED specs.
		 */
		public static int measureCellHeight(Context context, View cell) 
		{
			int height; 
			int tempwidth = (context.getResources().getDisplayMetrics().widthPixels*2)/3;

			if (cell.getParent() == null)
			{
				FrameLayout buffer = new FrameLayout(context);
				
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(tempwidth,	AbsListView.LayoutParams.WRAP_CONTENT);
				
				buffer.addView(cell, layoutParams);		
				cell.forceLayout();
				cell.measure(tempwidth, 1000);
				height = cell.getMeasuredHeight();
				buffer.removeAllViews();
			}
			else 
			{
				cell.forceLayout();
				cell.measure(tempwidth, 1000);
				height = cell.getMeasuredHeight();

			}

			return height;
		}



	/**
	 * Creates the popup window that shows the question text and image.
	 */
	public PopupWindow createNotifiicationPopup() 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the custom layout/view
		pop = inflater.inflate(	R.layout.drag_drop_popup, null, false);
		
		// The content block is fixed at two thirds of the screen width, the same width that
		// measureCellHeight uses.
		int width = (context.getResources().getDisplayMetrics().widthPixels*2)/3;
		
		View popupCompleteLayout=pop.findViewById(R.id.popupCompleteLayout);
		ViewGroup.LayoutParams	layoutParams = popupCompleteLayout.getLayoutParams();
		layoutParams.width=width;
		popupCompleteLayout.setLayoutParams(layoutParams);

		/*
		 * Inflate ui
		 */
		TextView questionTxtView=(TextView)pop.findViewById(R.id.questionTxtView);
		ImageView questionImgView=(ImageView)pop.findViewById(R.id.questionImgView);
		dismissTxtView=(TextView)pop.findViewById(R.id.dismissTxtView);
		
		dismissTxtView.setText("DISMISS!");
        dismissTxtView.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				dismissNotificationPopup();
			}
		});
		
		questionTxtView.setText(completeData.getQuestionTxt());
		// The image is decoded only when the path is non-null and non-empty.
		if(completeData.getQuestionImg()!=null && completeData.getQuestionImg().length()>0)
		{
			questionImgView.setImageBitmap(BitmapFactory.decodeFile(completeData.getQuestionImg()));
		}

		popupHeight = measureCellHeight(context,popupCompleteLayout);
		menu_notification_arrow = pop.findViewById(R.id.notificationArrow);

		int location[] = new int[2];
		notificationIcon.getLocationOnScreen(location);

		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;

		// WRAP_CONTENT in both directions sizes the window to the inflated content, and passing
		// true makes it focusable.
		setPu(new PopupWindow(pop,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,	true));
		getPu().setAnimationStyle(R.style.AnimationPopup);

		/*
		 * to hide the pop up when clicked any where on screen
		 */
		getPu().setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		getPu().setTouchable(true);
		getPu().setFocusable(true);
		getPu().setOutsideTouchable(true);

		// Runs on every dismissal, including outside taps, so the toggle flag and the arrow reset
		// even when dismissNotificationPopup was not the caller.
		pu.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{
			@Override
			public void onDismiss() 
			{
				setCurrentStatusOfNotifcationWindow(false);
				hideArrow();
				  
			}
		});

		return getPu();
	}
	
	/**
	 * Resets the flag and hides the arrow before dismissing. The dismiss listener then repeats
	 * both steps, which changes nothing further.
	 */
	public void dismissNotificationPopup()
	{
		setCurrentStatusOfNotifcationWindow(false);
		hideArrow();
		try 
		{
			if (pu != null)
			{
				getPu().dismiss();
			}
		} 
		catch (RuntimeException runtimeException) 
		{
			LoginLibUtils.printException(runtimeException);
		}
	}
	
}
