/*
 * Shows one lesson of a book at a time. Each lesson is built by an HTMLListTopicFragment as either
 * an HTML view or a video view and placed inside mainLayout. Every way of moving between lessons
 * ends in setLocally and setPager: the side drawer, next and previous topic callbacks, a
 * push-notification index and the saved position. currentPagerId indexes the lesson list and is
 * shared by progress, scores, notes, highlights and image intents. A 20-second Timer, restarted
 * for each lesson, raises the lesson's read status through setOpenStatus, and orientation changes
 * on video lessons resize the video pager.
 */
package com.zenrono.htmllibrary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weldavio.HTMLListTopicFragment;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.nineoldandroids.view.ViewHelper;
import com.zenrono.bookstore.login.LoginTask;
import com.zenrono.bookstore.login.UserLoginData;
import com.zenrono.commonlibrary.activity.CommonLayoutActivity;
import com.zenrono.commonlibrary.customs.TouchHighlightImageButton;
import com.zenrono.commonlibrary.objects.ImageData;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.objects.VideoData;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.htmllibrary.gs.adapter.DrawerTopicListAdapter;
import com.zenrono.htmllibrary.gs.adapter.VideoContentFragment;
import com.zenrono.htmllibrary.util.HtmlJsonWriterUtil;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSLesson;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.loginlibrary.util.AdMobUtils;
import com.zenrono.videoserver.LocalVideoActivity;
import com.zenrono.videoserver.LocalVideoGalleryActivity;
import com.zenrono.videoserver.ServerVideoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Many fields used here (bookContent, storeBooks, mBookId, selection, commonHandler, bundle,
 * actionBarMenu, storeBook, currentOpenBookId, metrics, displayHeight) are inherited from
 * CommonLayoutActivity rather than declared in this class.
 */
public class HTMLBookActivity extends CommonLayoutActivity {

    private DrawerLayout mDrawerLayout;
    private ListView drawerList;
    private DrawerTopicListAdapter drawerTopicListAdapter;
    private LinearLayout mainLayout;
    private RelativeLayout mainView;
    /**
     * Holds at most one pending read-status task for the lesson on screen. liftLessonTimerCheck
     * must cancel it before setTimerAction replaces it, or an old task could later mark the newer
     * lesson as read.
     */
    private Timer readTimer;
    private View scrollBarView;
    private RelativeLayout scrollBarCutLayout;
    /**
     * Lesson index taken from the launch bundle, or -1. When it is set, isloadTopic hides the
     * drawer menu item in both menu callbacks and the lesson opened first is this index.
     */
    private int loadTopic;
    private boolean isloadTopic;
    private View scrollParentLayout;
    /**
     * Index into bookContent's lesson list for the lesson being shown. Every lesson lookup in this
     * class uses it, so it must stay below the list size. onCreate clamps the saved and
     * push-notification values for that reason.
     */
    private int currentPagerId = 0;
    /**
     * Login data loaded in onCreate before the first setOpenStatus call. Its user name becomes the
     * user id written into each lesson progress record.
     */
    private UserLoginData merinationLoginResult;
    private View custiomActionBarForVideo;
    private View topicDrawerIconVideo;
    private View backIconVideo;

    /**
     * Fragment whose view is currently in mainLayout. setPager replaces it on every lesson change,
     * after freeing its web view and pausing its visible video.
     */
    HTMLListTopicFragment currentFragment;
    /**
     * Reset to 0 whenever a lesson is shown. It is stored on new notes and highlights, used in
     * note lookups and written to preferences.
     */
    private int currentTopicId = 0;

    /**
     * Only read in this class and left false here. setDrawerAdapter therefore re-navigates
     * whenever the restored lesson index is above 0.
     */
    private boolean appStarted = false;
    /**
     * -1 until a test starts. beginClicked sets it to 0 and either scoreBoardLoaded variant sets
     * it to 1.
     */
    private int testCompleted = -1;
    /**
     * Request code for the YouTube standalone player. onActivityResult checks it to report player
     * start failures.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    /**
     * Request code passed to the service-missing error dialog shown when no activity can handle
     * the player intent.
     */
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

    /**
     * Read from the "hasTest" extra. When true, the drawer is offered even for a book with a
     * single lesson.
     */
    private boolean hasTestFlag;

    /**
     * Stops the current lesson's pending 20-second task. Timer.cancel discards scheduled tasks,
     * and a null timer is skipped.
     */
    private void liftLessonTimerCheck() {

        if (readTimer != null) {
            readTimer.cancel();
        }

    }

    /**
     * Stores the score against the chapter id of the lesson at currentPagerId, for the current
     * content selection.
     */
    public void setScore(int score) {
        GSLesson gsLesson = (GSLesson) bookContent.getLessonList().get(currentPagerId);
        LoginLibUtils.putUserScore(this, gsLesson.getChapterId(), score, selection);
    }

    /**
     * Linear, case-insensitive search of storeBooks for mBookId. It returns the index just before
     * the match. Example: books [A, B, C] with mBookId "b" returns 0. It returns -1 when the book
     * is first, absent, or storeBooks is null.
     */
    public int searchForPreviousBook() {
        int previousIndex = -1;

        if (storeBooks != null) {
            for (int i = 0; i < storeBooks.size(); i++) {
                StoreBook storeBook = storeBooks.get(i);
                if (storeBook.getBookID().equalsIgnoreCase(mBookId)) {

                    if ((i - 1) >= 0) {
                        previousIndex = i - 1;
                    }
                    break;
                }
            }
        }

        return previousIndex;
    }

    /**
     * Mirror of searchForPreviousBook. With books [A, B, C], "a" returns 1 and "c" returns -1
     * because i + 1 equals the size, 3.
     */
    public int searchForNextBook() {
        int nextIndex = -1;

        if (storeBooks != null) {
            for (int i = 0; i < storeBooks.size(); i++) {
                StoreBook storeBook = storeBooks.get(i);
                if (storeBook.getBookID().equalsIgnoreCase(mBookId)) {

                    if ((i + 1) < storeBooks.size()) {
                        nextIndex = i + 1;
                    }
                    break;
                }
            }
        }

        return nextIndex;
    }

    /**
     * Only ever raises a lesson's read status. It is called with 0 when a lesson is shown and with
     * 1 by the timer thread. Example: a lesson already at 1 ignores a later call with 0, so no
     * progress is sent again.
     */
    public void setOpenStatus(final int status) {
        GSLessonProgress gsLessonProgress = new GSLessonProgress();
        GSLesson gsLesson = (GSLesson) bookContent.getLessonList().get(currentPagerId);
        // The in-memory lesson is updated too, so the drawer adapter, which shares the lesson
        // list, redraws with the new status.
        if (gsLesson.getReadStatus() < status) {
            gsLessonProgress.setChapterId(gsLesson.getChapterId());
            gsLessonProgress.setReadStatus(status);
            gsLesson.setReadStatus(status);
            // The lesson id is sent as a string, while the chapter and subject ids are passed
            // through unchanged.
            gsLessonProgress.setLessonId(gsLesson.getLessonId() + "");
            gsLessonProgress.setSubjectId(gsLesson.getSubjectId());
            gsLessonProgress.setUserId(merinationLoginResult.getUserName());
            gsLessonProgress.setContentType(selection);
            if (drawerTopicListAdapter != null) {
                // This method also runs on the Timer thread, and adapter changes must happen on
                // the UI thread. The notify step is posted there and any runtime error is only
                // logged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            drawerTopicListAdapter.notifyDataSetChanged();
                        }
                        catch (RuntimeException e) {
                            LoginLibUtils.printException(e);
                        }

                    }
                });
            }
            try {
                // The total lesson count is passed along with the progress record. An
                // IllegalStateException from the handler is logged rather than thrown.
                commonHandler.updateLessonProgress(gsLessonProgress, bookContent.getLessonList().size());
            }
            catch (IllegalStateException e) {
                LoginLibUtils.printException(e);
            }
        }
    }

    /**
     * Order matters here. Layout and views are looked up first, then content is validated, then
     * the video bar, timer and login data are set up. The lesson to open is chosen last, so
     * setLocally finds every view and field it needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getExtras() must be non-null here. The lesson list is checked for null only after the
        // layout is inflated.
        bookContent = (GSBookContent) getIntent().getExtras().get("bookContent");

        currentPagerId = 0;
        currentTopicId = 0;
        // The layout and view ids are resolved by name at run time through getIdentifier, so the
        // names must match resources in this package.
        int layoutId = getResources().getIdentifier("layout/gs_chapter_html", null, getPackageName());
        setContentView(layoutId);

        int scrollBarViewId = getResources().getIdentifier("id/scrollBarView", null, getPackageName());
        int scrollBarCutLayoutId = getResources().getIdentifier("id/scrollBarCutLayout", null, getPackageName());

        int scrollParentLayoutId = getResources().getIdentifier("id/scrollParentLayout", null, getPackageName());

        scrollParentLayout = findViewById(scrollParentLayoutId);
        scrollBarCutLayout = (RelativeLayout) findViewById(scrollBarCutLayoutId);
        scrollBarView = findViewById(scrollBarViewId);

        int mainViewLayoutId = getResources().getIdentifier("id/mainViewLayout", null, getPackageName());

        mainView = (RelativeLayout) findViewById(mainViewLayoutId);

        int innerlayoutId = getResources().getIdentifier("id/gsChapter", null, getPackageName());
        mainLayout = (LinearLayout) (mainView.findViewById(innerlayoutId));

        hasTestFlag = getIntent().getExtras().getBoolean("hasTest", false);

        // Without content the activity shows a toast and finishes before anything reads the lesson
        // list.
        if (bookContent == null || bookContent.getLessonList() == null) {
            Toast.makeText(this, "Unable to load content. Please try again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Must run before setLocally, because setPager toggles custiomActionBarForVideo, which is
        // assigned here.
        setCustomActionBarForVideoView();
        liftLessonTimerCheck();
        // This first timer is cancelled and replaced when setLocally runs a few steps later.
        setTimerAction(true);

        merinationLoginResult = LoginTask.getBookStoreUserLoginData(this);

        SharedPreferences prefs = getPreferences(0);

        // bundle is the inherited launch bundle. Any pageNumber other than 0, including the -1
        // default, restores the saved lesson.
        int pageNumber = bundle.getInt("pageNumber", -1);

        loadTopic = bundle.getInt("loadTopic", -1);

        // The priority is a push-notification index first, then loadTopic, then the saved
        // preference.
        if (loadTopic != -1) {
            isloadTopic = true;
            currentPagerId = loadTopic;
        }
        else {
            if (pageNumber != 0 && prefs != null) {
                // The key is "chapter" plus the selection code plus the book id, the same key
                // onSaveInstanceState writes.
                currentPagerId = prefs.getInt("chapter" + selection.getCode() + mBookId, 0);
                // Example: a saved index of 7 for a book now holding 5 lessons falls back to
                // lesson 0.
                if (currentPagerId >= bookContent.getLessonList().size()) {
                    currentPagerId = 0;
                }

            }
        }

        boolean pushNotification = getIntent().getExtras().getBoolean("pushNotification", false);

        if (pushNotification) {
            int pushNotificationIndex = getIntent().getExtras().getInt("pushNotificationIndex", -1);
            if (pushNotificationIndex != -1) {

                currentPagerId = pushNotificationIndex;
            }
            // The clamp also applies when no index was sent, covering the value chosen earlier in
            // this method.
            if (currentPagerId >= bookContent.getLessonList().size()) {
                currentPagerId = 0;
            }
        }

        // Builds and shows the chosen lesson and restarts the read timer.
        setLocally(currentPagerId);
        setOpenStatus(0);
        LoginLibUtils.trackPageView(this, "Reader");

        AdMobUtils.loadBannerAd((ViewGroup) findViewById(R.id.adView), this);

    }

    /**
     * Wires the custom bar shown over video lessons. Its drawer icon toggles the side drawer, and
     * its back icon closes the activity.
     */
    private void setCustomActionBarForVideoView() {

        int custiomActionBarForVideoId = getResources().getIdentifier("id/custiomActionBarForVideo", null,
                getPackageName());
        int topicDrawerIconVideoId = getResources().getIdentifier("id/topicDrawerIconVideo", null, getPackageName());

        int backIconVideoId = getResources().getIdentifier("id/backIconVideo", null, getPackageName());

        custiomActionBarForVideo = findViewById(custiomActionBarForVideoId);
        topicDrawerIconVideo = findViewById(topicDrawerIconVideoId);
        // With one lesson or fewer and no test, the drawer icon on the video bar is hidden. The back
        // icon always finishes the activity.
        if (bookContent.getLessonList().size() <= 1 && !hasTestFlag) {
            topicDrawerIconVideo.setVisibility(View.GONE);
        }
        topicDrawerIconVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDrawerAdapter();
            }
        });

        backIconVideo = findViewById(backIconVideoId);
        backIconVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Video lessons use the custom video bar, so the standard action bar is hidden.
     */
    private void setActionBarForVideo() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

    }

    private void setActionBarForHtml() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

    }

    /**
     * The drawer is first set up here, not in onCreate. Until the menu is created, mDrawerLayout
     * is null, and showDrawerAdapter and openDrawerAdapter do nothing.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appColor)));
        actionBar.setIcon(R.drawable.temp_launcher);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // A lesson opened directly through loadTopic never gets a drawer, so its menu item is
        // hidden.
        if (isloadTopic) {
            actionBarMenu.findItem(R.id.sideDrawer).setVisible(false);

        }
        else if (actionBar != null && bookContent != null && bookContent.getLessonList() != null
                && (bookContent.getLessonList().size() > 1 || hasTestFlag)) {

            actionBar.setDisplayShowTitleEnabled(true);

            // The drawer is built only for multi-lesson books or books with a test, matching the
            // video-bar icon rule.
            setDrawerAdapter();

        }
        else {
            actionBarMenu.findItem(R.id.sideDrawer).setVisible(false);

        }
        // The title lookup can fail on a bad index or a non-GSLesson entry. The failure is logged
        // and the menu is still shown.
        try {
            LoginLibUtils.setActionBarTitle(((GSLesson) bookContent.getLessonList().get(currentPagerId)).getLessonTitle(),
                    actionBar, this);
        }
        catch (RuntimeException e) {
            LoginLibUtils.printException(e);
        }

        return true;

    }

    /**
     * Finds the drawer and its list, fills the list with the lessons through
     * DrawerTopicListAdapter and wires item clicks. It then marks the current lesson in the list.
     */
    private void setDrawerAdapter() {

        int innerlayoutId = getResources().getIdentifier("id/topicDrawerList", null, getPackageName());

        int drawer_layout = getResources().getIdentifier("id/drawer_layout", null, getPackageName());
        int drawer_shadow = getResources().getIdentifier("drawable/drawer_shadow", null, getPackageName());

        mDrawerLayout = (DrawerLayout) findViewById(drawer_layout);
        mDrawerLayout.setDrawerShadow(drawer_shadow, Gravity.START);

        drawerList = (ListView) findViewById(innerlayoutId);

        drawerTopicListAdapter = new DrawerTopicListAdapter(this, bookContent.getLessonList(), hasTestFlag);
        drawerList.setAdapter(drawerTopicListAdapter);

        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        drawerList.setSelector(R.drawable.topic_selected__background);
        // When a later lesson was restored, it is opened again through onNavigationItemSelected,
        // which also selects its row and sets the title. Otherwise only the row is scrolled to and
        // checked.
        if (currentPagerId > 0 && !appStarted) {

            onNavigationItemSelected(currentPagerId, 0);
        }
        else {
            try {
                setListviewSelection(drawerList, currentPagerId);

                drawerList.setItemChecked(currentPagerId, true);
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Closes the drawer only when the request came from it, because mDrawerLayout may be null
     * otherwise. Loading the tests is left to the common handler.
     */
    public void startTestForStudy(boolean fromSideDrawer) {

        if (fromSideDrawer)
            mDrawerLayout.closeDrawer(drawerList);
        commonHandler.loadTestsForStoreBook(storeBook, this);
    }

    public void loadAppLink(String json) {

        commonHandler.loadAppLink(json, this);

    }

    /**
     * Toggles the drawer open or closed. It does nothing until setDrawerAdapter has run.
     */
    public void showDrawerAdapter() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(drawerList)) {
                mDrawerLayout.closeDrawer(drawerList);
            }
            else {
                mDrawerLayout.openDrawer(drawerList);
            }

        }
    }

    /**
     * Unlike showDrawerAdapter, this only opens the drawer and never closes it.
     */
    public void openDrawerAdapter() {
        if (mDrawerLayout != null) {
            if (!mDrawerLayout.isDrawerOpen(drawerList)) {
                mDrawerLayout.openDrawer(drawerList);
            }

        }
    }

    /**
     * Hides the drawer item on each menu preparation for the same cases as onCreateOptionsMenu.
     * Note that the single-lesson check here tests for exactly one lesson.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (isloadTopic) {
            actionBarMenu.findItem(R.id.sideDrawer).setVisible(false);

        }
        else if (bookContent == null || bookContent.getLessonList() == null
                || (bookContent.getLessonList().size() == 1 && !hasTestFlag)) {
            actionBarMenu.findItem(R.id.sideDrawer).setVisible(false);

        }
        super.onPrepareOptionsMenu(menu);
        return true;

    }

    // Marks the lesson as read and the study task as done after 20 seconds on it.
    private void setTimerAction(boolean b) {

        // A new Timer, with its own background thread, is created on each call. The previous one
        // must already be cancelled, which setLocally does first.
        readTimer = new Timer();

        readTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the timer thread 20000 ms after the lesson was shown. An
                    // out-of-range lesson index is logged instead of ending the timer thread.
                    setOpenStatus(1);
                    LoginLibUtils
                            .putTaskCompletedForToday(HTMLBookActivity.this, true, "study", 4);

                }
                catch (ArrayIndexOutOfBoundsException e) {
                    LoginLibUtils.printException(e);
                }
            }
        }, 20000);
    }

    /**
     * Shows the lesson at itemPosition. The old view is removed and the old timer cancelled before
     * setPager, which still uses the previous currentFragment to free it. currentPagerId is
     * updated before setOpenStatus because that method reads it.
     */
    public void setLocally(int itemPosition) {

        mainLayout.removeAllViews();
        liftLessonTimerCheck();

        mainLayout.addView(setPager(itemPosition));

        currentPagerId = itemPosition;
        currentTopicId = 0;

        setOpenStatus(0);

        setTimerAction(false);

    }

    /**
     * Posted to the list's message queue so it runs after the list has laid out its rows.
     * getChildAt counts visible children, so v is null when no row sits at that child index.
     */
    private void setListviewSelection(final ListView list, final int pos) {
        list.post(new Runnable() {
            @Override
            public void run() {
                list.setSelection(pos);
                View v = list.getChildAt(pos);
                if (v != null) {
                    v.requestFocus();
                }

            }
        });
    }

    /**
     * Positions past the last lesson are ignored by this listener. Tapping the lesson already
     * shown only closes the drawer instead of rebuilding it.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (position <= bookContent.getLessonList().size() - 1) {
                if (currentPagerId != position) {
                    onNavigationItemSelected(position, 0);

                }
                else {
                    mDrawerLayout.closeDrawer(drawerList);
                }
            }

        }

    }

    /**
     * Common path for every lesson change. It closes the drawer, moves the drawer selection,
     * rebuilds the lesson and sets up the action bar for the lesson type. It always returns true.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        try {
            // mDrawerLayout is null when the drawer was never built, and the resulting
            // NullPointerException is swallowed.
            mDrawerLayout.closeDrawer(drawerList);
        }
        catch (NullPointerException e) {

        }

        if (drawerList != null) {
            try {
                setListviewSelection(drawerList, itemPosition);

                drawerList.setItemChecked(itemPosition, true);
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        setLocally(itemPosition);
        // HTML lessons show the standard bar with the lesson title. Both video types hide it,
        // because setPager shows the custom video bar instead.
        if (((GSLesson) bookContent.getLessonList().get(itemPosition)).getActionType() != OpenAction.OPEN_VIDEO &&
                ((GSLesson) bookContent.getLessonList().get(itemPosition)).getActionType() != OpenAction.OPEN_VIDEO_ONLY) {

            getSupportActionBar().show();

            LoginLibUtils.setActionBarTitle((((GSLesson) bookContent.getLessonList().get(itemPosition)).getLessonTitle()),
                    getSupportActionBar(), this);

        }

        else {
            getSupportActionBar().hide();

        }
        return true;
    }

    public void hidePageChangeView() {
    }

    /**
     * Returns the view for the lesson at position. It first releases the previous fragment: its
     * web view memory is freed and the video on its current page is paused.
     */
    public View setPager(int position) {

        if (currentFragment != null) {

            if (currentFragment.getEulaWebView() != null) {
                currentFragment.getEulaWebView().freeMemory();
            }
            try {
                if (currentFragment.getVideoViewPager() != null) {
                    VideoContentFragment object = (VideoContentFragment) currentFragment.getVideoViewPager().getmObjs()
                            .get(currentFragment.getPreviousPage());
                    object.pauseVideo();
                }
            }
            catch (RuntimeException e) {
                LoginLibUtils.printException(e);
            }
        }

        HTMLListTopicFragment fragment = new HTMLListTopicFragment();
        currentFragment = fragment;
        GSLesson previousLesson = null;
        GSLesson nextLesson = null;

        // The neighbours let the fragment link to adjacent lessons. Example: with 3 lessons,
        // position 0 has no previous lesson, and position 2 has previous index 1 and no next
        // lesson.
        if (position > 0) {
            previousLesson = (GSLesson) bookContent.getLessonList().get(position - 1);
        }
        if (position + 1 < bookContent.getLessonList().size()) {
            nextLesson = (GSLesson) bookContent.getLessonList().get(position + 1);
        }

        View view = null;
        // Video-only lessons get a black, vertically centred page. Every other type gets the app
        // background with no gravity.
        if (((GSLesson) bookContent.getLessonList().get(position)).getActionType() == OpenAction.OPEN_VIDEO_ONLY) {
            mainView.setBackgroundColor(Color.BLACK);
            mainLayout.setGravity(Gravity.CENTER_VERTICAL);
            mainView.setGravity(Gravity.CENTER_VERTICAL);
        }
        else {
            mainView.setBackgroundColor(getResources().getColor(R.color.appBackgroundColorForIntroViews));
            mainLayout.setGravity(Gravity.NO_GRAVITY);
            mainView.setGravity(Gravity.NO_GRAVITY);
        }
        if ((((GSLesson) bookContent.getLessonList().get(position)).getActionType() == OpenAction.OPEN_VIDEO)
                || (((GSLesson) bookContent.getLessonList().get(position)).getActionType() == OpenAction.OPEN_VIDEO_ONLY)) {
            // The video path also receives the store book's user and project ids, which the HTML
            // path does not get.
            view = fragment.newVideoInstance(mBookId, HTMLBookActivity.this,
                    (GSLesson) bookContent.getLessonList().get(position), previousLesson, nextLesson, scrollBarView,
                    hasTestFlag, scrollBarCutLayout, scrollParentLayout, storeBook.getUserID(), storeBook.getProjectID());

            // Ids are offset by one, so lesson 0 gets view id 1.
            view.setId(position + 1);
            custiomActionBarForVideo.setVisibility(View.VISIBLE);

            setActionBarForVideo();

        }
        else {
            custiomActionBarForVideo.setVisibility(View.GONE);

            view = fragment
                    .newInstance(mBookId, HTMLBookActivity.this, (GSLesson) bookContent.getLessonList().get(position),
                            previousLesson, nextLesson, scrollBarView, hasTestFlag, scrollBarCutLayout, scrollParentLayout);
            setActionBarForHtml();

            view.setId(position + 1);

        }

        return view;

    }

    /**
     * For home, the fragment's own back handling is tried first. Otherwise the drawer item toggles
     * the drawer, and the item is then still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == android.R.id.home) {
            if (backClicked()) {

                handled = true;

            }

        }
        if (handled != true) {

            if (item.getItemId() == R.id.sideDrawer) {

                showDrawerAdapter();

            }

            handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

    /**
     * When the fragment overrides back, its non-empty back function string is loaded into the
     * fragment's web view through loadUrl. Returns true only in that case, so callers skip their
     * default back action.
     */
    public boolean backClicked() {
        boolean overridenBackFunctionWorked = false;
        if (currentFragment != null && currentFragment.isOverrideBack() && currentFragment.getOverrideBackFunction() != null &&
                currentFragment.getOverrideBackFunction().length() > 0) {
            overridenBackFunctionWorked = true;
            currentFragment.getEulaWebView().loadUrl(currentFragment.getOverrideBackFunction());
        }

        return overridenBackFunctionWorked;
    }

    /**
     * Moves to the next book in storeBooks through the common handler. Example: with 3 books, the
     * one at index 1 advances, while index 2 or an unknown book (-1) shows the last-chapter toast.
     * A null list does nothing.
     */
    public void goToNextChapter() {
        if (storeBooks != null) {
            int position = searchStoreBookForIndex();
            if (position != -1 && position < (storeBooks.size() - 1)) {
                commonHandler.onLastPage(storeBooks, mBookId, new View(this), this, selection);
            }
            else {
                Toast.makeText(this, "Last chapter of the book", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Back first closes an open drawer, then gives the page a chance to handle it, and only then
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(drawerList)) {
            mDrawerLayout.closeDrawer(drawerList);
        }
        else if (!backClicked()) {
            super.onBackPressed();
        }
    }

    public void initiateHighlight() {

    }

    public void initiatePen() {

    }

    public void destroyCommonActionModeInstance() {

    }

    public void destroyHighlightActionModeInstance() {

    }

    public void redrawWithColor(CommonUtils.DRAW_TYPE selection, CommonUtils.DRAW_COLOR color) {

    }

    public void deletePenPath() {

    }

    public void savePenPath() {

    }

    public void penColor(int color) {

    }

    public void penWidth(int penWidth) {

    }

    public void destroyPenActionModeInstance() {

    }

    @Override
    public void initiateDefine() {

    }

    @Override
    public void setSearchActionView() {

    }

    /**
     * Changes the action bar only when its shown state differs from the requested one.
     */
    public void hideActionBar() {
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }
    }

    public void showActionBar() {
        if (!getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }
    }

    public void highlightCreated(Highlight highlight) {

    }

    public void noteCreated(Note note) {

    }

    /**
     * Returns the index of the first book whose id matches mBookId ignoring case, or -1 when there
     * is none or the list is null.
     */
    private int searchStoreBookForIndex() {

        int returnValue = -1;
        if (storeBooks != null) {
            for (int i = 0; i < storeBooks.size(); i++) {
                StoreBook storeBook = storeBooks.get(i);
                if (storeBook.getBookID().equalsIgnoreCase(mBookId)) {

                    return i;
                }
            }
        }

        return returnValue;

    }

    /**
     * position <= 0 covers both the first book and a book missing from the list, and both show the
     * first-chapter toast.
     */
    public void goToPreviousChapter() {
        if (storeBooks != null) {
            int position = searchStoreBookForIndex();
            if (position <= 0) {
                Toast.makeText(this, "First chapter of the book", Toast.LENGTH_SHORT).show();

            }
            else {
                commonHandler.onFirstPage(storeBooks, mBookId, new View(this), this, selection);
            }

        }
    }

    public void toogleBookmarkStatus(String title, boolean paintPrevious) {

    }

    public boolean isPageBookmarked() {
        return false;
    }

    public void destroyBookmarkActionModeInstance() {

    }

    public void setUpBookmarkActionView(Menu menu) {

    }

    public void resetBookmarkBar() {

    }

    public void deleteBookmark() {

    }

    public void markBookmarkForDelete() {

    }

    public void removeClickedWordView() {

    }

    public void highlightTrashClicked(int id) {

    }

    public void videoInteractiveObjectClicked(Integer id, View view) {

    }

    public void htmlInteractiveObjectClicked(Integer id) {

    }

    /**
     * A page address opens through the inherited popupWebView.
     */
    public void htmlInteractiveObjectClicked(String pageAddress) {
        popupWebView(pageAddress);

    }

    public void addLinkInteractiveObjectClicked(Integer id) {

    }

    public void referenceInteractiveObjectClicked(Integer id, MotionEvent event, View view) {

    }

    public void flipCardInteractiveObjectClicked(Integer id, MotionEvent event, View view) {

    }

    public void youtubeVideoInteractiveObjectClicked(Integer id, View view) {

    }

    public void singleInteractiveObjectClicked(Integer id) {

    }

    public void imageGalleryInteractiveObjectClicked(Integer id) {

    }

    /**
     * When the gallery activity constant is null, commonHandler.setPreviousActivity is called
     * before the intent is built from that constant. The intent carries the images, the book id
     * and the current lesson title.
     */
    public void imageGalleryInteractiveObjectClicked(ArrayList<ImageData> imageDatas) {

        if (InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY == null) {
            commonHandler.setPreviousActivity();

        }
        Intent intent = new Intent(this, InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY);
        intent.putExtra("imageDatas", imageDatas);
        intent.putExtra("bookId", mBookId);
        String name = ((GSLesson) bookContent.getLessonList().get(currentPagerId)).getLessonTitle();
        intent.putExtra("name", name);

        startActivity(intent);

    }

    /**
     * Builds the image path as the chapter root, with its zip part removed, plus "/images/" plus
     * the image name. The activity starts only when an image name is present.
     */
    public void imageInteractiveObjectClicked(ImageData imageData) {

        if (InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY == null) {
            commonHandler.setPreviousActivity();

        }
        Intent intent = new Intent(this, InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY);
        if (imageData != null && imageData.getImage() != null) {
            String downloadedFilePath = FileUtils.getRootPathOfChapter(this, mBookId);
            downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
            String path = downloadedFilePath + "/images/" + imageData.getImage();
            String name = ((GSLesson) bookContent.getLessonList().get(currentPagerId)).getLessonTitle();
            intent.putExtra("path", path);
            intent.putExtra("newPath", imageData.getImage());
            intent.putExtra("name", name);

            startActivity(intent);
        }

    }

    public void htmlAssessmentInteractiveObjectClicked(Integer id) {
    }

    public void JumpToInteractiveObjectClicked(Integer id, MotionEvent event, TouchHighlightImageButton view) {
    }

    /**
     * Builds a highlight for the current lesson, persists it through the handler, then calls
     * highlightCreated.
     */
    @Override
    public void saveHighlight(String htmlData) {
        Highlight highlight = createHighlight(htmlData);
        commonHandler.saveHighlight(highlight);
        highlightCreated(highlight);

    }

    /**
     * Looks up a note already stored for this lesson, topic and HTML selection. If one exists it
     * is opened with noteClicked; otherwise a new note carrying the HTML is handed to the handler.
     */
    public void initiateNoteMaking(String htmlData) {

        GSLesson gsLesson = (GSLesson) bookContent.getLessonList().get(currentPagerId);

        int lessonId = gsLesson.getLessonId();

        List<Note> list = commonHandler.getNoteByXPath(currentOpenBookId, lessonId, currentTopicId,
                htmlData);
        if (list.size() > 0) {
            noteClicked(list.get(0).getNoteId());
        }
        else {
            Note note = createNote();
            note.setNoteHtmlData(htmlData);
            commonHandler.initiateNoteMaking(note, this);

        }

    }

    /**
     * Highlights for HTML pages store zero coordinates. Their page number is the lesson id, not
     * the lesson index, and their global id is the current time in milliseconds.
     */
    public Highlight createHighlight(String htmlData) {
        Highlight highlight = new Highlight();
        highlight.setColor(Color.BLUE);

        highlight.setBeginX(0.0f);
        highlight.setEndX(0.0f);
        highlight.setBeginY(0.0f);
        highlight.setEndY(0.0f);
        highlight.setCreateDate("dummyDate");

        highlight.setBookId(currentOpenBookId);

        GSLesson gsLesson = (GSLesson) bookContent.getLessonList().get(currentPagerId);

        highlight.setPageNumber(gsLesson.getLessonId());
        highlight.setTopicId(currentTopicId);

        highlight.setServerDownloaded(0l);

        highlight.setGlobalUniqueId(System.currentTimeMillis());
        highlight.setHtmlData(htmlData);

        return highlight;
    }

    /**
     * Built the same way as createHighlight, with zero coordinates, the lesson id as page number
     * and a time-based global id.
     */
    private Note createNote() {

        Note note = new Note();
        note.setNoteCreateDate("dummyDate");
        note.setNoteTopic("Android");
        GSLesson gsLesson = (GSLesson) bookContent.getLessonList().get(currentPagerId);

        note.setNotePageNumber(gsLesson.getLessonId());
        note.setTopicId(currentTopicId);

        note.setNoteBookId(currentOpenBookId);

        note.setNoteXCoordinate(0.0f);
        note.setNoteYCoordinate(0.0f);

        note.setGlobalUniqueId(System.currentTimeMillis());
        note.setServerDownloaded(0);

        return note;
    }

    /**
     * pageId is a lesson index and is mapped to its lesson id for the query. When at least one
     * note exists, the notes are written as JSON to jsonnotes.txt in the chapter folder and the
     * JSON text is returned; otherwise an empty string is returned.
     */
    public String getAllNotesForTopic(int pageId, int topicId) {
        String jsonData = "";
        GSLesson gsLesson = (GSLesson) bookContent.getLessonList().get(pageId);

        int lessonId = gsLesson.getLessonId();

        // The query uses mBookId, while the file path and writer use currentOpenBookId.
        List<Note> list = commonHandler.getAllPageBookNotes(mBookId, lessonId, topicId);
        if (list != null && list.size() >= 1) {
            String downloadedFilePath = FileUtils.getRootPathOfChapter(this, currentOpenBookId);
            downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
            String jsonFile = (downloadedFilePath + "/jsonnotes.txt");

            jsonData = HtmlJsonWriterUtil.writeNewHTMLNoteJson(jsonFile, list, currentOpenBookId, this);

        }
        return jsonData;
    }

    /**
     * Same flow as getAllNotesForTopic, writing jsonhighlights.txt. It returns an empty string
     * when there are no highlights.
     */
    public String getAllHighlightsForTopic(int pageId, int topicId) {
        String jsonData = "";
        GSLesson gsLesson = (GSLesson) bookContent.getLessonList().get(pageId);

        int lessonId = gsLesson.getLessonId();

        List<Highlight> list = commonHandler.getAllPageBookHighlights(mBookId, lessonId, topicId);
        if (list != null && list.size() >= 1) {
            String downloadedFilePath = FileUtils.getRootPathOfChapter(this, currentOpenBookId);
            downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
            String jsonFile = (downloadedFilePath + "/jsonhighlights.txt");

            jsonData = HtmlJsonWriterUtil.writeNewHTMLHighlightJson(jsonFile, list, currentOpenBookId, this);

        }
        return jsonData;

    }

    public void showMyData() {

    }

    public void refreshPageView() {

    }

    /**
     * Saves the lesson index and topic under keys built from the selection code and book id.
     * onCreate reads the chapter key back.
     */
    protected void onSaveInstanceState(Bundle outState) {

        SharedPreferences prefs = getPreferences(0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("chapter" + selection.getCode() + mBookId, currentPagerId);
        edit.putInt("topic" + selection.getCode() + mBookId, currentTopicId);
        // commit writes synchronously, so the position is stored before the method returns.
        edit.commit();
    }

    /**
     * Cancels the read timer so it cannot fire after the activity is gone. It then saves the
     * position and frees the current web view.
     */
    protected void onDestroy() {
        super.onDestroy();

        liftLessonTimerCheck();
        onSaveInstanceState(new Bundle());
        if (currentFragment != null) {
            try {
                if (currentFragment.getEulaWebView() != null) {
                    currentFragment.getEulaWebView().freeMemory();
                }
            }
            catch (RuntimeException e) {
                LoginLibUtils.printException(e);
            }

        }

    }

    public void onCloseFlipClick() {
    }

    /**
     * Resolves the name against the chapter's "videos" folder before handing the full path to
     * LocalVideoActivity.
     */
    public void playLocalVideo(String path) {
        String downloadedFilePath = FileUtils.getRootPathOfChapter(this, currentOpenBookId);
        downloadedFilePath = FileUtils.getRootPathOfChapterWithoutZip(downloadedFilePath);
        path = downloadedFilePath + "/videos/" + path;
        Intent intent = new Intent(this, LocalVideoActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    /**
     * True only when at least one installed activity can handle the intent. This avoids starting
     * an intent that has no handler.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * Handles only a failed or cancelled YouTube player start. Recoverable errors show the
     * library's error dialog; other errors show a toast built from the error_player string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_START_STANDALONE_PLAYER && resultCode != RESULT_OK) {

            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);

            if (errorReason.isUserRecoverableError()) {

                errorReason.getErrorDialog(this, 0).show();

            }
            else {

                String errorMessage = String.format(getString(R.string.error_player), errorReason.toString());

                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A single video with a complete URL plays in the YouTube standalone player. Any other list,
     * including null, goes to LocalVideoGalleryActivity.
     */
    public void videoGalleryInteractiveObjectClicked(ArrayList<VideoData> videoDatas) {

        if (videoDatas != null && videoDatas.size() == 1 && videoDatas.get(0).isCompleteUrlAvailable()) {
            String path;
            // The video id is the text after the last '/'. Example: "a/b/xyz" gives "xyz"; with no
            // '/' the index is -1 and substring(0) keeps the whole string.
            int lastIndexOf = videoDatas.get(0).getImage().lastIndexOf("/");

            path = videoDatas.get(0).getImage().substring((lastIndexOf + 1));

            Intent intent = YouTubeStandalonePlayer.createVideoIntent(this,
                    "YOUR_YOUTUBE_API_KEY", path, 0, true, false);

            if (intent != null) {
                if (canResolveIntent(intent)) {
                    startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
                }
                else {
                    // When no activity can play the intent, the service-missing dialog is shown
                    // with its own request code.
                    YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(this, REQ_RESOLVE_SERVICE_MISSING).show();

                }
            }

        }
        else {

            Intent intent = new Intent(this, LocalVideoGalleryActivity.class);
            intent.putExtra("videoDatas", videoDatas);
            intent.putExtra("bookId", mBookId);
            intent.putExtra("userId", storeBook.getUserID());
            intent.putExtra("projectId", storeBook.getProjectID());

            startActivity(intent);
        }
    }

    public void playServerVideo(String path) {

        Intent intent = new Intent(this, ServerVideoActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);

    }

    public void getTopicFromDatabase(GSTopic topic) {
        commonHandler.getTopicFromDatabase(topic);

    }

    public void onStart() {
        super.onStart();

    }

    public void onStop() {
        super.onStop();

    }

    /**
     * Marks a test as begun. The scoreBoardLoaded variants later mark it finished.
     */
    public void beginClicked() {

        testCompleted = 0;
    }

    public void loadSolutionsClicked() {

    }

    public void scoreBoardLoaded(String attemptedQuestions) {

        testCompleted = 1;

    }

    public void scoreBoardLoaded() {

        testCompleted = 1;

    }

    /**
     * Posted to the UI thread because changing lessons rebuilds views. Nothing happens on the
     * first lesson.
     */
    public void loadPreviousTopic() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if ((currentPagerId - 1) >= 0) {
                    onNavigationItemSelected(currentPagerId - 1, 0);
                }

            }
        });

    }

    /**
     * Nothing happens on the last lesson, because currentPagerId + 1 must stay below the list
     * size.
     */
    public void loadNextTopic() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if ((currentPagerId + 1) < bookContent.getLessonList().size()) {
                    onNavigationItemSelected(currentPagerId + 1, 0);
                }

            }
        });

    }

    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Pauses the video on the fragment's current page. If there is no fragment or page, the
     * runtime exception is logged instead.
     */
    protected void onPause() {
        super.onPause();

        try {
            if (currentFragment.getVideoViewPager() != null) {
                VideoContentFragment object = (VideoContentFragment) currentFragment.getVideoViewPager().getmObjs()
                        .get(currentFragment.getPreviousPage());
                object.pauseVideo();
            }
        }
        catch (RuntimeException e) {
            LoginLibUtils.printException(e);
        }

    }

    /**
     * Refreshes displayHeight from the inherited metrics and resizes the web view's scroll bar and
     * the fragment. Only video lessons then relayout the video pager for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        onResume();
        displayHeight = metrics.heightPixels;
        currentFragment.getEulaWebView().setScrollBarHeight();
        currentFragment.resetHeight();
        super.onConfigurationChanged(newConfig);
        if (((GSLesson) bookContent.getLessonList().get(currentPagerId)).getActionType() == OpenAction.OPEN_VIDEO ||
                ((GSLesson) bookContent.getLessonList().get(currentPagerId)).getActionType() == OpenAction.OPEN_VIDEO_ONLY) {
            setViewForOrientation(newConfig.orientation);

        }

    }

    /**
     * width is the longer side of the decor view in landscape and the shorter side in portrait,
     * whatever the view currently reports. Example: a 1080x1920 view gives 1920 for landscape and
     * 1080 for portrait.
     */
    private void setViewForOrientation(int orientation) {
        View view = getWindow().getDecorView();

        int width = 0;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (view.getWidth() > view.getHeight()) {
                width = view.getWidth();
            }
            else {
                width = view.getHeight();

            }
            setViewForLandscape();

        }
        else {

            if (view.getWidth() > view.getHeight()) {
                width = view.getHeight();
            }

            else {
                width = view.getWidth();

            }
            setViewForPortait();
        }

        if (currentFragment.getVideoViewPager() != null) {
            VideoContentFragment object = (VideoContentFragment) currentFragment.getVideoViewPager().getmObjs()
                    .get(currentFragment.getPreviousPage());

            // The current page uses the pager's height, and its neighbours on each side get a
            // height argument of 0.
            object.maintainAspectRatio(width, currentFragment.getVideoViewPager().getHeight());
            try {
                // Neighbour pages are keyed by page number, so a missing key is skipped and any
                // runtime error is ignored.
                if (currentFragment.getVideoViewPager().getmObjs().containsKey(currentFragment.getPreviousPage() - 1)) {
                    ((VideoContentFragment) currentFragment.getVideoViewPager().getmObjs()
                            .get(currentFragment.getPreviousPage() - 1)).maintainAspectRatio(width, 0);
                }

            }
            catch (RuntimeException e) {
            }

            try {
                if (currentFragment.getVideoViewPager().getmObjs().containsKey(currentFragment.getPreviousPage() + 1)) {
                    ((VideoContentFragment) currentFragment.getVideoViewPager().getmObjs()
                            .get(currentFragment.getPreviousPage() + 1)).maintainAspectRatio(width, 0);
                }

            }
            catch (RuntimeException e) {
            }

        }

    }

    /**
     * Landscape gives the pager the full display height and hides the web view and scroll area.
     * The portrait translation and scale are saved first so setViewForPortait can restore them.
     */
    private void setViewForLandscape() {

        currentFragment.getEulaWebView().setVisibility(View.GONE);

        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        android.view.ViewGroup.LayoutParams layoutParams = currentFragment.getVideoViewPager().getLayoutParams();
        layoutParams.height = displayHeight;
        if (scrollParentLayout != null) {
            scrollParentLayout.setVisibility(View.GONE);
        }

        getSupportActionBar().hide();
        currentFragment.portraitTranslationY = ViewHelper.getTranslationY(currentFragment.getVideoViewPager());

        // The Y scale is stored in viewPagerScaleX and later applied to both axes.
        currentFragment.viewPagerScaleX = ViewHelper.getScaleY(currentFragment.getVideoViewPager());

        ViewHelper.setTranslationY(currentFragment.getVideoViewPager(), 0);

        ViewHelper.setScaleY(currentFragment.getVideoViewPager(), 1);
        ViewHelper.setScaleX(currentFragment.getVideoViewPager(), 1);

    }

    /**
     * When the fragment has no initialMargin yet, it lays itself out. Otherwise the saved
     * translation and scale are restored, and the pager height becomes 56% of the display width.
     * Example: 1080 * 0.56 = 604.8, cast to 604.
     */
    private void setViewForPortait() {

        getSupportActionBar().hide();

        if (currentFragment.initialMargin == 0) {
            currentFragment.setViewForPortait();

        }

        else {

            ViewHelper.setTranslationY(currentFragment.getVideoViewPager(), currentFragment.portraitTranslationY);

            ViewHelper.setScaleY(currentFragment.getVideoViewPager(), currentFragment.viewPagerScaleX);
            ViewHelper.setScaleX(currentFragment.getVideoViewPager(), currentFragment.viewPagerScaleX);

            // OPEN_VIDEO lessons show the web view and scroll area under the video again.
            // Video-only lessons keep the web view hidden.
            if (((GSLesson) bookContent.getLessonList().get(currentPagerId)).getActionType() == OpenAction.OPEN_VIDEO) {
                currentFragment.getEulaWebView().setVisibility(View.VISIBLE);
                int displayWidth = getResources().getDisplayMetrics().widthPixels;
                android.view.ViewGroup.LayoutParams layoutParams = currentFragment.getVideoViewPager().getLayoutParams();
                layoutParams.height = (int) (displayWidth * 0.56f);
                if (scrollParentLayout != null) {
                    scrollParentLayout.setVisibility(View.VISIBLE);
                }

            }
            else {

                currentFragment.getEulaWebView().setVisibility(View.GONE);

                int displayWidth = getResources().getDisplayMetrics().widthPixels;
                android.view.ViewGroup.LayoutParams layoutParams = currentFragment.getVideoViewPager().getLayoutParams();
                layoutParams.height = (int) (displayWidth * 0.56f);

            }
        }
    }

    /**
     * Each setTranslationY call replaces the previous value, so the pager ends at displayWidth
     * minus 56% of it. Example: 1080 gives 1080 - 604 = 476. Height and width both become 56% of
     * the display height.
     */
    private void setViewAfterBack() {

        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int displayWidth = getResources().getDisplayMetrics().widthPixels;

        ViewHelper.setTranslationY(currentFragment.getVideoViewPager(), displayHeight - (int) (displayHeight * 0.56f));

        ViewHelper.setTranslationY(currentFragment.getVideoViewPager(), displayWidth - (int) (displayHeight * 0.56f));

        ViewHelper.setTranslationY(currentFragment.getVideoViewPager(), displayWidth - (int) (displayWidth * 0.56f));

        ViewHelper.setScaleY(currentFragment.getVideoViewPager(), currentFragment.viewPagerScaleX);

        ViewHelper.setScaleX(currentFragment.getVideoViewPager(), currentFragment.viewPagerScaleX);

        currentFragment.getEulaWebView().setVisibility(View.VISIBLE);

        android.view.ViewGroup.LayoutParams layoutParams = currentFragment.getVideoViewPager().getLayoutParams();

        layoutParams.height = (int) (displayHeight * 0.56f);

        layoutParams.width = (int) (displayHeight * 0.56f);

        if (scrollParentLayout != null) {
            scrollParentLayout.setVisibility(View.VISIBLE);
        }

    }
}
