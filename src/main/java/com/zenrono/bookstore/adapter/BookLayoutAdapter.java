/*
 * Fills one list with book rows in one of several modes chosen by the discover value. Mode 0 shows
 * the user's library with an add row at the end, or a single full-screen add view when the library
 * is empty. Mode 2 shows one store row per book. Any other value shows store rows, optionally
 * preceded by a search row. Cover, icon and padding sizes are worked out once in the constructor
 * from screen metrics and reused by getView and its helpers. Clicks are forwarded to the hosting
 * DrawerContainerActivity, and a footer is held between setListRefreshing calls to show paging
 * progress and then an end-of-list message.
 */
package com.zenrono.bookstore.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.zenrono.android.discuss.common.DiscussUtils;
import com.zenrono.android.inmobi.NativeAdUnit;
import com.zenrono.android.setupnotification.SetUpNotificationUtil;
import com.zenrono.bookstore.R;
import com.zenrono.bookstore.SearchViewHandler;
import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.bookstore.registration.DrawerContainerActivity;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.List;

@SuppressLint("NewApi")
public class BookLayoutAdapter extends BaseAdapter {

    /**
     * Static, so every adapter instance shares the one search layout; getSearchStoreView hands it
     * to a new SearchViewHandler on each call.
     */
    public static View searchStoreLayout;
    /**
     * The three loaders differ only in the placeholder drawable given to their constructor: a wide
     * cover for library rows, a normal cover for store rows, and another for ad icons.
     */
    BookAdapterForImageLoading adapterForLibraryImageLoading;
    BookAdapterForImageLoading adapterForStoreImageLoading;
    BookAdapterForImageLoading adapterForAdImageLoading;

    /**
     * This flag and noNewDataAvailable are only stored and returned for callers; no drawing code
     * here reads them.
     */
    private boolean isListRefreshing;
    private boolean noNewDataAvailable;
    private Context context;
    private List<LibraryBook> libraryBooks;
    /**
     * Footer remembered by setListRefreshing between its start call and its finish call; null when
     * no refresh is showing.
     */
    private View tempFooterView;
    private int imageWidth;
    private int imageViewHeight;
    private int discoverImageViewWidth;
    private int discoverImageViewHeight;
    /**
     * Mode selector read by getCount and getView: 0 is the library, 2 is the store without a
     * search row, and any other value is the store with an optional search row. getSingleView also
     * checks for 1 to pick its button.
     */
    private int discover = 0;
    private int userIconSize;

    /**
     * The context is cast to Activity here and in getView, so a context that is not an Activity
     * fails with ClassCastException.
     */
    public BookLayoutAdapter(Context mContext, List<LibraryBook> libraryBooks, int discover) {
        context = mContext;
        this.discover = discover;
        this.libraryBooks = libraryBooks;
        adapterForLibraryImageLoading = new BookAdapterForImageLoading(R.drawable.wide_book_dummy_icon);
        adapterForStoreImageLoading = new BookAdapterForImageLoading(R.drawable.normal_book_dummy_icon);
        adapterForAdImageLoading = new BookAdapterForImageLoading(R.drawable.study_grey);
        // Library cover width is the screen width less both sides of two paddings; for example,
        // 1080 px with paddings of 16 and 8 px gives 1080 - 32 - 16 = 1032.
        imageWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.questionLayoutPadding) * 2 - context.getResources().getDimensionPixelSize(R.dimen.libraryItemPadding) * 2;
        // Library covers keep a 2:1 shape, so the 1032 px example is 516 px high.
        imageViewHeight = imageWidth / 2;

        // Store covers take 40% of the screen width, 432 px on a 1080 px screen, and are 1.2 times
        // wider than tall, so 360 px high.
        discoverImageViewWidth = context.getResources().getDisplayMetrics().widthPixels * 40 / 100;
        discoverImageViewHeight = (int) (discoverImageViewWidth / 1.2f);

        LoginLibUtils.setScales((Activity) context);
        // Base size of 32 is scaled by LoginLibConstants.scaleX, which setScales has just filled
        // in; a scale of 1.5 gives 48, while a scale of 2 gives 64 and is capped to 50.
        userIconSize = (int) (32 * LoginLibConstants.scaleX);
        if (userIconSize > 50) {
            userIconSize = 50;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Library mode always has one extra row. With 0 books it is the lone full-screen add view;
        // with 3 books, rows 0 to 2 are books and row 3 is the bottom add bar.
        if (discover == 0) {
            return (libraryBooks.size() == 0) ? 1 : (libraryBooks.size() + 1);
        } else if (discover == 2) {
            return libraryBooks.size();
        } else {
            // Row 0 is the search row when SHOW_SEARCH_IN_STORE is set, so getView shifts every
            // later position down by one.
            return LoginLibConstants.SHOW_SEARCH_IN_STORE ? (libraryBooks.size() + 1) : libraryBooks.size();
        }
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Builds the empty-library view. Its add area is sized to the screen height minus the action
     * bar and status bar, so it fills the visible content. Tag 1001 keeps getView from reusing it
     * for a book row.
     */
    private View getAddView() {
        View view = View.inflate(context, R.layout.add_icon_layout, null);
        View addIconLayout = view.findViewById(R.id.addIconLayout);
        LayoutParams params = addIconLayout.getLayoutParams();
        params.height = context.getResources().getDisplayMetrics().heightPixels - (context.getResources().getDimensionPixelSize(R.dimen.abs__action_bar_default_height) + SetUpNotificationUtil.getStatusBarHeight(context));
        addIconLayout.setLayoutParams(params);
        view.setTag(1001);
        return view;
    }

    /**
     * Builds the add row shown after the last library book. Its button performs an item click on
     * the drawer list at position 2, using the child at index 1, and then sets addStarted on the
     * activity. It is tagged 1001 like the empty-library view.
     */
    private View getBottomBarAddView() {
        View view = View.inflate(context, R.layout.bottom_bar_add_layout, null);
        View addIconLayout = view.findViewById(R.id.addNewCourseBtn);
        view.setTag(1001);
        addIconLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((DrawerContainerActivity) context).mDrawerList.performItemClick(((DrawerContainerActivity) context).mDrawerList.getChildAt(1), 2, 0);
                ((DrawerContainerActivity) context).addStarted = true;
            }
        });
        view.setTag(1001);
        return view;
    }

    private View getSearchStoreView() {
        SearchViewHandler handler = new SearchViewHandler(context, searchStoreLayout);
        return handler.getView();
    }

    @Override
    public View getView(int viewPosition, View convertView, ViewGroup arg2) {
        // Modes 1 and 2 use the discover layout; every other mode starts from the library layout.
        int viewPagerLayoutId = R.layout.gs_my_library_item;
        if (discover == 1 || discover == 2) {
            viewPagerLayoutId = R.layout.gs_discover_item;
        }
        View view = convertView;
        // Views tagged 1001 are special add views and are never recycled
        if (view != null && view.getTag() != null && ((Integer) view.getTag()) == 1001) {
            view = null;
        }
        boolean newView = false;
        if (view == null) {
            // Inflated against the parent without attaching, so the parent's layout params apply;
            // in library mode this view may still be replaced by an add view below.
            view = ((Activity) context).getLayoutInflater().inflate(viewPagerLayoutId, arg2, false);
            newView = true;
        }
        if (discover == 0) {
            if (libraryBooks.size() == 0) {
                // Empty library: the single row from getCount is the full-screen add view.
                view = getAddView();
            } else if (libraryBooks.size() == viewPosition) {
                // A position equal to the book count is the extra last row that getCount adds.
                view = getBottomBarAddView();
            } else {
                View libraryItemLayout = view.findViewById(R.id.libraryItemLayout);
                // Item padding is 2.8% of the screen width on every side, about 30 px on a 1080 px
                // screen.
                int padding = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.028f);
                libraryItemLayout.setPadding(padding, padding, padding, padding);
                view = getSingleView(viewPosition, newView, view);
            }
        } else if (discover == 2) {
            view = getDiscoverView(viewPosition, newView, view);
        } else {
            if (LoginLibConstants.SHOW_SEARCH_IN_STORE) {
                if (viewPosition == 0) {
                    view = getSearchStoreView();
                    // Returns at once so the search row skips the store binding below.
                    return view;
                }
                // Shifts past the search row, so on-screen position 3 binds book index 2.
                viewPosition = viewPosition - 1;
            }
            view = getDiscoverView(viewPosition, newView, view);
        }
        return view;
    }

    /**
     * Binds one library book: a wide cover at the fixed 2:1 height, publisher, title, progress
     * bar, and a button whose label and click target depend on the mode. The row's view id is set
     * to its position.
     */
    private View getSingleView(final int position, boolean newView, View view) {
        final LibraryBook libraryBook = libraryBooks.get(position);
        final ImageView imageView = (ImageView) view.findViewById(R.id.subjectCover);
        LayoutParams params = imageView.getLayoutParams();
        params.height = imageViewHeight;
        view.setId(position);
        imageView.setLayoutParams(params);
        if (position == libraryBooks.size()) {
            imageView.setImageResource(R.drawable.add_course_icon);
            imageView.setPadding(20, 20, 20, 20);
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
        } else {
            adapterForLibraryImageLoading.imageLoader.displayImage(libraryBooks.get(position).getWideImage(), imageView, adapterForLibraryImageLoading.options, adapterForLibraryImageLoading.animateFirstListener);
            TextView publisherTxtView = (TextView) view.findViewById(R.id.publisherTxt);
            // Publisher top padding is 3% of the screen width but at most 0.06 inch. For 1080 px
            // at 400 dpi, 32.4 / 400 = 0.081 is capped to 0.06, so the padding is 400 * 0.06 = 24
            // px.
            float temp = ((context.getResources().getDisplayMetrics().widthPixels * 0.03f) / context.getResources().getDisplayMetrics().xdpi);
            if (temp > 0.06f) {
                temp = 0.06f;
            }
            int publisherTxtPadding = (int) (context.getResources().getDisplayMetrics().xdpi * temp);
            publisherTxtView.setPadding(0, publisherTxtPadding, 0, 0);
            if (position != libraryBooks.size()) {
                try {
                    // A null publisher throws inside this try, and the text is left as it was.
                    publisherTxtView.setText("" + libraryBooks.get(position).getPublisher().toUpperCase());
                } catch (RuntimeException e) {
                }
            }

            TextView courseNameTxt = (TextView) view.findViewById(R.id.courseName);
            // Title padding is 5% of the width, capped at 0.1 inch: on the same screen 54 / 400 =
            // 0.135 is capped, giving 40 px.
            temp = ((context.getResources().getDisplayMetrics().widthPixels * 0.05f) / context.getResources().getDisplayMetrics().xdpi);
            if (temp > 0.1f) {
                temp = 0.1f;
            }
            int courseNameTxtPadding = (int) (context.getResources().getDisplayMetrics().xdpi * temp);
            courseNameTxt.setPadding(0, courseNameTxtPadding, 0, 0);
            try {
                // Falls back to the plain name when there is no course name; a failure while
                // reading or parsing clears the title.
                if (libraryBook.getCourseName() == null) {
                    courseNameTxt.setText(Html.fromHtml(libraryBook.getName()));
                } else {
                    courseNameTxt.setText(Html.fromHtml(libraryBook.getCourseName()));
                }
            } catch (RuntimeException e) {
                courseNameTxt.setText("");
            }

            setProgressView(view, position);
            TextView startCourseBtn = (TextView) view.findViewById(R.id.startCourseBtn);
            startCourseBtn.setText("CONTINUE COURSE");
            View completeInfoLayout = view.findViewById(R.id.completeInfoLayout);
            // Divides by the vertical density and multiplies by the horizontal one, with a cap of
            // 0.04. On a 1080 px, 400 dpi screen, 20.52 / 400 = 0.0513 is capped to 0.04, giving
            // 16 px.
            temp = ((context.getResources().getDisplayMetrics().widthPixels * 0.019f) / context.getResources().getDisplayMetrics().ydpi);
            if (temp > 0.04f) {
                temp = 0.04f;
            }
            int padding = (int) (context.getResources().getDisplayMetrics().xdpi * temp);
            // The bottom padding reuses the title padding computed above.
            completeInfoLayout.setPadding(0, padding, 0, courseNameTxtPadding);

            // Captured by the click listeners below, which report this book index to the activity.
            final int tempPosition = position;
            // Mode 1 relabels the button "MORE INFO" and routes to allBookLayoutOnItemClick; other
            // modes keep "CONTINUE COURSE" and call bookLayoutOnItemClick.
            if (discover == 1) {
                startCourseBtn.setText("MORE INFO");
                startCourseBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((DrawerContainerActivity) context).allBookLayoutOnItemClick(tempPosition);
                    }
                });
            } else {
                startCourseBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((DrawerContainerActivity) context).bookLayoutOnItemClick(tempPosition);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Forces a square of userIconSize, which the constructor limits to at most 50 px.
     */
    private void setIconSize(View view) {
        LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = userIconSize;
        layoutParams.height = userIconSize;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Turns a row into an ad. It shows the ad layout, hides the book layout, loads the ad icon and
     * title, and opens the landing URL in a VIEW intent when install is clicked. It then fills the
     * five stars from the ad rating before hiding the loading spinner.
     */
    private View getNativeAdView(final int position, boolean newView, View view) {
        View adLayout = view.findViewById(R.id.adLayout);
        adLayout.setVisibility(View.VISIBLE);
        View bookViewLayout = view.findViewById(R.id.bookViewLayout);
        bookViewLayout.setVisibility(View.GONE);
        final LibraryBook libraryBook = libraryBooks.get(position);
        final NativeAdUnit adUnit = libraryBook.getAdUnit();
        View adLoadingProgressBar = view.findViewById(R.id.adLoadingProgressBar);
        final ImageView adIcon = (ImageView) view.findViewById(R.id.adIcon);
        TextView adTitle = (TextView) view.findViewById(R.id.adTitle);
        View adRatingBarLayout = view.findViewById(R.id.adRatingBarLayout);
        View installBtn = view.findViewById(R.id.installBtn);
        adIcon.setVisibility(View.VISIBLE);
        adTitle.setVisibility(View.VISIBLE);
        adRatingBarLayout.setVisibility(View.VISIBLE);
        installBtn.setVisibility(View.VISIBLE);
        adapterForAdImageLoading.imageLoader.displayImage(adUnit.getIconUrl(), adIcon, adapterForStoreImageLoading.options, adapterForStoreImageLoading.animateFirstListener);
        adTitle.setText(adUnit.getTitle());
        final NativeAdUnit tempAdUnit = adUnit;
        installBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tempAdUnit != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempAdUnit.getLandingURL()));
                    context.startActivity(browserIntent);
                }
            }
        });
        // Star views are looked up by name, ratingStar0 to ratingStar4, in the app's package. Star
        // i is red when i + 1 is at most the rating, so a rating of 3.5 gives three red stars.
        for (int i = 0; i < 5; i++) {
            int dimenId = context.getResources().getIdentifier("id/ratingStar" + i, null, context.getPackageName());
            ImageView ratingImgView = ((ImageView) adRatingBarLayout.findViewById(dimenId));
            LayoutParams layoutParams = ratingImgView.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
            if (i + 1 <= adUnit.getRating()) {
                ratingImgView.setImageResource(R.drawable.course_red_rating_icon);
            } else {
                ratingImgView.setImageResource(R.drawable.course_grey_rating_icon);
            }
        }
        adLoadingProgressBar.setVisibility(View.GONE);
        return view;
    }

    /**
     * Binds one store book. It first resets the row to book mode, so a row that showed an ad is
     * restored. It then sets a fixed-size cover, publisher, a two-line title, the user count and a
     * five-star rating.
     */
    private View getDiscoverView(final int position, boolean newView, View view) {
        final LibraryBook libraryBook = libraryBooks.get(position);

        View adLayout = view.findViewById(R.id.adLayout);
        adLayout.setVisibility(View.GONE);
        View bookViewLayout = view.findViewById(R.id.bookViewLayout);
        bookViewLayout.setVisibility(View.VISIBLE);

        final ImageView imageView = (ImageView) view.findViewById(R.id.subjectCover);
        LayoutParams params = imageView.getLayoutParams();
        params.height = discoverImageViewHeight;
        params.width = discoverImageViewWidth;
        imageView.setLayoutParams(params);

        adapterForStoreImageLoading.imageLoader.displayImage(libraryBooks.get(position).getImage(), imageView, adapterForStoreImageLoading.options, adapterForStoreImageLoading.animateFirstListener);
        TextView publisherTxtView = (TextView) view.findViewById(R.id.publisherTxt);
        if (position != libraryBooks.size()) {
            try {
                publisherTxtView.setText("" + libraryBooks.get(position).getPublisher().toUpperCase());
            } catch (RuntimeException e) {
            }
        }

        TextView courseNameTxt = (TextView) view.findViewById(R.id.courseName);
        courseNameTxt.setMaxLines(2);
        // A null course name clears the title text.
        if (libraryBook.getCourseName() != null) {
            courseNameTxt.setText(Html.fromHtml(libraryBook.getCourseName()));
        } else {
            courseNameTxt.setText("");
        }
        TextView usersCount = (TextView) view.findViewById(R.id.usersCount);
        // Without a user count, both the icon and the count become invisible but keep their space.
        if (libraryBook.getNumberOfUsers() != null) {
            usersCount.setText(libraryBook.getNumberOfUsers());
        } else {
            View userCountImg = view.findViewById(R.id.userCountImg);
            userCountImg.setVisibility(View.INVISIBLE);
            usersCount.setVisibility(View.INVISIBLE);
        }
        setIconSize(view.findViewById(R.id.userCountImg));
        // A missing rating shows all five stars red; a rating of 3.7 is truncated to 3, giving
        // three red stars and two grey.
        int rating = 5;
        if (libraryBook.getRating() != null) {
            rating = (int) libraryBook.getRating().floatValue();
        }
        View courseRatingBarLayout = view.findViewById(R.id.courseRatingBarLayout);
        for (int i = 0; i < 5; i++) {
            int dimenId = context.getResources().getIdentifier("id/ratingStar" + i, null, context.getPackageName());
            ImageView ratingImgView = ((ImageView) courseRatingBarLayout.findViewById(dimenId));
            LayoutParams layoutParams = ratingImgView.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.twelve_dp);
            if (i + 1 <= rating) {
                ratingImgView.setImageResource(R.drawable.course_red_rating_icon);
            } else {
                ratingImgView.setImageResource(R.drawable.course_grey_rating_icon);
            }
        }
        return view;
    }

    /**
     * Shows completion as whole-percent text and a ten-segment bar; a missing or unparsable value
     * counts as 0.
     */
    private void setProgressView(View view, int position) {
        LibraryBook book = libraryBooks.get(position);
        int temp = 0;
        if (book.getCompletionPercentage() != null) {
            try {
                // Truncates toward zero, so "37.9" becomes 37.
                temp = (int) Double.parseDouble(book.getCompletionPercentage());
            } catch (RuntimeException e) {
                temp = 0;
            }
        } else {
            temp = 0;
        }
        TextView textView = (TextView) view.findViewById(R.id.completionPercentageTxt);
        textView.setText(temp + "% complete");

        // Segment i, the views bar1 to bar10, is colored when i * 10 is below the percentage. So
        // 37 colors bars 1 to 4, 0 colors none, 90 colors nine, and 91 or more colors all ten.
        for (int i = 0; i < 10; i++) {
            int id = context.getResources().getIdentifier("id/bar" + (i + 1), null, context.getPackageName());
            View singleBarItem = view.findViewById(id);
            if ((i * 10) < temp) {
                singleBarItem.setBackgroundColor(context.getResources().getColor(R.color.appColor));
            } else {
                singleBarItem.setBackgroundColor(context.getResources().getColor(R.color.libraryProgressGrayColor));
            }
        }
    }


    /**
     * Works as a two-step toggle. A call while no footer is held shows the given footer with an
     * empty label and a running spinner, and remembers it. The next call sets "No More Courses.",
     * hides that spinner, forgets the footer and ignores its footerView argument. The refreshing
     * flag is stored either way.
     */
    public void setListRefreshing(boolean isListRefreshing, View footerView) {
        this.isListRefreshing = isListRefreshing;
        if (tempFooterView != null) {
            View tempFooterProgressBar = tempFooterView.findViewById(R.id.footerProgressBar);
            ((TextView) tempFooterView.findViewById(R.id.footerTextView)).setText("No More Courses.");
            DiscussUtils.setProgressAnimation(tempFooterProgressBar);
            tempFooterProgressBar.setVisibility(View.GONE);
            tempFooterView = null;
        } else if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            ((TextView) footerView.findViewById(R.id.footerTextView)).setText("");
            View footerProgressBar = footerView.findViewById(R.id.footerProgressBar);
            footerProgressBar.setVisibility(View.VISIBLE);
            DiscussUtils.setProgressAnimation(footerProgressBar);
            tempFooterView = footerView;
        }
    }

    public boolean isNoNewDataAvailable() {
        return noNewDataAvailable;
    }

    public void setNoNewDataAvailable(boolean noNewDataAvailable) {
        this.noNewDataAvailable = noNewDataAvailable;
    }

    public boolean isListRefreshing() {
        return isListRefreshing;
    }

    public View getSearchStoreLayout() {
        return searchStoreLayout;
    }

    /**
     * Writes the static field, so every instance sees the new layout.
     */
    public void setSearchStoreLayout(View searchStoreLayout) {
        BookLayoutAdapter.searchStoreLayout = searchStoreLayout;
    }
}
