/*
 * Supplies the rows of a course-category list: each category becomes a row showing its name, a
 * chapter or module count, a colour-cycled icon background and an icon loaded from a remote
 * address. Tapping a row opens either a nested category screen or a map screen. When
 * secondActivity is false, position 0 is kept for a header row, so getCount adds one and getView
 * shifts later positions down by one. Header and news views are inflated once and cached in
 * fields, and getHeaderView and getNewHeaderView share the headerView field, so whichever runs
 * first decides what both return afterwards.
 */
package com.zenrono.reader.gs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.android.dailygk.NewsListActivity;
import com.zenrono.android.discuss.DiscussionActivity;
import com.zenrono.android.discuss.to.TransferDiscussTO;
import com.zenrono.android.starterkit.activity.ChallengeHomeActivity;
import com.zenrono.android.starterkit.util.StarterKitUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.util.BitmapCacheManager;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;

import java.util.ArrayList;

public class ScrollAdapter extends BaseAdapter{
	private ArrayList<CourseCategory> courseCategorys;
	private Context context;
	/**
	 * -1 means no index was supplied; imageClicked then sends the clicked position in its place.
	 * It is only assigned when the list is non-null.
	 */
	private int discussionIndex = -1;
	private boolean secondActivity  ,hasStarterKit;
	View headerView;
	private int count;
	View mainListView;
	View newsView = null;
	/**
	 * Sized to the category count; setViewsColor recolours each entry that is non-null.
	 */
	private View[] viewsShown;
	public ScrollAdapter(Context context, ArrayList<CourseCategory> courseCategorys, String title, int discussionIndex,ArrayList<CourseCategory> discussionCourseCategoryData ,boolean hasStarterKit ,boolean secondActivity ,View mainListView){
		this.courseCategorys = courseCategorys;
		this.context = context;
		this.secondActivity = secondActivity;
		this.hasStarterKit = hasStarterKit;
		this.mainListView = mainListView;
		// With a null list, count and viewsShown stay unset and discussionIndex stays -1, while
		// getCount reports 0 rows.
		if(courseCategorys != null){
			count = courseCategorys.size();
			this.discussionIndex = discussionIndex;
			viewsShown = new View[courseCategorys.size()];
		}
	}

	@Override
	public int getCount() {
		// For example, 5 categories on the top-level list give 6 rows, with row 0 as the header;
		// on a nested list they give 5.
		return courseCategorys == null ? 0 : !secondActivity ? courseCategorys.size() + 1 : courseCategorys.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private  View getHeaderView(){
		if(headerView != null){
			return headerView;
		}
		headerView = View.inflate(context, R.layout.discussion_quiz_header, null);
		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		View arcMenu = headerView.findViewById(R.id.discussionMenu);
		View quizMenu = headerView.findViewById(R.id.quizMenu);
		View challengeMenu = headerView.findViewById(R.id.challengeMenu);
		LayoutParams layoutParams = arcMenu.getLayoutParams();
		LayoutParams quizParams = quizMenu.getLayoutParams();
		LayoutParams challengeParams = challengeMenu.getLayoutParams();
		
		// The challenge menu is hidden in both branches; only the discussion and quiz menus share
		// the width.
		if(hasStarterKit){
			// The screen width minus the row padding on both sides is split in half, e.g. a width
			// of 1080 with a padding of 20 gives (1080 - 40) / 2 = 520 for each menu.
			quizParams.width = (widthPixels - (2 * context.getResources().getDimensionPixelSize(com.gs.something.R.dimen.bookRowPadding) )) / 2;
			quizMenu.setVisibility(View.VISIBLE);
			challengeMenu.setVisibility(View.GONE);
			layoutParams.width = (widthPixels - (2 * context.getResources().getDimensionPixelSize(com.gs.something.R.dimen.bookRowPadding) ))/2;
		}else{
			quizMenu.setVisibility(View.GONE);
			challengeMenu.setVisibility(View.GONE);
			// Without the starter kit, the discussion menu alone takes the full padded width.
			layoutParams.width = widthPixels - (2 * context.getResources().getDimensionPixelSize(com.gs.something.R.dimen.bookRowPadding) );
		}

		arcMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DiscussionActivity.class);
				ArrayList<TransferDiscussTO> list = new ArrayList<TransferDiscussTO>();
				// Passes every category's name and group id, with the group id as a string, so the
				// discussion screen can list them all as headers.
				for(int tempI = 0 ; tempI < courseCategorys.size() ; tempI ++){
					TransferDiscussTO to = new TransferDiscussTO();
					to.setName(courseCategorys.get(tempI).getName());
					to.setGroupId(courseCategorys.get(tempI).getGroupId() + "");
					list.add(to);
				}
				intent.putExtra("index", discussionIndex);
				intent.putExtra("listOfHeaders", list);
				((Activity)context).startActivity(intent);
			}
		});
		challengeMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChallengeHomeActivity.class);
				context.startActivity(intent);
			}
		});


		quizMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The starter kit opens only when a connection is present; otherwise a centred
				// toast is shown and nothing is launched.
				if(LoginLibUtils.isConnected(context)){
					StarterKitUtils.startStarterKitActivity(LoginLibUtils.getGroupId(context),context);
				}else{
					LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
					return;
				}
			}
		});
		return headerView;
	}

	/**
	 * Inflated on the first call and cached, so later calls return the same view with its listener
	 * already set.
	 */
	public  View getNewsView(){
		if(newsView != null){
			return newsView;
		}
		newsView = View.inflate(context, R.layout.news_menu, null);
		View newsMenuCompleteLayout = newsView.findViewById(R.id.newsMenuCompleteLayout);
		newsMenuCompleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsListActivity.class);
				context.startActivity(intent);
			}
		});
		return newsView;
	}

	public  View getNewHeaderView(){
		if(headerView != null){
			return headerView;
		}
		headerView = View.inflate(context, R.layout.take_quiz_menu, null);
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		View quizMenu = headerView.findViewById(R.id.quizMenuCompleteLayout);
		LayoutParams quizParams = quizMenu.getLayoutParams();
		// Without the starter kit the whole header is hidden, though it still occupies the header
		// position.
		if(hasStarterKit){
			headerView.setVisibility(View.VISIBLE);
			quizMenu.setVisibility(View.VISIBLE);
		}else{
			headerView.setVisibility(View.GONE);
		}



		quizMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(LoginLibUtils.isConnected(context)){
					// Clears the flag before launching, so showQuizNoThanks returns false from
					// then on, then reapplies row backgrounds.
					ScrollAdapter.putShowQuizNothanks(context, false);
					setViewsColor();
					StarterKitUtils.startStarterKitActivity(LoginLibUtils.getGroupId(context),context);
				}else{
					LoginLibUtils.showToastInCenter(context, "Please connect to internet.");
					return;
				}
			}
		});
		return headerView;
	}

	/**
	 * Draws the background, or transparent when there is none, and then the view itself into an
	 * ARGB bitmap of the view's current size, so the view must already be laid out with a non-zero
	 * size.
	 */
	public static  Bitmap  getBitmapFromView(View view) {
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

	public static boolean showQuizNoThanks(Context context){
		Context applicationContext = context.getApplicationContext();
		SharedPreferences prefs = applicationContext.getSharedPreferences("showQuizNothanks", Context.MODE_PRIVATE);
		// Defaults to true when the flag has never been written.
		boolean isDone = prefs.getBoolean("showQuizNothanks", true);
		return isDone;
	}

	public static void putShowQuizNothanks(Context context, boolean showThanks){
		Context applicationContext = context.getApplicationContext();
		SharedPreferences prefs = applicationContext.getSharedPreferences("showQuizNothanks", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean("showQuizNothanks", showThanks);
		// commit writes synchronously, so a read straight after sees the new value.
		edit.commit();
	}
	
	public void setViewsColor(){
		for(int i = 0;i < viewsShown.length; i ++){
			if(viewsShown[i] != null){
				// Backgrounds cycle through the six entries of colors by index.
				viewsShown[i].setBackgroundResource(colors[i %6]);
			}
		}
	}
	/**
	 * Six backgrounds repeated by position modulo 6, e.g. position 7 uses the second entry.
	 */
	private int[] colors = new int[] {R.drawable.subject_second_background, R.drawable.subject_third_background, R.drawable.subject_fourth_background,
			R.drawable.subject_fifth_background, R.drawable.subject_first_background, R.drawable.subject_sixth_background};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View bookRowView ;
		// On the top-level list the first row is the header
		if(!secondActivity){
			// The header is returned before any category lookup, and the decrement makes position
			// a list index.
			if(position == 0){
				return getHeaderView();
			}
			position--;
		}
			bookRowView = View.inflate(context, R.layout.book_row_layout, null);
		TextView bookNameTxt = (TextView) bookRowView.findViewById(R.id.bookNameTxt);
		bookNameTxt.setText(courseCategorys.get(position).getName());
		TextView chapterCountTxt = (TextView) bookRowView.findViewById(R.id.chapterCountTxt);
		// Leaf categories count their projects as chapters; other categories count their child
		// categories as modules.
		if(courseCategorys.get(position).isLeafNode()){
			chapterCountTxt.setText(courseCategorys.get(position).getProjectsArr().size() + " Chapters");
		}else{
			chapterCountTxt.setText(courseCategorys.get(position).getChildCategory().size() + " Modules");
		}
		ImageView bookImg = (ImageView) bookRowView.findViewById(R.id.bookImg);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), com.gs.something.R.drawable.subject_dummy_icon);
		// The icon address is built from the group id and requested at 334 by 342, with the dummy
		// icon shown as a placeholder.
		BitmapCacheManager.getInstance().loadBitmap("http://cdn.example/images/appsIcons/" + courseCategorys.get(position).getGroupId() + "_1.png", bookImg, 334, 342 , largeIcon);
		bookImg.setBackgroundResource(colors[position %6]);
		bookImg.bringToFront();
		View bookRowLayout = bookRowView.findViewById(com.gs.something.R.id.bookRowLayout);
		// Holds the already shifted list index, so the click handler looks up the category and not
		// the adapter row.
		final int tempPosition = position;
		bookRowLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageClicked(tempPosition);
			}
		});
		return bookRowView;
	}


	/**
	 * A non-leaf category opens another list screen with that category, its title and
	 * secondActivity set to true, so the next list has no header; a leaf opens the map screen with
	 * the whole list.
	 */
	private void imageClicked(int myView) {
		Intent intent ;
		if(!courseCategorys.get(myView).isLeafNode()){
			intent = new Intent(context, ScrollCategoryActivity.class);
			intent.putExtra("courseCategory", courseCategorys.get(myView));
			intent.putExtra("title", courseCategorys.get(myView).getName());
			intent.putExtra("secondActivity", true);
		}else{
			intent = new Intent(context, MapCategoryActivity.class);
			intent.putParcelableArrayListExtra("courseCategory", courseCategorys);
		}
		intent.putExtra("hasStarterKit", hasStarterKit);
		intent.putExtra("clickedView", myView);
		// With no discussion index given, the clicked index is passed in its place.
		if(discussionIndex == -1){
			intent.putExtra("discussionIndex", myView);
		}else{
			intent.putExtra("discussionIndex", discussionIndex);
		}
		((ScrollCategoryActivity)context).startActivity(intent);
	}
}
