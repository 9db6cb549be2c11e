/*
 * Shows a popup window, anchored below a notification icon view, that lists the push notifications
 * stored by PushNotificationManager, with a small arrow view pointing at the icon. The constructor
 * makes each icon click toggle between showNotificationPopup and dismissNotificationPopup. That
 * choice rests on currentStatusOfNotifcationWindow, an open/closed flag that the popup's dismiss
 * listener also clears. createNotifiicationPopup has to run before the popup is shown, because it
 * assigns the arrow view and the PopupWindow that the show, dismiss and arrow methods use. The two
 * register methods add broadcast receivers for notification actions on the stored context.
 */
package com.zenrono.android.setupnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenrono.android.pushnotification.adapter.PushNotificationListAdapter;
import com.zenrono.android.pushnotification.db.PushNotificationManager;
import com.zenrono.commonlibrary.R;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;

import java.util.ArrayList;
import java.util.List;

public class SetUpNotificationUtil {

	View notificationIcon;
	/**
	 * True while the popup is open; the icon click reads it to choose between showing and
	 * dismissing.
	 */
	private boolean currentStatusOfNotifcationWindow = false;
	private PopupWindow pu;
	private View menu_notification_arrow;
	/**
	 * Takes the reference held by NotificationUtil.notificationList when this object is created,
	 * so a later reassignment of that static field is not seen here.
	 */
	ArrayList<BankPowerNotification> notifications = NotificationUtil.notificationList;
	private NotificationListAdapter notificationListAdapter;
	private ListView notificationList;
	Context context;
	
	/**
	 * Chooses which new-notification flag in NotificationUtil is checked and cleared on show, and
	 * is passed on to loadNotification.
	 */
	private boolean isMiniStore; 

	private PushNotificationListAdapter pushNotificationListAdapter;
	private List<PushNotificationInfo> arrayList;
	public SetUpNotificationUtil(Context context, View idOfView,
			final boolean isCalledFromMiniCetificateItemActivity) {
		this.notificationIcon = idOfView;
		this.context = context;
		this.isMiniStore = isCalledFromMiniCetificateItemActivity;
		// The toggle goes by the flag rather than by the popup's own showing state, so the flag
		// must stay in sync; the dismiss listener covers closes that do not come through this
		// click.
		idOfView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCurrentStatusOfNotifcationWindow()) {
					dismissNotificationPopup();
				} else {
					showNotificationPopup();
				}
			}
		});
	}

	/**
	 * Clears the flag and hides the arrow even when no popup exists yet; when the popup is
	 * showing, dismiss also fires the dismiss listener, which repeats both steps.
	 */
	public void dismissNotificationPopup() {
		setCurrentStatusOfNotifcationWindow(false);
		hideArrow();
		if (pu != null) {
			getPu().dismiss();
		}
	}

	public void showNotificationPopup() {
		// Any RuntimeException raised while loading or positioning is caught here, so a failure
		// leaves the popup unshown instead of ending the activity.
		try{
		loadNotification();
		menu_notification_arrow.setVisibility(View.VISIBLE);
		showArrow();
		if (getPu() != null) {
			setCurrentStatusOfNotifcationWindow(true);
			int[] location = new int[2];
			notificationIcon.getLocationOnScreen(location);
			int xPos = 0;
			TypedValue tv = new TypedValue();
			int actionBarHeight = 0;
			if (context.getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true))
				actionBarHeight = TypedValue.complexToDimensionPixelSize(
						tv.data, context.getResources().getDisplayMetrics());
			if (actionBarHeight == 0) {
				actionBarHeight = context.getResources()
						.getDimensionPixelSize(
								R.dimen.abs__action_bar_default_height);
			}
			// Puts the popup's top just under the icon: the icon's top on screen plus its measured
			// height plus five_dp, so an icon at y 100 measuring 48 with five_dp of 5 gives 153;
			// xPos stays 0, so the popup starts at the left edge.
			int yPos = (int) (location[1]
					+ LoginLibUtils.measureCellHeight(context, notificationIcon) + context
						.getResources().getDimension(R.dimen.five_dp));
			// When the matching new-notification flag is set, a NotificationUtil is built with
			// true before the flag is cleared below, so this happens on the first open after new
			// notifications and not on later opens.
			if(isMiniStore){
				if(NotificationUtil.newMiniStoreNotificationAvailable){
					new NotificationUtil(true,context);
				}
			}else{
				if(NotificationUtil.newNotificationAvailable){
					new NotificationUtil(true,context);
				}
			}
			if(isMiniStore){
			NotificationUtil.newMiniStoreNotificationAvailable = false;//loading notifications once
			}else{
				NotificationUtil.newNotificationAvailable = false;//loading notifications once
			}
			getPu().showAtLocation(notificationIcon, Gravity.NO_GRAVITY,
					xPos, yPos);
		}
		}catch(RuntimeException e){

		}
	}

	/**
	 * Centres the arrow under the icon in window coordinates: the left margin is the icon's centre
	 * x minus half the arrow's measured width, so an icon at x 200, 40 wide, with an arrow 20 wide
	 * gives 220 minus 10, or 210.
	 */
	private void showArrow() {
		int arrowWidth = menu_notification_arrow.getMeasuredWidth();
		menu_notification_arrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) menu_notification_arrow
				.getLayoutParams();
		int left = notificationIcon.getLeft();
		int[] location = new int[2];
		notificationIcon.getLocationInWindow(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ notificationIcon.getWidth(), location[1]
				+ notificationIcon.getHeight());

		param.leftMargin = anchorRect.centerX() - (arrowWidth / 2);
	}

	private void hideArrow() {
		menu_notification_arrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Looks up the platform dimension named status_bar_height; getIdentifier returns 0 when no
	 * such resource exists, and the method then returns 0.
	 */
	public static int getStatusBarHeight(Context c) {
		int result = 0;
		int resourceId = c.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = c.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Creates the notification pop up view and fills the list view
	 * <code>notificationList<code> with the stored push notifications.
	 */
	public PopupWindow createNotifiicationPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The layout is resolved by name at run time, so the app must contain a layout named
		// notification_list holding the arrow and list ids used below.
		final int layout_list_item = context.getResources().getIdentifier(
				"layout/" + "notification_list", null,
				context.getPackageName());

		View pop = layoutInflater.inflate(layout_list_item, null, false);

		menu_notification_arrow = pop
				.findViewById(R.id.menu_notification_arrow);

		/** Generate list view by setting adapters **/
		setNotificationList((ListView) pop.findViewById(R.id.notificationList));
		
		PushNotificationManager pushNotificationManager = new PushNotificationManager(context);
		pushNotificationManager.open();
		// Reads every stored push notification; the cast on the next line requires the returned
		// list to be an ArrayList, otherwise a ClassCastException is thrown.
		arrayList = pushNotificationManager.getAllPushNotificationInfo();
		pushNotificationListAdapter = new PushNotificationListAdapter(context, (ArrayList<PushNotificationInfo>)arrayList);  
		getNotificationList().setAdapter(pushNotificationListAdapter);
		/** On clicking an item **/
		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) { 
						
					}
				});
		 
		/** Generate popup by using the list view **/
		int width = context.getResources().getDisplayMetrics().widthPixels ;
		// Popup height is the screen height minus this offset, which is the action bar default
		// height plus the status bar minus twelve_dp; a 1920 screen with 112, 48 and 24 gives 1920
		// minus 136, or 1784.
		int yPos = context.getResources().getDimensionPixelSize(
				R.dimen.abs__action_bar_default_height)
				+ getStatusBarHeight(context)
				- context.getResources().getDimensionPixelSize(
						R.dimen.twelve_dp);
		int[] location = new int[2];
		notificationIcon.getLocationOnScreen(location);

		int screenheight =  context.getResources().getDisplayMetrics().heightPixels;
		// When appStore is the AMAZON value, the height of the window's decor view replaces the
		// display height, which requires the context to be an Activity.
		if(LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON){
			screenheight = ((Activity)context).getWindow().getDecorView().getHeight();
		}
		setPu(new PopupWindow(pop, width, (screenheight - yPos), true));

		// The background drawable together with outside-touchable lets a touch outside the window
		// dismiss the popup.
		getPu().setBackgroundDrawable(
				new BitmapDrawable(context.getResources()));
		getPu().setTouchable(true);
		getPu().setFocusable(true);
		getPu().setOutsideTouchable(true);

		// Keeps the flag and arrow in step when the popup closes by an outside touch or the back
		// key, so the next icon click opens it again instead of dismissing.
		pu.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setCurrentStatusOfNotifcationWindow(false);
				hideArrow();
			}
		});
		return getPu();

	}

	private void loadNotification() {
		// The instance is not kept; only its construction with the current store mode matters
		// here.
		new NotificationUtil(context , isMiniStore);
	}

	public boolean isCurrentStatusOfNotifcationWindow() {
		return currentStatusOfNotifcationWindow;
	}

	public void setCurrentStatusOfNotifcationWindow(
			boolean currentStatusOfNotifcationWindow) {
		this.currentStatusOfNotifcationWindow = currentStatusOfNotifcationWindow;
	}

	public View getNotificationIcon() {
		return notificationIcon;
	}

	public void setNotificationIcon(View notificationIcon) {
		this.notificationIcon = notificationIcon;
	}

	public PopupWindow getPu() {
		return pu;
	}

	public void setPu(PopupWindow pu) {
		this.pu = pu;
	}

	public ListView getNotificationList() {
		return notificationList;
	}

	public void setNotificationList(ListView notificationList) {
		this.notificationList = notificationList;
	}

	public void resetNotificationAdapter() {
	}

	/**
	 * Each call registers one more receiver for the NOTIFICATION_RECEIVED action on the stored
	 * context.
	 */
	public void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFICATION_RECEIVED");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context mContext, Intent mIntent) {
			}
		};
		context.registerReceiver(receiver, filter);
	}

	
	/**
	 * Same as registerReceivers but for the NOTIFICATION_RECEIVED_MINISTORE action.
	 */
	public void registerMinistoreReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFICATION_RECEIVED_MINISTORE");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context mContext, Intent mIntent) {
			}
		};
		context.registerReceiver(receiver, filter);
	}

}
