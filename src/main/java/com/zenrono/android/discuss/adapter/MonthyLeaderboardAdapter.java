/*
 * Pages a ViewPager between two leaderboards: page 0 weekly, page 1 monthly. Each page's state
 * sits in parallel two-slot arrays, with slot 0 for weekly and slot 1 for monthly. instantiateItem
 * builds or reuses the page through getLeaderboardView and then calls refreshCurrentView, which
 * starts a background fetch only when the device is connected and that page's list is still empty.
 * On success the task appends the results to the list the row adapter already wraps, notifies it
 * and fills the top-three pictures. On failure it shows a toast and fills them from whatever the
 * list holds. Tapping a row or a top picture opens the writer profile with that entry.
 */
package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.WriterProfileActivity;
import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.discuss.process.GetLeaderboardUserTask;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

public class MonthyLeaderboardAdapter extends PagerAdapter
{

    private ViewPager viewPager;

    /**
     * Each array below is indexed 0 for weekly and 1 for monthly and is filled by
     * getLeaderboardView.
     */
    private ListView[] leaderboardListView = new ListView[2];

    /**
     * Raw generic array. Both lists are created in the constructor and never replaced, so row
     * adapters and fetch tasks always share the same list objects.
     */
    private List<WriterTO>[] userList= new List[2];

    /**
     * Replaced each time a page view is built, so a task finishing later notifies whichever
     * adapter is current.
     */
    private LeaderboardListAdapter[] leaderboardAdapter = new LeaderboardListAdapter[2];

    private View[] leaderBoardLayout = new View[2];

    /**
     * Shown while a fetch runs and hidden by setToppers after success or failure.
     */
    private View[] loadingLeaderboardProgressBar = new View[2];
    
    /**
     * Cached page views: a page recreated after destroyItem reuses its view, and
     * refreshCurrentView starts a fetch only once this slot is set.
     */
    private View[] mainView = new View[2];

    List<String> headersList;

    private Context context;

    /**
     * These values match the slot indices, although the methods here use the literals 0 and 1.
     */
    public static final int WEEKLY = 0;

    public static final int MONTHLY = 1;

    public MonthyLeaderboardAdapter(Context context, ViewPager viewPager)
    {
        this.context = context;
        this.viewPager = viewPager;
        // The tab titles; getCount is the size of this list, so there are two pages.
        headersList = new ArrayList<String>();
        headersList.add("Weekly");
        headersList.add("Monthly");
        // Empty lists are what make refreshCurrentView fetch.
        userList[0]=new ArrayList<WriterTO>();
        userList[1]=new ArrayList<WriterTO>();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return headersList.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // Each page is keyed by its own view, which instantiateItem returns.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View v = null;
        // getLeaderboardView must run before refreshCurrentView, because the refresh starts no
        // task while mainView[position] is still null.
        if (position == 0)
        {
            v = getLeaderboardView(true);
            refreshCurrentView(position);
        }
        else
        {
            v = getLeaderboardView(false);
            refreshCurrentView(position);
        }
        container.addView(v);
        // Turns off the over-scroll effect each time a page is created.
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The view is only detached; it stays in mainView for reuse when the page comes back.
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return headersList.size();
    }

    /**
     * Hides the spinner, then fills the top-three slots from the head of the list; with 2 entries
     * only slots 1 and 2 are filled and the third keeps its layout content.
     */
    private void setToppers(final boolean isWeekly, View mainView)
    {
        final List<WriterTO> list;
        final View loadingLeaderboardProgressBar;
        if(isWeekly){
            list=userList[0];
            loadingLeaderboardProgressBar=this.loadingLeaderboardProgressBar[0];
        }else{
            list=userList[1];
            loadingLeaderboardProgressBar=this.loadingLeaderboardProgressBar[1];
        }
        // Hidden before the list checks so the spinner also stops after a failed fetch.
        loadingLeaderboardProgressBar.setVisibility(View.GONE);
        if(list != null){
            if(list.size() > 0){
                setProfileImg(0, isWeekly, mainView);
            }
            if(list.size() > 1){
                setProfileImg(1, isWeekly, mainView);
            }
            if(list.size() > 2){
                setProfileImg(2, isWeekly, mainView);
            }
        }
    }

    /**
     * Shows entry position (0 to 2) in the top picture whose id is found by name at run time, and
     * wires it to open that writer's profile.
     */
    private void setProfileImg(int position, final boolean isWeekly, View mainView)
    {
        
        final List<WriterTO> list;
        final LeaderboardListAdapter leaderboardAdapter;
        if(isWeekly){
            list=userList[0];
            leaderboardAdapter=this.leaderboardAdapter[0];
        }else{
            list=userList[1];
            leaderboardAdapter=this.leaderboardAdapter[1];
        }
        // Position 0 resolves "id/user1" and "id/userInitial1"; getIdentifier returns 0 when no
        // such id exists.
        int id=context.getResources().getIdentifier("id/user" + (position+1), null, context.getPackageName());
        int textid=context.getResources().getIdentifier("id/userInitial" + (position+1), null, context.getPackageName());
        ImageViewRounded imageViewRounded = (ImageViewRounded) mainView.findViewById(id);
        String profileImg = list.get(position).getProfileImg();
        // Same placeholder rule as the list rows, reusing the row adapter's table: numeric user id
        // modulo 6.
        int tempColor=leaderboardAdapter.initialDrawable[Integer.parseInt(list.get(position).getUserId())%6];
        // Final copy so the anonymous click listener can capture it.
        final int position2=position;
        imageViewRounded.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startWriterActivity(position2, isWeekly);
            }
        });
        if(profileImg != null && profileImg.length() >0 &&  !profileImg.equalsIgnoreCase("null")){
            imageViewRounded.setImageResource(tempColor);
            String webPath=profileImg;
            // Paths without the substring tested here are treated as relative and get the site
            // prefix.
            if(!profileImg.contains("facebook/")){
                webPath = "http://www.learnsite.example/" + profileImg;
            }
            // Writes the row adapter's public options field. The row adapter rebuilds it before
            // each of its own loads, so this value serves only the call below.
            leaderboardAdapter.options= new DisplayImageOptions.Builder().cacheInMemory(true)
           .cacheOnDisc(true)
           .considerExifParams(true)
           .showImageOnLoading(tempColor)
           .showImageForEmptyUri(tempColor)
           .showImageOnFail(tempColor).build();
            
            // Uses the row adapter's loader and fade listener, so a top picture and a row showing
            // the same URI share one first-display record.
            leaderboardAdapter.imageLoader.displayImage(webPath, imageViewRounded,leaderboardAdapter.options, leaderboardAdapter.animateFirstListener);
        }else{
            imageViewRounded.setImageResource(tempColor);
        }
        TextView writerInitial = (TextView) mainView.findViewById(textid);
        writerInitial.setVisibility(View.GONE);
    }

    private void startWriterActivity(int position, boolean isWeekly)
    {
        List<WriterTO> list;
        if(isWeekly){
            list=userList[0];
        }else{
            list=userList[1];
        }
        Intent intent = new Intent(context, WriterProfileActivity.class);
        // The entry is passed whole as an extra, so WriterTO must be Serializable or Parcelable
        // for this putExtra to compile.
        intent.putExtra("writerTO", list.get(position));
        context.startActivity(intent);
    }

    /**
     * currentItem indexes the two-slot arrays, so it must be 0 or 1. A non-empty list counts as
     * already loaded and starts no new fetch.
     */
    public void refreshCurrentView(final int currentItem)
    {   
        final List<WriterTO> list=userList[currentItem];
        boolean isWeekly;
        if(currentItem==0){
            isWeekly=true;
        }else{
            isWeekly=false;
        }
        if (LoginLibUtils.isConnected(context) && list != null && list.size() == 0)
        {
            if (mainView[currentItem] != null)
            {
                // Turns the group id into the string the task constructor takes.
                String groupId = LoginLibUtils.getGroupId(context) + "";
                LocalGetLeaderboardTask task = new LocalGetLeaderboardTask(groupId, context, isWeekly, mainView[currentItem]);
                // From API 11, execute() runs tasks one at a time, so the thread-pool executor
                // lets the weekly and monthly fetches run at the same time.
                if (Build.VERSION.SDK_INT >= 11)
                {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
                }
                else
                {
                    task.execute();
                }
            }
        }
    }

    /**
     * Relies on isWeekly, weeklyuserList and monthlyUserList inherited from
     * GetLeaderboardUserTask, and keeps the page view whose top slots it fills when done.
     */
    private class LocalGetLeaderboardTask extends GetLeaderboardUserTask
    {
        private View mainView;
        
        public LocalGetLeaderboardTask(String groupId, Context context, boolean isWeekly, View mainView)
        {
            super(groupId, context, isWeekly);
            this.mainView=mainView;
        }

        @Override
        public void postSuccessful()
        {
            final List<WriterTO> list;
            LeaderboardListAdapter leaderboardAdapter;
            if(isWeekly){
                list=MonthyLeaderboardAdapter.this.userList[0];
                leaderboardAdapter=MonthyLeaderboardAdapter.this.leaderboardAdapter[0];
            }else{
                list=MonthyLeaderboardAdapter.this.userList[1];
                leaderboardAdapter=MonthyLeaderboardAdapter.this.leaderboardAdapter[1];
            }
            if (isWeekly)
            {
                list.addAll(weeklyuserList);
                // Must follow addAll so the ListView reads the new size from the shared list.
                leaderboardAdapter.notifyDataSetChanged();
                setToppers(isWeekly, mainView);
            }
            else
            {
                list.addAll(monthlyUserList);
                leaderboardAdapter.notifyDataSetChanged();
                setToppers(isWeekly, mainView);
            }
            
        }

        @Override
        public void postFailed()
        {
            // setToppers still runs so the spinner is hidden and any entries already in the list
            // fill the top slots.
            LoginLibUtils.showToastInCenter(MonthyLeaderboardAdapter.this.context, "No Data Found");
            setToppers(isWeekly, mainView);
        }
    }

    /**
     * Reuses the cached page view or inflates one, then always attaches a new row adapter over the
     * page's shared list and records every part in the slot arrays.
     */
    private View getLeaderboardView(final boolean isWeekly)
    {
        View mainView;
        if(isWeekly && this.mainView[0] != null){
            mainView = this.mainView[0];
        }else if(!isWeekly && this.mainView[1] != null){
            mainView = this.mainView[1];
        }else{
            mainView = View.inflate(context, R.layout.leaderboard_layout, null);
        }
        final ListView leaderboardListView = (ListView) mainView.findViewById(R.id.leaderboardListView);
        List<WriterTO> list;
        if(isWeekly){
            list=userList[0];
        }else{
            list=userList[1];
        }
            LeaderboardListAdapter leaderboardAdapter = new LeaderboardListAdapter(context, list, isWeekly);
        leaderboardListView.setAdapter(leaderboardAdapter);
        View leaderBoardLayout = mainView.findViewById(R.id.leaderBoardLayout);
        // Draws the leaderboard layout above its siblings in the page.
        leaderBoardLayout.bringToFront();
        leaderboardListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
            {
                // The ListView has no header rows here, so the row position is the list index.
                startWriterActivity(position, isWeekly);
            }
        });
        View loadingLeaderboardProgressBar = mainView.findViewById(R.id.loadingLeaderboardProgressBar);
        // Starts the spinner animation; setToppers hides it when a fetch ends.
        DiscussUtils.setProgressAnimation(loadingLeaderboardProgressBar);
        if (isWeekly)
        {
            list =userList[0];
            this.leaderboardAdapter[0]=leaderboardAdapter;
            this.leaderboardListView[0]=leaderboardListView;
            this.leaderBoardLayout[0]=leaderBoardLayout;
            this.loadingLeaderboardProgressBar[0]=loadingLeaderboardProgressBar;
            this.mainView[0]=mainView;
        }
        else
        {
            this.leaderboardAdapter[1]=leaderboardAdapter;
            this.leaderboardListView[1]=leaderboardListView;
            this.leaderBoardLayout[1]=leaderBoardLayout;
            this.loadingLeaderboardProgressBar[1]=loadingLeaderboardProgressBar;
            this.mainView[1]=mainView;
        }
        return mainView;
    }
}
