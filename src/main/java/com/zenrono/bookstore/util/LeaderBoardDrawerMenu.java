/*
 * Builds a sidebar list of leaderboard writers and keeps it in step with the weekly user list that
 * GetLeaderboardUserTask holds statically. The constructor inflates the layout, binds an adapter
 * to userList and opens a writer profile when a row is tapped. executeProcessesOnResume registers
 * a "DATA_UPDATED" receiver once and starts a fetch only while the local list is empty. Both a
 * successful fetch and a received broadcast end by refreshing the adapter.
 */
package com.zenrono.bookstore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrono.android.coursestore.R;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.android.discuss.process.GetLeaderboardUserTask;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.adapters.LeaderboardSideListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardDrawerMenu {

	private View view;
	private Context context;
	
	
	private ListView LeaderboarListView;
	
	/**
	 * Starts as a private empty list, but can become the same object as the static weekly list,
	 * either in the constructor or when a broadcast arrives, so it is not always owned by this
	 * class.
	 */
	private List<WriterTO> userList = new ArrayList<WriterTO>();
	private boolean hasStarterKit;
	private ArrayList<CourseCategory> courseCategories;
	private int discussionIndex;
	private LeaderboardSideListAdapter adapter;
	private LocalGetLeaderboardTask leaderboardTask;
	private String TAG;
	private BroadcastReceiver broadcastReceiver;

	public LeaderBoardDrawerMenu(Context context, ArrayList<CourseCategory> courseCategories, int discussionIndex, String TAG, boolean hasStarterKit) {
		this.context = context;
		this.hasStarterKit = hasStarterKit;
		this.courseCategories = courseCategories;
		// Any index other than -1 is shifted up by one before it is stored and passed to the
		// adapter; for example, 2 becomes 3, while -1 stays -1.
		if(discussionIndex == -1){
			discussionIndex = -1;
		}else{
			discussionIndex = discussionIndex+1;
		}
		this.TAG = TAG;
		this.discussionIndex = discussionIndex;
		
		
		// Reuses the weekly list already fetched, so the sidebar can show users without waiting
		// for a new request.
		if(GetLeaderboardUserTask.weeklyuserList.size()>0){
			userList = GetLeaderboardUserTask.weeklyuserList;
		}
		
		View myOutLayout = View.inflate(context, R.layout.leaderboard_side_bar_layout, null);
		setView(myOutLayout);
		
		LeaderboarListView = (ListView) getView().findViewById(R.id.leaderboarSideListView);
		adapter = new LeaderboardSideListAdapter(context, userList, this.courseCategories, this.discussionIndex, this.TAG, hasStarterKit);
		LeaderboarListView.setAdapter(adapter);
		LeaderboarListView.setScrollContainer(false);
		LeaderboarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The offset is the number of adapter rows beyond the user count, and one is added
			// back. With 12 adapter rows and 10 users, position 3 gives 3 - 2 + 1 = 2.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Skip the adapter rows that are not users
				int tempPosition = position - (adapter.getCount() - userList.size()) + 1; 

				startWriterActivity(tempPosition);
			}
		});
		
	}

	
	private void startWriterActivity(int position){
		Intent intent = new Intent(context, WriterProfileActivity.class);
		intent.putExtra("writerTO", userList.get(position));
		context.startActivity(intent);
	}
	
	/**
	 * The receiver is registered before the fetch starts, so a broadcast that arrives while the
	 * fetch runs still rebuilds the list.
	 */
	public void executeProcessesOnResume(){
		registerReceivers();
		executeRecommedCourseProcess();
	}
	
	/**
	 * Builds a new adapter over the current userList reference instead of calling
	 * notifyDataSetChanged, because userList may have been replaced by a different list object.
	 */
	public void notifyLibraryBooksChanged(){
		if(adapter != null){
			adapter = new LeaderboardSideListAdapter(context, userList, this.courseCategories, this.discussionIndex, this.TAG, hasStarterKit);
			LeaderboarListView.setAdapter(adapter);
		}
	}
	
	
	public void executeRecommedCourseProcess(){
		// A new fetch starts only when nothing is loaded yet, and only if no task was ever created
		// here or the shared task flag shows none running.
		if((leaderboardTask == null || !GetLeaderboardUserTask.taskRunning) && userList.size() <= 0){
			leaderboardTask = new LocalGetLeaderboardTask(""+LoginLibUtils.getGroupId(context), context);
			// On Honeycomb and later, the task goes on the thread pool so it can run in parallel
			// with other AsyncTasks instead of waiting in the serial queue.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				leaderboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {  
				leaderboardTask.execute();
			}
		}
	}
	
	
	private class LocalGetLeaderboardTask extends GetLeaderboardUserTask{

		public LocalGetLeaderboardTask(String groupId, Context context) {
			super(groupId, context, true);
		}
		@Override
		public void postSuccessful() {
			// Copies the weekly list in only when it has more entries than the local list, then
			// tells the existing adapter to redraw.
			int size = userList.size();
			if(weeklyuserList.size() > size){
				userList.addAll(weeklyuserList);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void postFailed() {
		}
	};
	
	private void registerReceivers(){
		// Registers at most once per instance; later resumes return here without adding another
		// receiver.
		if(broadcastReceiver != null){
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DATA_UPDATED");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent arg1) {
				// Points the sidebar at the shared static list and rebuilds the adapter so the new
				// contents appear.
				userList = GetLeaderboardUserTask.weeklyuserList;
				notifyLibraryBooksChanged();
			}
		};
		context.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
}
