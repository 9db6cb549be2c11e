/*
 * Builds the challenge home screen, which has three stacked sections: challenges received from
 * others, the user's completed results, and contacts who can be challenged. executeProcesses
 * starts one background task for each list that is still empty. Each task's listener stores the
 * returned list and then calls a fill method that inflates one challenge_pick_row per item into
 * that section's container. The fill methods and the scroll listener all call
 * setBottomBarVisibility. That method shows a bottom bar for each lower section that is scrolled
 * out of view. A broadcast receiver removes a received challenge once a CHALLENGE_ACCEPTED
 * broadcast arrives for its id.
 */
package com.zenrono.android.starterkit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.zenrono.android.graph.view.ChallengeScrollView;
import com.zenrono.android.graph.view.ChallengeScrollView.ChallengeScrollViewListener;
import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.adapter.ChallengeContactsAdapter;
import com.zenrono.android.starterkit.task.GetAvailableChallenges;
import com.zenrono.android.starterkit.task.GetCompletedChallenges;
import com.zenrono.android.starterkit.task.GetRegisterdUsersList;
import com.zenrono.android.starterkit.to.ChallengeTO;
import com.zenrono.android.starterkit.util.ChallengeUtils;
import com.zenrono.android.starterkit.util.PickContactAdapterForImageLoading;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.points.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi") public class ChallengeHomeActivity extends Activity {

	/**
	 * Each loading bar and its matching "no items" view are toggled as a pair: the bar shows while
	 * a load runs, and the empty view shows on failure, on an empty result or when there is no
	 * connection.
	 */
	private View pickChallengeLayout, throwChallengeLayout, resultsLayout, throwChallengeLayoutBottomBar, resultsBottomBar,
			challengesListLoadingBar, resultsListLoadingBar, contactsListLoadingBar, noContactOnGradestack, noPreviousChallengesTxtView, noPickChallengesTxtView;
	/**
	 * Containers for the rows inflated by hand in the fill methods. Rows are added one by one with
	 * addView, so there is no list adapter behind these sections.
	 */
	private ViewGroup resultsListView, challengesListView, contactsListView;
	private ChallengeScrollView challengeHomeScrollView;
	private EditText storeEdtView;
	private View  challengePickRowRandom, challengePickRowShowAll, allContactListViewLayout, bottomBarViews;
	private ImageView showAllPageMaskView;
	private ListView allContactListView;
	private ChallengeContactsAdapter challengeContactsAdapter;
	/**
	 * Holds the last non-empty search text typed in the all-contacts search box. It is matched
	 * case-sensitively against contact names and emails.
	 */
	private String contactSearchText;
	/**
	 * Both lists start empty in onCreate and are replaced with the task results on success. An
	 * empty list is what makes executeProcesses load that section again.
	 */
	private List<ChallengeTO> pickChallengeList, completedChallengeList;
	private List<Contact> contactList;
	/**
	 * One loader per placeholder picture. A row uses the loader at the same index as its
	 * placeholder in initialDrawable, which is the row's id modulo 6.
	 */
	PickContactAdapterForImageLoading[] adapterForImageLoading;

	/**
	 * Exactly six entries, which matches the "% 6" used to pick a placeholder from a user id.
	 */
	public int[] initialDrawable = { R.drawable.dummy_profile_pic_1,
			R.drawable.dummy_profile_pic_2, R.drawable.dummy_profile_pic_3,
			R.drawable.dummy_profile_pic_4, R.drawable.dummy_profile_pic_5,
			R.drawable.dummy_profile_pic_6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_home_view);
		//one image loader per placeholder picture
		int length = initialDrawable.length;
		// The loaders must exist before any fill method runs, because every row with a remote
		// picture looks up its loader by index.
		adapterForImageLoading = new PickContactAdapterForImageLoading[length];
		for(int i=0; i<length; i++){
			adapterForImageLoading[i] = new PickContactAdapterForImageLoading(initialDrawable[i]);
		}
		//initialise the arrayList where you wanna save the list
		pickChallengeList = new ArrayList<ChallengeTO>();
		completedChallengeList = new ArrayList<ChallengeTO>();
		//set the views
		setView();
		// The full-screen contact list starts hidden. showAllContacts reveals it, and
		// onBackPressed hides it again.
		allContactListViewLayout = findViewById(R.id.allContactListViewLayout);
		allContactListView = (ListView) findViewById(R.id.allContactListView);
		allContactListViewLayout.setVisibility(View.GONE);
		bottomBarViews = findViewById(R.id.bottomBarViews);
		// The mask image is used only during the show-all slide animation, so it stays hidden
		// until then.
		showAllPageMaskView = (ImageView) findViewById(R.id.showAllPageMaskView);
		showAllPageMaskView.setVisibility(View.GONE);
		//start the data calling process
		executeProcesses();
		
		// The receiver is registered against this activity, so accept broadcasts are handled only
		// while this screen's instance exists.
		registerChallengeAcceptedReceivers(this);
		LoginLibUtils.trackPageView(this, "Challenge Home");
	}
	
	/**
	 * This will be used to set the view using findViewById
	 */
	private void setView(){
		pickChallengeLayout =  findViewById(R.id.pickChallengeLayout);
		throwChallengeLayout =  findViewById(R.id.throwChallengeLayout);
		resultsLayout =  findViewById(R.id.resultsLayout);
		
		throwChallengeLayoutBottomBar = findViewById(R.id.throwChallengeLayoutBottomBar);
		resultsBottomBar = findViewById(R.id.resultsBottomBar);
		
		resultsListView = (ViewGroup) findViewById(R.id.resultsList);
		challengesListView = (ViewGroup) findViewById(R.id.challengesList);
		contactsListView = (ViewGroup) findViewById(R.id.contactsList);
		
		noPreviousChallengesTxtView = findViewById(R.id.noPreviousChallengesTxtView);
		noPickChallengesTxtView = findViewById(R.id.noPickChallengesTxtView);
		noContactOnGradestack = findViewById(R.id.noContactOnGradestack);
		
		challengesListLoadingBar = findViewById(R.id.challengesListLoadingBar);
		resultsListLoadingBar = findViewById(R.id.resultsListLoadingBar);
		contactsListLoadingBar = findViewById(R.id.contactsListLoadingBar);
		
		setEmptyTextClickListener(noPickChallengesTxtView);
		setEmptyTextClickListener(noPreviousChallengesTxtView);
		setEmptyTextClickListener(noContactOnGradestack);
		
		setScrollView();
		
		// The delay of 100 ms lets the first layout pass finish, so that visible-rect checks see
		// real positions. The timer runs on a background thread, so the view update is posted back
		// with runOnUiThread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBottomBarVisibility();
					}
				});
			}
		}, 100);
	}

	private void fillPickChallengeList(){
		// An empty result shows only the empty-text view, and no delayed bottom-bar update is
		// scheduled.
		if(pickChallengeList.isEmpty()){
			noPickChallengesTxtView.setVisibility(View.VISIBLE);
		}else{
			for(int i=0; i< pickChallengeList.size(); i++){
				final ChallengeTO challengeTO = pickChallengeList.get(i);
				View challengePickRow = View.inflate(this, R.layout.challenge_pick_row, null);
				challengePickRow.findViewById(R.id.rowRtArrowIcon).setVisibility(View.GONE);
				TextView challengeBtn = (TextView) challengePickRow.findViewById(R.id.challengeBtn);
				challengeBtn.setText("ACCEPT");
				challengeBtn.setTextColor(getResources().getColor(R.color.firstCardColor));
				challengeBtn.setBackgroundResource(R.drawable.pick_card_rectangle_background);
				challengeBtn.setVisibility(View.VISIBLE);
				
				// The row's view id is set to the numeric challenge id so the accept receiver can
				// find the row again with findViewById. A non-numeric id makes parseInt throw.
				challengePickRow.setId(Integer.parseInt(challengeTO.getChallengeId()));
				
				View challengerImageViewLayout = 
						challengePickRow.findViewById(R.id.challengerImageViewLayout);
				challengerImageViewLayout.setBackgroundResource(R.drawable.pick_card_color_circle_background);
				
				ImageView challengerImageView = (ImageView) challengePickRow.findViewById(R.id.challengerImageView);
				challengerImageView.bringToFront();
				
				TextView challengerNameTxt = (TextView) challengePickRow.findViewById(R.id.challengerNameTxt);
				challengerNameTxt.setText(challengeTO.getChallengerName());
				
				// The subtitle appears only when a non-empty show time exists; otherwise the
				// layout's default visibility stays.
				if(challengeTO.getShowTime() != null && challengeTO.getShowTime().length() > 0){
					TextView challengerEmailIdTxt = (TextView) challengePickRow.findViewById(R.id.challengerEmailIdTxt);
					challengerEmailIdTxt.setText("challenged you " + challengeTO.getShowTime());
					challengerEmailIdTxt.setVisibility(View.VISIBLE);
				}
				
				// Example: a challenger id of 14 gives 14 % 6 = 2, so the row uses loader 2 and
				// dummy_profile_pic_3 as its placeholder.
				int index = Integer.parseInt(challengeTO.getChallengerId()) % 6;
				if(challengeTO.getChallengerProfilePic() != null && challengeTO.getChallengerProfilePic().length() > 0){
					// A path containing that host keyword is treated as a full URL. Any other path
					// is joined to the site base address.
					if(challengeTO.getChallengerProfilePic().contains("facebook")){
						adapterForImageLoading[index].imageLoader.displayImage(challengeTO.getChallengerProfilePic(), 
								challengerImageView, adapterForImageLoading[index].options, adapterForImageLoading[index].animateFirstListener);
					}else{
						adapterForImageLoading[index].imageLoader.displayImage("http://www.learnsite.example/" + challengeTO.getChallengerProfilePic(), 
								challengerImageView, adapterForImageLoading[index].options, adapterForImageLoading[index].animateFirstListener);
					}
				}else{
					// With no picture path, the row shows the placeholder picked by the id, so a
					// given challenger always gets the same default image.
					challengerImageView.setImageResource(initialDrawable[index]);
				}
				challengesListView.addView(challengePickRow);
				
				challengePickRow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//Start the challenge as the logged in user
						ChallengeTO tempChallenge = challengeTO;
						// The click handler changes the list item itself, because tempChallenge is
						// the same object as challengeTO. It fills in the current logged-in user
						// as the receiver before opening the challenge.
						UserLoginData userLoginData = LoginTask.getBookStoreUserLoginData(ChallengeHomeActivity.this);
						tempChallenge.setReceiverId(userLoginData.getUserId());
						tempChallenge.setReceiverName(userLoginData.getName());
						tempChallenge.setReceiverProfilePic(userLoginData.getProfilePicPath());
						startChallegerStartKitActivity(ChallengeHomeActivity.this, tempChallenge);
					}
				});
			}
			
			// Rows were just added, so the bar check waits 100 ms for them to be laid out before
			// measuring positions.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setBottomBarVisibility();
						}
					});
				}
			}, 100);
		}
	}

	public static Bitmap getBitmapFromView(View view) {
		// The view must already be laid out; a width or height of zero makes createBitmap throw.
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable =view.getBackground();
		// The background is drawn first and the view's own content on top, so the snapshot matches
		// what is on screen.
		if(bgDrawable != null)   
			bgDrawable.draw(canvas);
		else   
			canvas.drawColor(Color.TRANSPARENT);
		view.draw(canvas);
		return returnedBitmap;
	}

	private void showAllContacts(){
		// The first value comes from the sixteen_dp dimension despite its name. The second is the
		// default action bar height, which stands in for the search box height.
		float twenty_eight_dp = getResources().getDimensionPixelSize(R.dimen.sixteen_dp);
		float edtTxtSize = getResources().getDimensionPixelSize(R.dimen.abs__action_bar_default_height);
		Bitmap bitmapFromView = getBitmapFromView(challengePickRowShowAll);
		showAllPageMaskView.setImageBitmap(bitmapFromView);
		
		int[] location = new int[2];
		// The row position and the scroll view position are read in window and screen coordinates.
		// Their difference gives the row's offset inside the scroll area.
		challengePickRowShowAll.getLocationInWindow(location);
		
		int[] tempLocation = new int[2];
		challengeHomeScrollView.getLocationOnScreen(tempLocation);
		
		// The mask starts exactly over the real row, so the snapshot appears to lift off from the
		// list.
		ViewHelper.setTranslationY(showAllPageMaskView, location[1] - tempLocation[1]);
		showAllPageMaskView.setVisibility(View.VISIBLE);
		
		// The target offset is twice the sixteen_dp size plus the action bar height, which places
		// the snapshot just below the search box.
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(showAllPageMaskView, "translationY", 
				((2 * twenty_eight_dp) + edtTxtSize));
		// The duration is proportional to the distance: 0.5 ms per pixel. For example, an offset
		// of 600 px gives (600/1000)*500 = 300 ms. abs guards against a negative offset.
		int duration = (int)(((float)(location[1] - tempLocation[1])/1000)*500);
		translationAnimator.setDuration(Math.abs(duration));
		translationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		translationAnimator.start();
		
		// The home content is swapped out as soon as the animation starts, so only the moving
		// snapshot and the contact list layout are visible.
		challengeHomeScrollView.setVisibility(View.GONE);
		bottomBarViews.setVisibility(View.GONE);
		allContactListViewLayout.setVisibility(View.VISIBLE);
	
		translationAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				showAllPageMaskView.setVisibility(View.GONE);
				// The adapter and the search wiring are created once, on the first opening. Later
				// openings reuse them against the same contactList.
				if(challengeContactsAdapter == null){
					challengeContactsAdapter = new ChallengeContactsAdapter(ChallengeHomeActivity.this, contactList, false);
					getSearchView(contactList);
				}
				// Clearing the text fires the watcher with an empty string, which restores the
				// unfiltered adapter before the explicit setAdapter call.
				storeEdtView.setText("");
				allContactListView.setAdapter(challengeContactsAdapter);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	}

	private View getSearchView(final List<Contact> contacts) {
		// Looks up the search box and its clear button and attaches their listeners. It runs only
		// once, because listeners added more than once would stack.
		storeEdtView = (EditText) findViewById(R.id.storeEdtView);
		final View storeEdtViewClear = findViewById(R.id.storeEdtViewClear);
		storeEdtViewClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				storeEdtView.setText("");
			}
		});
		storeEdtView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is INVISIBLE rather than GONE, so the search box keeps its
				// width.
				if(s.length() > 0) storeEdtViewClear.setVisibility(View.VISIBLE);
				else storeEdtViewClear.setVisibility(View.INVISIBLE);
				if(s.length() > 0){
					contactSearchText = s.toString();
					List<Contact> tempContacts = new ArrayList<Contact>();
					for (int i = 0; i < contacts.size(); i++) {
						Contact temp = contacts.get(i);
						// A new adapter with the filtered list is built on every keystroke. The
						// match is a plain case-sensitive substring test on name or email.
						if (temp.getName().contains(contactSearchText) || temp.getEmail().contains(contactSearchText)) {
							tempContacts.add(temp);
						}
					}
					ChallengeContactsAdapter adapter = new ChallengeContactsAdapter(ChallengeHomeActivity.this, tempContacts, true);
					allContactListView.setAdapter(adapter);
				}else {
					allContactListView.setAdapter(challengeContactsAdapter);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Tags the show-all row with 1212 and returns that row, not the search box.
		challengePickRowShowAll.setTag(1212);
		return challengePickRowShowAll;
	}

	@Override
	public void onBackPressed() {
		// While the full contact list is showing, Back returns to the home sections instead of
		// closing the activity.
		if (allContactListViewLayout.getVisibility() == View.VISIBLE) {
			allContactListViewLayout.setVisibility(View.GONE);
			challengeHomeScrollView.setVisibility(View.VISIBLE);
			bottomBarViews.setVisibility(View.VISIBLE);
			// An empty adapter is set so the list holds no rows while hidden. The shared
			// challengeContactsAdapter is kept for the next opening.
			allContactListView.setAdapter(new ChallengeContactsAdapter(this, new ArrayList<Contact>(), false));
		} else {
			super.onBackPressed();
		}
	}

	private void fillContactList(){
		// Removes the rows added by a previous fill: the two contact rows (ids 1 and 2), the
		// show-all row and the random row. The loop runs backwards so each removal leaves the
		// indices still to be checked unchanged.
		for(int i = contactsListView.getChildCount() - 1; i >= 0; i--){
			View child = contactsListView.getChildAt(i);
			if(child == challengePickRowRandom || child == challengePickRowShowAll || child.getId() == 1 || child.getId() == 2){
				contactsListView.removeViewAt(i);
			}
		}
		int count = contactList.size();
		// At most two contacts appear inline. For example, with five contacts, rows get ids 1 and
		// 2, followed by the show-all and random rows.
		if(contactList.size() > 2) count = 2;
		for(int i=0; i< count; i++){
			final Contact challengeTO = contactList.get(i);
			View challengePickRow = View.inflate(this, R.layout.challenge_pick_row, null);
			// The ids 1 and 2 are what the removal loop above uses to find these rows on the next
			// fill.
			challengePickRow.setId(i+1);
			
			View challengerImageViewLayout = 
					challengePickRow.findViewById(R.id.challengerImageViewLayout);
			challengerImageViewLayout.setBackgroundResource(R.drawable.throw_card_color_circle_background);
			
			TextView challengerEmailIdTxt = (TextView) challengePickRow.findViewById(R.id.challengerEmailIdTxt);
			challengerEmailIdTxt.setText(challengeTO.getEmail());
			challengerEmailIdTxt.setVisibility(View.VISIBLE);
			
			View rowRtArrowIcon = challengePickRow.findViewById(R.id.rowRtArrowIcon);
			rowRtArrowIcon.setVisibility(View.GONE);
			
			TextView challengeBtn = (TextView) challengePickRow.findViewById(R.id.challengeBtn);
			challengeBtn.setText("CHALLENGE");
			challengeBtn.setTextColor(getResources().getColor(R.color.thirdCardColor));
			challengeBtn.setBackgroundResource(R.drawable.throw_card_rectangle_background);
			challengeBtn.setVisibility(View.VISIBLE);
			
			//This will be used to set the image
			ImageView challengerImageView = (ImageView) challengePickRow.findViewById(R.id.challengerImageView);
			challengerImageView.setImageResource(R.drawable.dummy_profile_pic_1);
			//Now set the text
			TextView challengerNameTxt = (TextView) challengePickRow.findViewById(R.id.challengerNameTxt);
			challengerNameTxt.setText(challengeTO.getName());
			
			// A non-numeric or missing user id leaves the index at 0, so such contacts fall back
			// to the first loader and placeholder.
			int index = 0;
			try{
				index = Integer.parseInt(challengeTO.getUserId()) % 6;
			}catch(RuntimeException e){}
			// A literal "null" string counts as no path. In that case, a local contact picture URI
			// is used before falling back to the placeholder.
			if(challengeTO.getProfilePicPath() != null && challengeTO.getProfilePicPath().length() > 0 
					&& !challengeTO.getProfilePicPath().equalsIgnoreCase("null")){
				if(challengeTO.getProfilePicPath().contains("facebook")){
					adapterForImageLoading[index].imageLoader.displayImage(challengeTO.getProfilePicPath(), 
							challengerImageView, adapterForImageLoading[index].options, adapterForImageLoading[index].animateFirstListener);
				}else{
					adapterForImageLoading[index].imageLoader.displayImage("http://www.learnsite.example/" + challengeTO.getProfilePicPath(), 
							challengerImageView, adapterForImageLoading[index].options, adapterForImageLoading[index].animateFirstListener);
				}
			}else if(challengeTO.getProfilePicUri() != null && challengeTO.getProfilePicUri().length() > 0){
				challengerImageView.setImageURI(Uri.parse(challengeTO.getProfilePicUri()));
			}else{
				challengerImageView.setImageResource(initialDrawable[index]);
			}
			contactsListView.addView(challengePickRow);
			
			final int temp = i;
			
			challengePickRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The contact is read from the field when the row is clicked, using the
					// captured position.
					Contact tempChallenge = ChallengeHomeActivity.this.contactList.get(temp);
					ChallengeUtils.challengeFriend(ChallengeHomeActivity.this, tempChallenge);
				}
			});
			
			if(i > count) challengePickRow.setVisibility(View.GONE);
		}
		
		// The show-all row exists only when there is at least one contact. When the list is empty,
		// challengePickRowShowAll keeps any earlier value.
		if(contactList.size() > 0){
			//Row that opens the full contact list
			challengePickRowShowAll = View.inflate(this, R.layout.challenge_pick_row, null);
			//This will be used to set the image
			ImageView challengerImageViewShowAll = (ImageView) challengePickRowShowAll.findViewById(R.id.challengerImageView);
			//Now set the text
			TextView challengerNameTxtShowAll = (TextView) challengePickRowShowAll.findViewById(R.id.challengerNameTxt);
			
			
			View challengerImageViewLayoutShowAll = 
					challengePickRowShowAll.findViewById(R.id.challengerImageViewLayout);
			// Hiding the picture circle and showing dummyNameView gives this row a different look
			// from the contact rows above it.
			challengerImageViewLayoutShowAll.setVisibility(View.GONE);
			challengerImageViewLayoutShowAll.setBackgroundResource(R.drawable.throw_card_color_circle_background);
			
			View dummyNameView = challengePickRowShowAll.findViewById(R.id.dummyNameView);
			dummyNameView.setVisibility(View.VISIBLE);
			
			challengerNameTxtShowAll.setText("Show All Friends");
			challengerImageViewShowAll.setImageResource(R.drawable.dummy_profile_pic_1);
			contactsListView.addView(challengePickRowShowAll);
			
			challengePickRowShowAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAllContacts();
				}
			});
		}
		
		// The random-opponent row is always added last, even when the contact list is empty.
		challengePickRowRandom =  View.inflate(this, R.layout.challenge_pick_row, null);
		//This will be used to set the image
		ImageView challengerImageView = (ImageView) challengePickRowRandom.findViewById(R.id.challengerImageView);
		//Now set the text
		TextView challengerNameTxt = (TextView) challengePickRowRandom.findViewById(R.id.challengerNameTxt);
		View challengerImageViewLayout = 
				challengePickRowRandom.findViewById(R.id.challengerImageViewLayout);
		challengerImageViewLayout.setBackgroundResource(R.drawable.throw_card_color_circle_background);
		
		challengerNameTxt.setText("Feeling Brave");
		TextView challengePickRowRandomchallengerEmailIdTxt = (TextView) challengePickRowRandom.findViewById(R.id.challengerEmailIdTxt);
		challengePickRowRandomchallengerEmailIdTxt.setText("Play with a superstar!");
		
		View rowRtArrowIcon = challengePickRowRandom.findViewById(R.id.rowRtArrowIcon);
		rowRtArrowIcon.setVisibility(View.GONE);
		
		TextView challengeBtn = (TextView) challengePickRowRandom.findViewById(R.id.challengeBtn);
		challengeBtn.setText("CHALLENGE");
		challengeBtn.setTextColor(getResources().getColor(R.color.thirdCardColor));
		challengeBtn.setBackgroundResource(R.drawable.throw_card_rectangle_background);
		challengeBtn.setVisibility(View.VISIBLE);
		
		challengePickRowRandomchallengerEmailIdTxt.setVisibility(View.VISIBLE);
		
		challengerImageView.setImageResource(R.drawable.dummy_profile_pic_1);
		
		challengePickRowRandom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing null instead of a contact asks ChallengeUtils to challenge without a
				// chosen friend.
				ChallengeUtils.challengeFriend(ChallengeHomeActivity.this, null);
			}
		});
		contactsListView.addView(challengePickRowRandom);
		
		// Same delayed bottom-bar check as the other fill methods, after the new rows are laid
		// out.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBottomBarVisibility();
					}
				});
			}
		}, 100);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of activities started from ChallengeUtils are passed on to it so it can finish
		// its own flow.
		ChallengeUtils.onActivityResult(requestCode, resultCode, data, this);
	}


	private void setEmptyTextClickListener(View view){
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping an empty-state view retries loading. executeProcesses restarts only the
				// lists that are still empty.
				executeProcesses();
			}
		});
	}

	private static void startChallegerStartKitActivity(Context context, ChallengeTO challengeTO){
		Intent intent =	new Intent(context, ChallengeActivity.class);
		// The challenge object travels as an intent extra. ChallengeTO must therefore be
		// Parcelable or Serializable for putExtra to accept it.
		intent.putExtra("challengeTO", challengeTO);
		context.startActivity(intent);
	}
	
	private void fillResultsChallengeList() {
		if(completedChallengeList.isEmpty()){
			noPreviousChallengesTxtView.setVisibility(View.VISIBLE);
		}else{
			for(int i=0; i< completedChallengeList.size(); i++){
				final ChallengeTO challengeTO = completedChallengeList.get(i);
				
				// Results rows pick their placeholder and loader from the receiver's id, not the
				// challenger's. A non-numeric receiver id makes parseInt throw.
				int index = Integer.parseInt(challengeTO.getReceiverId()) % 6;
				
				View challengePickRow = View.inflate(this, R.layout.challenge_pick_row, null);
				challengePickRow.findViewById(R.id.rowRtArrowIcon).setVisibility(View.GONE);
				
				TextView challengeBtn = (TextView) challengePickRow.findViewById(R.id.challengeBtn);
				challengeBtn.setText("VIEW");
				challengeBtn.setTextColor(getResources().getColor(R.color.secondCardColor));
				challengeBtn.setBackgroundResource(R.drawable.results_card_rectangle_background);
				challengeBtn.setVisibility(View.VISIBLE);

				View challengerImageViewLayout = 
						challengePickRow.findViewById(R.id.challengerImageViewLayout);
				challengerImageViewLayout.setBackgroundResource(R.drawable.results_card_color_circle_background);
				
				ImageView challengerImageView = (ImageView) challengePickRow.findViewById(R.id.challengerImageView);
				
				TextView challengerNameTxt = (TextView) challengePickRow.findViewById(R.id.challengerNameTxt);
				challengerNameTxt.setText(challengeTO.getReceiverName());
				
				if(challengeTO.getShowTime() != null && challengeTO.getShowTime().length() > 0){
					TextView challengerEmailIdTxt = (TextView) challengePickRow.findViewById(R.id.challengerEmailIdTxt);
					challengerEmailIdTxt.setText("completed " + challengeTO.getShowTime());
					challengerEmailIdTxt.setVisibility(View.VISIBLE);
				}
				
				// Same picture rules as the contact rows, except there is no local URI fallback.
				if(challengeTO.getReceiverProfilePic() != null && challengeTO.getReceiverProfilePic().length() > 0 
						&& !challengeTO.getReceiverProfilePic().equalsIgnoreCase("null")){
					if(challengeTO.getReceiverProfilePic().contains("facebook")){
						adapterForImageLoading[index].imageLoader.displayImage(challengeTO.getReceiverProfilePic(), 
								challengerImageView, adapterForImageLoading[index].options, adapterForImageLoading[index].animateFirstListener);
					}else{
						adapterForImageLoading[index].imageLoader.displayImage("http://www.learnsite.example/" + challengeTO.getReceiverProfilePic(), 
								challengerImageView, adapterForImageLoading[index].options, adapterForImageLoading[index].animateFirstListener);
					}
				}else{
					challengerImageView.setImageResource(initialDrawable[index]);
				}
				
				challengePickRow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//Open the result of this challenge
						challengeTO.setSubmitResult(false);
						// The submit flag is cleared on the list item itself before it is passed
						// to the result screen.
						startResultActivity(challengeTO);
					}
				});
				resultsListView.addView(challengePickRow);
			}
			// Unlike the other fill methods, the bar check here runs at once, before the new rows
			// have been laid out.
			setBottomBarVisibility();
		}
	}
	
	private void startResultActivity(ChallengeTO challengeTO){
		Intent intent = new Intent(this, ChallengeResultActivity.class);
		intent.putExtra("challengeTO", challengeTO);
		startActivity(intent);
	}
	
	private void setScrollView(){
		challengeHomeScrollView = (ChallengeScrollView) findViewById(R.id.challengeHomeScrollView);
		challengeHomeScrollView.setChallengeScrollViewListener(challengeScrollViewListener);
	}

	private void executeProcesses() {
		//Load the challenge, result and registered user lists
		if(!LoginLibUtils.isConnected(this)){
			LoginLibUtils.showToastInCenter(this, "Please connect to internet.");
			noPickChallengesTxtView.setVisibility(View.VISIBLE);
			challengesListLoadingBar.setVisibility(View.GONE);
			
			noPreviousChallengesTxtView.setVisibility(View.VISIBLE);
			resultsListLoadingBar.setVisibility(View.GONE);
			
			noContactOnGradestack.setVisibility(View.VISIBLE);
			contactsListLoadingBar.setVisibility(View.GONE);
			
		}else{
			// Each list is fetched only when it is missing or empty, so a retry does not reload
			// sections that already have data.
			if((pickChallengeList == null || pickChallengeList.size() == 0)){
				String groupId = LoginLibUtils.getGroupId(this) + "";
				GetAvailableChallenges availableChallenges = new GetAvailableChallenges(groupId, this, availableChallengesListener);
				// On API 11 and above, plain execute runs tasks one after another. The thread pool
				// executor lets the three loads run at the same time.
				if (android.os.Build.VERSION.SDK_INT >= 11){
					availableChallenges.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					availableChallenges.execute();
				}
				noPickChallengesTxtView.setVisibility(View.GONE);
				challengesListLoadingBar.setVisibility(View.VISIBLE);
			}
			
			if((completedChallengeList == null || completedChallengeList.size() == 0)){
				String groupId = LoginLibUtils.getGroupId(this) + "";
				GetCompletedChallenges availableChallenges = new GetCompletedChallenges(groupId, this,
						getCompletedChallengesListener);
				if (android.os.Build.VERSION.SDK_INT >= 11){
					availableChallenges.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					availableChallenges.execute();
				}
				noPreviousChallengesTxtView.setVisibility(View.GONE);
				resultsListLoadingBar.setVisibility(View.VISIBLE);
			}
			
			// The contacts section shows its loading bar before the task starts, unlike the other
			// two sections, which do this after starting.
			if((contactList == null || contactList.size() == 0)){
				noContactOnGradestack.setVisibility(View.GONE);
				contactsListLoadingBar.setVisibility(View.VISIBLE);
				String groupId = LoginLibUtils.getGroupId(this) + "";
				GetRegisterdUsersList getRegisterdUsersList = new GetRegisterdUsersList(groupId, this, 
						getRegisterdUsersListListener);
				if (android.os.Build.VERSION.SDK_INT >= 11){
					getRegisterdUsersList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else{
					getRegisterdUsersList.execute();
				}
				
			}
		}
	}
	
	GetAvailableChallenges.GetAvailableChallengesListener availableChallengesListener = new GetAvailableChallenges.GetAvailableChallengesListener() {
		@Override
		public void onSuccess(List<ChallengeTO> challenges) {
			// Replaces the list with the task's result, so this list is what the accept receiver
			// later searches and shrinks.
			pickChallengeList = challenges;
			challengesListLoadingBar.setVisibility(View.GONE);
			fillPickChallengeList();
		}
		@Override
		public void onFailure() {
			// On failure, the list stays empty, so tapping the empty text will try again.
			challengesListLoadingBar.setVisibility(View.GONE);
			noPickChallengesTxtView.setVisibility(View.VISIBLE);
		}
	};
	
	GetCompletedChallenges.GetCompletedChallengesListener getCompletedChallengesListener = 
			new GetCompletedChallenges.GetCompletedChallengesListener() {
		@Override
		public void onSuccess(List<ChallengeTO> challenges) {
			completedChallengeList = challenges;
			resultsListLoadingBar.setVisibility(View.GONE);
			fillResultsChallengeList();
		}
		@Override
		public void onFailure() {
			resultsListLoadingBar.setVisibility(View.GONE);
			noPreviousChallengesTxtView.setVisibility(View.VISIBLE);
		}
	};
	
	private GetRegisterdUsersList.GetRegisterdUsersListListener getRegisterdUsersListListener = 
			new GetRegisterdUsersList.GetRegisterdUsersListListener() {
		@Override
		public void onSuccess(List<Contact> contacts) {
			// The stored list is shared with the inline rows, the all-contacts adapter and the
			// search filter.
			contactList = contacts;
			//Now remove the loading bar and load the data for registered users
			contactsListLoadingBar.setVisibility(View.GONE);
			noContactOnGradestack.setVisibility(View.GONE);
			fillContactList();
		}
		@Override
		public void onFailure() {
			contactsListLoadingBar.setVisibility(View.GONE);
			noContactOnGradestack.setVisibility(View.VISIBLE);
		}
	};
	
	private ChallengeScrollViewListener challengeScrollViewListener = new ChallengeScrollViewListener() {
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// The bar check runs on every scroll change, so the bars follow the sections as they
			// move in and out of view.
			setBottomBarVisibility();
		}
	};
	
	private void setBottomBarVisibility(){
		Rect rect = new Rect();
		challengeHomeScrollView.getHitRect(rect);
		// getLocalVisibleRect returns true when any part of the section is on screen. The
		// section's bottom bar is shown only while the section is fully scrolled away.
		if(throwChallengeLayout.getLocalVisibleRect(rect)){
			throwChallengeLayoutBottomBar.setVisibility(View.INVISIBLE);
		}else{
			throwChallengeLayoutBottomBar.setVisibility(View.VISIBLE);
		}
		// Once the results section is visible, both bars are hidden, because the contacts section
		// sits above it and is no longer below the visible area.
		if(resultsLayout.getLocalVisibleRect(rect)){
			throwChallengeLayoutBottomBar.setVisibility(View.INVISIBLE);
			resultsBottomBar.setVisibility(View.INVISIBLE);
		}else{
			resultsBottomBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void registerChallengeAcceptedReceivers(Activity activity) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHALLENGE_ACCEPTED");
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// A missing extras bundle throws, and the catch below turns that into a silent
					// no-op.
					int challengeId = intent.getExtras().getInt("challengeId");
					ChallengeTO challengeTO = new ChallengeTO();
					challengeTO.setChallengeId(challengeId + "");
					// contains and indexOf use ChallengeTO.equals. The probe carries only the id,
					// so a match is found only if equality compares challenge ids.
					if(ChallengeHomeActivity.this.pickChallengeList.contains(challengeTO)){
						int indexOfChallenger = ChallengeHomeActivity.this.pickChallengeList.indexOf(challengeTO);
						//the row's view id is the challenge id
						ChallengeHomeActivity.this.challengesListView.removeView(findViewById(challengeId));
						// The row is removed before the list entry. When the list becomes empty,
						// the empty-state text takes the section's place.
						ChallengeHomeActivity.this.pickChallengeList.remove(indexOfChallenger);
						if(ChallengeHomeActivity.this.pickChallengeList.isEmpty()){
							ChallengeHomeActivity.this.noPickChallengesTxtView.setVisibility(View.VISIBLE);
						}
					}
				} catch (RuntimeException e) {
				}
			}
		};
		// The receiver is registered on the activity that is passed in. Only the action set up
		// above reaches it.
		activity.registerReceiver(broadcastReceiver, intentFilter);
	}
}
