/*
 * Fills a leaderboard list with one fixed header row, one row per user, and one fixed logout row.
 * The constructor reads the login data first and then prebuilds the header and logout views.
 * getView hands back those shared views for the first and last positions. For every other position
 * it maps the list position to a user index and fills a recycled or new row through the set*
 * helpers. View tags keep the fixed rows from being recycled as user rows.
 * AnimateFirstDisplayListener fades in each profile picture URI only the first time it loads.
 */
package com.zenrono.reader.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gs.something.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zenrono.android.customview.ImageViewRounded;
import com.zenrono.android.discuss.to.WriterTO;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LeaderboardSideListAdapter extends BaseAdapter {

    /**
     * Indexed by user index, which is the list position minus one because of the header row.
     */
    private List<WriterTO> userList = new ArrayList<WriterTO>();
    private Context context;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options;
    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * These are the fallback pictures chosen by user id modulo 6, so the array must keep exactly
     * six entries.
     */
    public int[] initialDrawable = { R.drawable.dummy_profile_pic_1, R.drawable.dummy_profile_pic_2,
            R.drawable.dummy_profile_pic_3, R.drawable.dummy_profile_pic_4, R.drawable.dummy_profile_pic_5,
            R.drawable.dummy_profile_pic_6 };

    private UserLoginData loginData;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, View> initialViews = new HashMap<Integer, View>();

    public LeaderboardSideListAdapter(Context context, List<WriterTO> userList,
            ArrayList<CourseCategory> courseCategories, int position, String bookPathOnWeb, boolean isGameView) {
        this.userList = userList;
        this.context = context;
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .showImageOnLoading(R.drawable.profile_transparent_image)
                .showImageForEmptyUri(R.drawable.profile_transparent_image)
                .showImageOnFail(R.drawable.profile_transparent_image).build();

        // This must run before setInitialViews, because getLogoutView reads loginData to decide
        // whether the logout row is shown.
        loginData = LoginTask.getBookStoreUserLoginData(this.context);

        setInitialViews();
    }

    private void setInitialViews() {
        initialViews.put(0, getLeaderBoardHeaderView());
        initialViews.put(-1, getLogoutView());
    }

    @Override
    public int getCount() {
        // users plus the header row and the logout row
        return userList.size() + 1 + 1;
    }

    @Override
    public Object getItem(int position) {
        // No backing object or id is exposed for any row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * These are view tags. Only a convertView tagged IS_LEADERBOARD_VIEW is reused for a user row,
     * so the shared header and logout views are never overwritten with user data.
     */
    private static final Integer IS_LEADERBOARD_VIEW = 5;
    private static final Integer IS_NOT_LEADERBOARD_VIEW = 6;

    private View getDownloadStoreView() {
        View downloadStoreView = View.inflate(this.context, com.zenrono.android.coursestore.R.layout.download_store_view, null);
        View downloadStoreBtn = downloadStoreView.findViewById(com.zenrono.android.coursestore.R.id.downloadStoreBtn);
        downloadStoreView.setTag(IS_NOT_LEADERBOARD_VIEW);

        // The row is hidden for two of the app-store builds. For all other builds its button opens
        // the course store.
        if (LoginLibConstants.appStore == LoginLibConstants.APP_STORE.AMAZON
                || LoginLibConstants.appStore == LoginLibConstants.APP_STORE.SAMSUNG) {
            downloadStoreView.setVisibility(View.GONE);
        } else {
            downloadStoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoginLibUtils.gotoCourseStore(context);
                }
            });
        }
        return downloadStoreView;
    };

    private View getLeaderBoardHeaderView() {
        View leaderboardHeaderView = View.inflate(this.context, com.zenrono.android.coursestore.R.layout.leaderboard_header_layout, null);
        leaderboardHeaderView.setTag(IS_NOT_LEADERBOARD_VIEW);
        // Setting a listener makes the header clickable, so taps on it reach this empty listener.
        leaderboardHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        return leaderboardHeaderView;

    };

    private View getLogoutView() {
        View logoutView = View.inflate(this.context, com.zenrono.android.coursestore.R.layout.logout_view, null);
        logoutView.setTag(IS_NOT_LEADERBOARD_VIEW);

        // With auto-login the logout row stays in the list but is collapsed with GONE.
        if (loginData.isAutoLogin()) {
            logoutView.setVisibility(View.GONE);
        } else {
            logoutView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }

        return logoutView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (initialViews.containsKey(position)) {
            Log.e("object found", position + "pos");
            rowView = initialViews.get(position);
        } else {
            // initialViews always holds key -1 after construction, so the last position always
            // gets the logout view. The inner else repeats the user-row path.
            if (position == getCount() - 1) {
                if (initialViews.containsKey(-1)) {
                    Log.e("object found", position + "pos");

                    rowView = initialViews.get(-1);
                } else {
                    // The != compares Integer references. It matches here because boxed values
                    // between -128 and 127 are cached, so both tags are the same instances. A
                    // recycled view with a null tag is reused as is.
                    if (convertView == null || (convertView.getTag() != null && (Integer) convertView.getTag() != IS_LEADERBOARD_VIEW)) {
                        rowView = View.inflate(this.context, R.layout.leaderboard_single_item, null);

                        rowView.setTag(IS_LEADERBOARD_VIEW);
                    }

                    // This works out to position minus 1, for example position 2 becomes user
                    // index 1 when there are 3 users.
                    position = position - (getCount() - userList.size()) + 1;

                    // set odd even background logic
                    if (position % 2 == 1) {
                        rowView.setBackgroundResource(R.drawable.odd_chapter_row_background);
                    } else {
                        rowView.setBackgroundResource(R.drawable.even_chapter_row_background);
                    }

                    setProfileImg(rowView, position);
                    setName(rowView, position);
                    setLevel(rowView, position);
                    setPoints(rowView, position);
                }
            } else {
                // A view is inflated when there is nothing to recycle, or when the recycled view
                // is a header or logout row.
                if (convertView == null
                        || (convertView.getTag() != null && (Integer) convertView.getTag() != IS_LEADERBOARD_VIEW)) {
                    rowView = View.inflate(this.context, R.layout.leaderboard_single_item, null);

                    rowView.setTag(IS_LEADERBOARD_VIEW);
                }

                // The list position becomes the user index, position - 1. All set* helpers below
                // index userList with it.
                position = position - (getCount() - userList.size()) + 1;

                // set odd even background logic
                if (position % 2 == 1) {
                    rowView.setBackgroundResource(R.drawable.odd_chapter_row_background);
                } else {
                    rowView.setBackgroundResource(R.drawable.even_chapter_row_background);
                }

                setProfileImg(rowView, position);
                setName(rowView, position);
                setLevel(rowView, position);
                setPoints(rowView, position);
            }

        }

        return rowView;
    }

    private void setName(View rowView, int position) {
        TextView nameTxtView = (TextView) rowView.findViewById(R.id.nameTxtView);
        nameTxtView.setText(userList.get(position).getName());
        // The signed-in user is highlighted by comparing ids case-insensitively. Everyone else
        // gets dark grey.
        if (userList.get(position).getUserId().equalsIgnoreCase(loginData.getUserId())) {
            nameTxtView.setTextColor(this.context.getResources().getColor(com.zenrono.flashlib.R.color.appColor));
        } else {
            nameTxtView.setTextColor(Color.rgb(51, 51, 51));
        }
    }

    private void setLevel(View rowView, int position) {
        WriterTO writerTO = userList.get(position);

        TextView levelTxtView = (TextView) rowView.findViewById(R.id.levelTxt);
        levelTxtView.setText(writerTO.getLevel());
        // The level badge background is built from the writer's separate red, green and blue
        // values.
        int color = Color.rgb(writerTO.getLevelColorR(), writerTO.getLevelColorG(), writerTO.getLevelColorB());
        levelTxtView.setBackgroundColor(color);

    }

    private void setPoints(View rowView, int position) {

        TextView pointsTxtView = (TextView) rowView.findViewById(R.id.pointsCount);
        pointsTxtView.setText(userList.get(position).getWeekPoints() + "");
    }

    private void setProfileImg(View rowView, int position) {
        ImageViewRounded img = (ImageViewRounded) rowView.findViewById(R.id.userPic);
        String profilePicUrl = userList.get(position).getProfileImg();
        // The user id must parse as an integer. For example, id "14" gives 14 % 6 = 2, which is
        // dummy_profile_pic_3.
        int tempColor = initialDrawable[Integer.parseInt(userList.get(position).getUserId()) % 6];
        // A missing, empty or literal "null" URL falls back to the id-based picture.
        if (profilePicUrl == null || profilePicUrl.length() <= 0 || profilePicUrl.equalsIgnoreCase("null")) {
            // Cancelling the loader's task for this view stops an earlier load for a recycled row
            // from replacing the fallback picture.
            imageLoader.cancelDisplayTask(img);
            img.setImageResource(tempColor);
        } else {
            String completePhotoPath = profilePicUrl;
            // Relative paths get the site prefix; for example "pics/a.jpg" becomes the prefix
            // followed by "pics/a.jpg". Paths that already contain the prefix are used unchanged.
            if (!profilePicUrl.contains("http://www.learnsite.example/")) {
                completePhotoPath = "http://www.learnsite.example/" + profilePicUrl;
            }
            // The options are rebuilt for each row so the loading, empty and failure placeholders
            // all show this user's own fallback picture.
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                    .showImageOnLoading(tempColor).showImageForEmptyUri(tempColor).showImageOnFail(tempColor).build();
            img.setImageResource(tempColor);
            imageLoader.displayImage(completePhotoPath, img, options, animateFirstListener);
        }

        TextView initialView = (TextView) rowView.findViewById(R.id.writerInitial);
        initialView.setVisibility(View.GONE);

        View userPicLayout = rowView.findViewById(R.id.userPicLayout);
        // The signed-in user's picture gets a circular app-colour background. Every other row
        // resets it to transparent, because recycled views may still carry it.
        if (userList.get(position).getUserId().equalsIgnoreCase(loginData.getUserId())) {
            userPicLayout.setBackgroundResource(R.drawable.app_background_circle);
        } else {
            userPicLayout.setBackgroundColor(this.context.getResources().getColor(android.R.color.transparent));
        }
    }

    protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * This list is static, so it is shared by every listener instance. It remembers every URI
         * already faded in during the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first successful load of a URI fades in over 500 ms. Later displays of
                // the same URI, such as a cached image on scroll, appear immediately.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
