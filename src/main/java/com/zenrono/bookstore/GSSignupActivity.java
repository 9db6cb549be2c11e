/*
 * Shows an intro ViewPager filled by GSIntroAppAdapter, which receives the shared CallbackManager.
 * Three dot indicators and a swipe hint follow the selected page. The start page comes from the
 * "turnToPage" extra, or is page 3 after a register notification. Activity results are passed to
 * the CallbackManager so Facebook login on the adapter's pages can report back. A "CLOSE_SIGNUP"
 * broadcast finishes the activity, and CustomLoginTask's completion fetches user data and opens
 * the next screen.
 */
package com.zenrono.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.zenrono.bookstore.adapter.GSIntroAppAdapter;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.CommonPushNotificationActivity;

public class GSSignupActivity extends SherlockActivity {

	private GSIntroAppAdapter adapter;

	private ViewPager gsIntroPager;
	
	/**
	 * One indicator view for each of the pages 0 to 2.
	 */
	private View[] dotViewArray = new View[3];
	
	private View dummySwipeText, facebookLoadingBar;
	
	private int turnToPage;
	
	private CallbackManager callbackManager;
	
	private BroadcastReceiver broadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		setContentView(R.layout.gs_intro_layout);
		try {
			// getExtras() returns null when the intent has no extras; the exception is swallowed
			// and the pager starts at page 0.
			turnToPage = getIntent().getExtras().getInt("turnToPage", 0);
		} catch (RuntimeException e) {
		}
		LoginLibUtils.setScales(this);
		// Created before setPager, because the adapter is built with it.
		callbackManager = CallbackManager.Factory.create();
		
		setPager();
		registerReceivers();
		LoginLibUtils.trackPageView(this, "Signup");
	}
	

	private void setPager() {
		gsIntroPager = (ViewPager) findViewById(R.id.gsIntroPager);
		adapter = new GSIntroAppAdapter(this, gsIntroPager, callbackManager);
		gsIntroPager.setAdapter(adapter);
		
		for (int i = 0; i < dotViewArray.length; i++) {
			// Resolves dotView1, dotView2 and dotView3 by name, matching the array indices 0 to 2.
			int dotViewId = getResources().getIdentifier("id/dotView" + (i + 1), null, getPackageName());
			dotViewArray[i] = findViewById(dotViewId);
		}
		
		dummySwipeText = findViewById(R.id.dummySwipeText);
		
		gsIntroPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int currentItem) {
				// Example: on page 1 all three dots show and only dotViewArray[1] is drawn as
				// current; on page 3 or later all dots are removed.
				if (currentItem > 2) {
					for (int i = 0; i < dotViewArray.length; i++) {
						dotViewArray[i].setVisibility(View.GONE);
					}
				} else {
					for (int i = 0; i < dotViewArray.length; i++) {
						dotViewArray[i].setVisibility(View.VISIBLE);
						if (currentItem == i) {
							dotViewArray[i].setBackgroundResource(R.drawable.current_page_dot);
						} else {
							dotViewArray[i].setBackgroundResource(R.drawable.not_current_page_dot);
						}
					}
				}
				// On page 2 the hint turns INVISIBLE and keeps its space; on pages 0 and 1 it
				// shows; past page 2 it is GONE and frees its space.
				if(currentItem == 2) {
					dummySwipeText.setVisibility(View.INVISIBLE);
				} else if(currentItem < 2) {
					dummySwipeText.setVisibility(View.VISIBLE);
				}
				if(currentItem > 2) {
					dummySwipeText.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Page 0 is the pager's default, so only a later page needs a jump.
		if(turnToPage > 0) {
			gsIntroPager.setCurrentItem(turnToPage);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(CommonPushNotificationActivity.getRegisterNotification(this)) {
			CommonPushNotificationActivity.putRegisterNotification(this, false);
			// The flag is cleared as soon as it is read, so each register notification jumps to
			// page 3 only once.
			turnToPage = 3;
			gsIntroPager.setCurrentItem(turnToPage);
		}
	}
	
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_SIGNUP");
		
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private void startUserLibraryActivity() { //In case of login, open up user library directly
		Intent postSplashIntent = new Intent(this, DrawerContainerActivity.class);
		if("-10".equalsIgnoreCase("-10")) {
			postSplashIntent = new Intent(this, FirstTimeCategorySelectionActivity.class);
		}
		postSplashIntent.putExtra("openDiscover", true);
		startActivity(postSplashIntent);
		finish();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results reach the adapter's callbacks only through this forwarding.
        if(callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

	
	private void subscribeUser() {
		if(!LoginLibUtils.isConnected(this)) {
			Toast toast = Toast.makeText(this, "Please connect to network!", Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
	        return;
		}  
		LoginTask.getBookStoreUserLoginData(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy() {
    	// Pairs with registerReceivers in onCreate, so the receiver does not outlive the activity.
    	unregisterReceiver(broadcastReceiver);
    	super.onDestroy();
    }
	
	public class CustomLoginTask extends LoginTask {

		public CustomLoginTask(String accessToken, Context context, int isLogin) {
			super(accessToken, context, isLogin);
		}
		
		@Override
		public void authenticationFailed() {
			if(facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			// The server's message is shown when user data came back; otherwise a generic message
			// is shown.
			if(userLoginData != null) {
				Toast toast = Toast.makeText(GSSignupActivity.this, userLoginData.getMessage(), Toast.LENGTH_SHORT);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			} else {
				Toast.makeText(GSSignupActivity.this, "Some error occured. Unable to login", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void authenticationCompleted() {
			if(facebookLoadingBar != null) {
				facebookLoadingBar.setVisibility(View.INVISIBLE);
			}
			// User data is requested first, then the next screen opens and this activity finishes.
			subscribeUser();
			startUserLibraryActivity();
		}
	}

}
