/*
 * Shows the chapter map for one course category on a portrait screen. onCreate reads the category
 * list from the launching intent and inflates the map layout. allfunctionality then builds a
 * ChapterCategoryView for the category at the "clickedView" index, adds it to the main layout,
 * registers logout and paid receivers, and creates the action bar helper that serves the options
 * menu. onPause and onResume toggle a shared running flag and refresh chapter progress each time
 * the user comes back to this screen, and onDestroy detaches drawables from the view tree.
 */
package com.zenrono.reader.category;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.android.coursestore.R;
import com.zenrono.bookstore.util.LeaderBoardDrawerMenu;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.util.AdMobUtils;
import com.zenrono.reader.gs.view.ChapterCategoryView;
import com.zenrono.reader.pdf.ReaderAppLauncherActivity;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MapCategoryActivity extends SherlockFragmentActivity {

	public static boolean  autoUpdateFlag				= false;
	/**
	 * Picks the transition in onStart. It stays 0 on a fresh launch, so onStart does nothing, and
	 * is set to 2 when the activity is restored from saved state, so onStart plays the right-slide
	 * animation.
	 */
	private int onStartCount; 
	public ArrayList<CourseCategory> courseCategorys;
	private ViewGroup view;
	private int currentSelection = 0;
	private ChapterCategoryView gsSelectionMapView ;
	private View mainView  ;
	private boolean pausedFlag = false;
	private RelativeLayout drawerRelativeLayout;
	private LeaderBoardDrawerMenu courseDrawerMenu;
	private ActionBarView genericActionBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginLibConstants.HOME_ACTIVITY=null;
		// Only a fresh launch gets the left-slide entry; a recreated instance instead marks
		// onStartCount so that onStart uses the reverse animation.
		if (savedInstanceState == null) {
			overridePendingTransition(R.anim.anim_slide_in_left,
					R.anim.anim_slide_out_left);
		} else {
			onStartCount = 2;
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A missing extras bundle throws NullPointerException here. The activity then logs it and
		// finishes before inflating anything, since every later step indexes into courseCategorys.
		try {
			if (courseCategorys == null){
				courseCategorys= getIntent().getExtras().getParcelableArrayList("courseCategory");
			}
		} catch (NullPointerException e) {
			LoginLibUtils.printException(e);
			finish();
			return;
		}
		mainView = View.inflate(this, R.layout.map, null); 
		doAllFunctionality(); 
		LoginLibUtils.trackPageView(this,"Chapter List Screen");
	}
	
	public void changeText(String text,boolean changeView){
	}
    
	private void allfunctionality() {
		 setContentView(mainView);  
		 AdMobUtils.loadBannerAd((ViewGroup)mainView.findViewById(com.gs.something.R.id.adView),this);
		
		 // Defaults to 0 when the extra is absent, and it must be a valid index into
		 // courseCategorys or the get calls below throw.
		 int clickedView= getIntent().getExtras().getInt("clickedView");
			
		setView((ViewGroup)mainView.findViewById(R.id.mainLayout));
		setgsSelectionMapView(new ChapterCategoryView(this,courseCategorys.get(clickedView).getProjectsArr(),courseCategorys.get(clickedView).getName(),null,clickedView,0,true,courseCategorys));
		getView().addView(getgsSelectionMapView());
		// Raised above its sibling views in mainLayout so the map is drawn on top.
		getgsSelectionMapView().bringToFront();
		LoginLibUtils.registerLogoutReceivers(this);
		LoginLibUtils.registerPaidReceivers(this);
		genericActionBarView= new  GSActionBarView(getSupportActionBar(), this, courseCategorys, clickedView, "",null, drawerRelativeLayout,false,courseDrawerMenu);
		// Records the launcher as the restart target and this class as the previous activity, in
		// shared static fields of the login library.
		initializeConstants();
	}

	private void doAllFunctionality() {
			allfunctionality();
	}
	
	private void initializeConstants() {
		LoginLibConstants.APP_RESTART_ACTIVITY =  ReaderAppLauncherActivity.class;
		LoginLibConstants.PREVIOUS_ACTIVITY =  MapCategoryActivity.class;
	}
	@Override
	public void onStart() {
		super.onStart();
		if (onStartCount > 1) {
			overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
		} else if (onStartCount == 1) {
			onStartCount++;
		} 
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater= getSupportMenuInflater();
		// Before the action bar helper exists the method still returns true, so the menu is shown,
		// just empty.
		return (genericActionBarView != null)?genericActionBarView .onCreateOptionsMenu(menu, menuInflater):true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return genericActionBarView.onOptionsItemSelected(item, this);

	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		CommonUtils.applicationRunningFlag=false;
		pausedFlag = true;
	}
	@Override
	public void onResume()
	{
		super.onResume(); 
		CommonUtils.applicationRunningFlag=true;
		// pausedFlag is false on the first resume after onCreate, so progress is reloaded only
		// when returning from another screen. An error during the refresh is logged and not
		// rethrown.
		if(pausedFlag){
			if (gsSelectionMapView != null && gsSelectionMapView.getMainAdapter() != null){
				try {
					gsSelectionMapView.getMainAdapter().updateChapterListProgress();
				} catch (RuntimeException e) {
					LoginLibUtils.printException(e);
				}
			}
			pausedFlag = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public ViewGroup getView() {
		return view;
	}

	public void setView(ViewGroup view) {
		this.view = view;
	}

	public ChapterCategoryView getgsSelectionMapView() {
		return gsSelectionMapView;
	}

	@Override
	protected void onDestroy() {
		unbindDrawables(view); 
		super.onDestroy();
	}

	/**
	 * Walks the tree depth first, clearing each background's callback so drawables stop pointing
	 * at their views, then empties each group. AdapterView is skipped because its removeAllViews
	 * throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	public void setgsSelectionMapView(ChapterCategoryView gsSelectionMapView) {
		this.gsSelectionMapView = gsSelectionMapView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public int getCurrentSelection() {
		return currentSelection;
	}

	public void setCurrentSelection(int currentSelection) {
		this.currentSelection = currentSelection;
	}
}
