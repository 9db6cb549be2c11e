/*
 * Fills each row of a leaderboard list from a list of WriterTO entries. getView reuses or inflates
 * a row, picks the background by row parity, then four helpers fill the picture, name, level badge
 * and points. The current user's row is found by comparing user ids with the login data loaded in
 * the constructor; it gets the app color on the name and a circle behind the picture. Pictures
 * load through the shared ImageLoader over a placeholder chosen by user id, and a static listener
 * fades in each image URI only on its first load. MonthyLeaderboardAdapter reads and replaces the
 * public image members.
 */
package com.zenrono.android.discuss.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.android.discussion.R;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LeaderboardListAdapter extends BaseAdapter
{
    /**
     * Held by reference, not copied: MonthyLeaderboardAdapter appends to this same list and then
     * calls notifyDataSetChanged, which is how rows appear after a fetch.
     */
    private List<WriterTO> userList;

    private Context context;

    /**
     * Only chooses the label text in setPoints.
     */
    private boolean isWeekly;
    
    /**
     * Read once at construction; its user id marks the current user's row in setName and
     * setProfileImg.
     */
    private UserLoginData loginData;
    
    public ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Each adapter has its own listener, but the record of already shown URIs inside it is static
     * and shared by all instances.
     */
    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Replaced in setProfileImg before every load, so the constructor's transparent placeholders
     * are never the ones passed to displayImage by this class.
     */
    public DisplayImageOptions options;
    /**
     * Six placeholders picked by numeric user id modulo 6; for example id 14 gives 14 % 6 = 2, the
     * third drawable, so a given user always gets the same one.
     */
    public int[] initialDrawable={R.drawable.dummy_profile_pic_1,R.drawable.dummy_profile_pic_2,R.drawable.dummy_profile_pic_3,R.drawable.dummy_profile_pic_4,R.drawable.dummy_profile_pic_5,R.drawable.dummy_profile_pic_6};

    public LeaderboardListAdapter(Context context, List<WriterTO> userList, boolean isWeekly)
    {
        super();

        this.userList = userList;
        this.context = context;
        this.isWeekly = isWeekly;
        // Memory and disk caching, EXIF rotation, and the transparent image for the loading,
        // empty-URI and failure states.
        options= new DisplayImageOptions.Builder().cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .showImageOnLoading(R.drawable.profile_transparent_image)
        .showImageForEmptyUri(R.drawable.profile_transparent_image)
        .showImageOnFail(R.drawable.profile_transparent_image).build();
        loginData = LoginTask.getBookStoreUserLoginData(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        // Follows the live size of the shared list, so appended entries show up on the next
        // notifyDataSetChanged.
        return userList.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A recycled row keeps its old content; every helper below rewrites its part, including
        // the reset branches, so nothing from the previous user remains.
        if (view == null)
        {
            view = View.inflate(context, R.layout.leaderboard_single_item, null);
        }
        // Positions 1, 3, 5 get the odd background and 0, 2, 4 the even one.
        if ((position % 2) == 1)
        {
            view.setBackgroundResource(R.drawable.odd_chapter_row_background);
        }
        else
        {
            view.setBackgroundResource(R.drawable.even_chapter_row_background);
        }
        setProfileImg(view, position);
        setName(view, position);
        setLevel(view, position);
        setPoints(view, position);
        return view;
    }

    private void setName(View view, int position)
    {
        TextView nameTxtView = (TextView) view.findViewById(R.id.nameTxtView);
        nameTxtView.setText(userList.get(position).getName());
        // Case-insensitive id match; the else branch matters for recycled rows that earlier held
        // the current user and still carry the app color.
        if(userList.get(position).getUserId().equalsIgnoreCase(loginData.getUserId())){
            nameTxtView.setTextColor(context.getResources().getColor(R.color.appColor));
        }else{
            // Dark grey, the color for every other user.
            nameTxtView.setTextColor(Color.rgb(51, 51, 51));
        }
    }

    private void setLevel(View view, int position)
    {
        WriterTO writerTO = userList.get(position);
        TextView levelTxtView = (TextView) view.findViewById(R.id.levelTxt);
        levelTxtView.setText(writerTO.getLevel());
        // Color.rgb packs the three components into an opaque color.
        int rgb = Color.rgb(writerTO.getLevelColorR(), writerTO.getLevelColorG(), writerTO.getLevelColorB());
        levelTxtView.setBackgroundColor(rgb);
    }

    private void setPoints(View view, int position)
    {
        
        TextView pointsTxtView = (TextView) view.findViewById(R.id.pointsCount);
        // Concatenating with a String turns the number into text, so setText does not take it as a
        // string resource id.
        pointsTxtView.setText(userList.get(position).getWeekPoints() + "");
        TextView weeklyTxt = (TextView) view.findViewById(R.id.weeklyTxt);
        if (isWeekly)
        {
            weeklyTxt.setText("Weekly");
        }
        else
        {
            weeklyTxt.setText("Monthly");
        }
    }
    
    private void setProfileImg(View view, int position)
    {
        ImageViewRounded imageViewRounded = (ImageViewRounded) view.findViewById(R.id.userPic);
        String profileImg = userList.get(position).getProfileImg();
        // Integer.parseInt needs a numeric user id; the remainder selects one of the six
        // placeholders.
        int tempColor=initialDrawable[Integer.parseInt(userList.get(position).getUserId())%6];
        // A picture counts as present only when the path is non-empty and not the literal text
        // "null".
        if(profileImg != null && profileImg.length() >0 &&  !profileImg.equalsIgnoreCase("null")){
            String webPath=profileImg;
            // Paths without the host substring tested here are treated as relative and prefixed
            // with the site base; paths containing it are used unchanged.
            if(!profileImg.contains("www.facebook.com")){
                webPath = "http://www.learnsite.example/" + profileImg;
            }
            // Rebuilt per row so that loading, empty and failure states show this user's own
            // placeholder.
            options= new DisplayImageOptions.Builder().cacheInMemory(true)
           .cacheOnDisc(true)
           .considerExifParams(true)
           .showImageOnLoading(tempColor)
           .showImageForEmptyUri(tempColor)
           .showImageOnFail(tempColor).build();
            // Set first so a recycled row does not keep showing the previous user's picture while
            // the download runs.
            imageViewRounded.setImageResource(tempColor);
            imageLoader.displayImage(webPath, imageViewRounded,options, animateFirstListener);
        }else{
            // Cancels a load still pending on this recycled view, so an earlier user's image
            // cannot arrive after the placeholder is set.
            imageLoader.cancelDisplayTask(imageViewRounded);
            imageViewRounded.setImageResource(tempColor);
        }
        TextView writerInitial = (TextView) view.findViewById(R.id.writerInitial);
        // The initials view is hidden in both branches; only the picture is shown.
        writerInitial.setVisibility(View.GONE);
        
        View v=view.findViewById(R.id.userPicLayout);
        // Same current-user test as setName. The transparent branch clears a circle left on a
        // recycled row.
        if(userList.get(position).getUserId().equalsIgnoreCase(loginData.getUserId())){
            v.setBackgroundResource(R.drawable.app_background_circle);
        }else{
            v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }
    /**
     * Fades a loaded bitmap in the first time its URI is seen by any adapter. Later loads of that
     * URI, such as cache hits while scrolling, appear without animation.
     */
    protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {

        /**
         * Synchronized because the loader can call back from several threads. Entries are only
         * ever added, so each URI animates once per process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            // Failed or empty loads leave the placeholder and are not recorded, so a later
            // successful load can still fade in.
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    // 500 ms fade-in, then the URI is recorded so it is not animated again.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
