/*
 * Base reader screen: onCreate reads the launch extras (book id, publish flag, user selection, a
 * serialized CommonHandler and a parcelled StoreBook), derives scale factors against an 800x1280
 * reference screen, goes fullscreen and builds the contextual quick-action popup. The page-data
 * getters pass straight through to that CommonHandler, so they rely on onCreate having run.
 * Subclasses supply defining, note making, search view, page refresh and close-flip behaviour,
 * which the quick action and the flip views call into. createView and popupWebViewWithFlipData lay
 * out flip content with the same scale factors.
 */
package com.zenrono.commonlibrary.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.zenrono.commonlibrary.R;
import com.zenrono.commonlibrary.actionbar.QuickAction;
import com.zenrono.commonlibrary.actionbar.QuickActionBarOutsideActionHandler;
import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.objects.InteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.JsonBookData;
import com.zenrono.commonlibrary.page.data.JsonPageData;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.commonlibrary.utils.CommonContextualActionUtil;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.pdflibrary.actionmode.BookmarkActionModeHandler;
import com.zenrono.pdflibrary.actionmode.CommonUserActionHandler;
import com.zenrono.pdflibrary.actionmode.HighlightActionModeHandler;
import com.zenrono.pdflibrary.actionmode.PenActionModeHandler;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.brinolix.customs.ClickedInteractiveObject;
import com.brinolix.customs.CommonEventInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public abstract class CommonLayoutActivity extends SherlockFragmentActivity implements
CommonUserActionHandler, BookmarkActionModeHandler,QuickActionBarOutsideActionHandler,
ClickedInteractiveObject, HighlightActionModeHandler, PenActionModeHandler  ,ActionBar.OnNavigationListener{


	/**
	 * Static, and reassigned in each onCreate, so it refers to the most recently created instance
	 * of any subclass.
	 */
	public static Context commonContext;
	public GSBookContent bookContent;
	public CommonHandler commonHandler;
	protected AlertDialog.Builder mAlertBuilder;
	protected QuickAction quickAction;
	protected MotionEvent longPressEvent = null;
	protected ActionMode mCommonActionMode;
	protected CommonEventInterface commonEventInterface;
	protected String currentOpenBookId,  bookName;
	protected int canPublish;
	protected StoreBook storeBook;
	protected ArrayList<StoreBook> storeBooks;
	protected Bundle bundle ;
	protected LoginLibUtils.UserSelection selection;
	protected DisplayMetrics metrics;

	protected int displayHeight;
	/**
	 * Ratios of the real screen size to the 800x1280 reference; layout numbers written for that
	 * reference are multiplied by them.
	 */
	protected float scaleX, scaleY;
	/**
	 * Not assigned in this class; liftActionBarTimerCheck only cancels it when present.
	 */
	protected Timer timer;
	protected String mBookId;
	/**
	 * actionBarMenu is captured in onCreateOptionsMenu before setSearchActionView runs.
	 */
	protected Menu actionBarMenu, bookmarkCABMenu;
	//highlight
	protected ActionMode mHighlightActionMode;
	protected ActionMode.Callback mHighlighActionModeCallback;

	
	protected ActionMode mPenActionMode;
	protected ActionMode.Callback mPenActionModeCallback;
	
	/**
	 * Non-null while a bookmark action mode is running; initiateBookmark checks it so only one is
	 * started. The callback is not assigned in this class.
	 */
	protected ActionMode mBookmarkActionMode;
	protected ActionMode.Callback mBookmarkActionModeCallback;
	protected OwnedBook openBook;
	
	protected JsonBookData mJsonBookData;
	protected MotionEvent longPressedMotionEvent=null;
	protected String clickedWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonContext= this;
		// The activity must be started with extras that include a serialized CommonHandler; bundle
		// and commonHandler are used below without null checks.
		bundle = getIntent().getExtras();
		canPublish = bundle.getInt("canPublish");
		mBookId = bundle.getString("current_open_book_book_id");
		int selectionId = bundle.getInt("selection");
		selection = LoginLibUtils.UserSelection.getValue(selectionId);
		commonHandler = (CommonHandler) bundle
				.getSerializable("commonHandler");
		// openBook may be null; onCreateOptionsMenu checks for that before using its name.
		openBook = commonHandler.getOwnedBook(mBookId);

		storeBook = bundle.getParcelable("storeBook");
		// The chapter list of the course, published by the LoadPDFTask that opened this chapter.
		storeBooks = CommonUtils.storeBookList;
		// The float cast avoids integer division: on a 1080x1920 screen scaleX is 1.35 and scaleY
		// is 1.5, where int division would give 1 and 1.
		scaleX = ((float) this.getResources().getDisplayMetrics().widthPixels / 800);
		scaleY = ((float) this.getResources().getDisplayMetrics().heightPixels / 1280);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Volume keys then adjust the media stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		initializeFacebookUiHelper(savedInstanceState);
		setUpConextualQuickActionBar();
		// initReaderSpecifications runs after mBookId is read above and after the quick action
		// exists.
		initReaderSpecifications();
		// Keep Trached Of no of time book has been opened
		LoginLibUtils.setPDFOpenCount(this, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// With no home activity recorded, PREVIOUS_ACTIVITY is relaunched with SINGLE_TOP and
		// CLEAR_TOP, so a running instance is brought forward and the activities above it are
		// closed. Otherwise only the HOME_ACTIVITY marker is cleared. In both cases super then
		// finishes this screen.
		if (LoginLibConstants.HOME_ACTIVITY == null) {
			if (LoginLibConstants.PREVIOUS_ACTIVITY != null) {
				Intent openPDFActivityIntent = new Intent(this,
						LoginLibConstants.PREVIOUS_ACTIVITY);
				openPDFActivityIntent
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(openPDFActivityIntent);
			}
		} else {
			LoginLibConstants.HOME_ACTIVITY = null;
		}
		super.onBackPressed();
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	// Interactive Objects
	public Map<InteractiveObjectConstants.Type, List<InteractiveObject>> loadBookInteractiveObjects(
			JsonPageData jsonPageData) {
		Map<InteractiveObjectConstants.Type, List<InteractiveObject>> interactiveObjects = commonHandler
				.loadBookInteractiveObjects(jsonPageData);
		return interactiveObjects;
	}

	public List<Highlight> getAllPageBookHighlights(String bookId, int pageId) {
		List<Highlight> highlights = commonHandler.getAllPageBookHighlights(bookId, pageId);
		return highlights;
	}
	
	public Bookmark getPageBookBookmark(String bookId, int pageId) {
		Bookmark bookMark = commonHandler.getPageBookBookmark(bookId, pageId);
		return bookMark;
	}
	
	public List<Note> getAllPageBookNotes(String bookId, int pageId) {
		List<Note> pageNotes = commonHandler.getAllPageBookNotes(bookId, pageId);
		return pageNotes;
	}
	
	public List<Pen> getAllPageBookPenPaths(String bookId, int pageId) {
		List<Pen> pagePenPaths = commonHandler.getAllPageBookPenPaths(bookId, pageId);
		return pagePenPaths;
	}
	
	protected void initReaderSpecifications() {
		metrics = this.getResources().getDisplayMetrics();
		displayHeight = metrics.heightPixels;
		if (mBookId != null) {
		}
		
		mAlertBuilder = new AlertDialog.Builder(this);

		// Reads the same extra key as mBookId, but straight from the intent.
		currentOpenBookId = getIntent().getStringExtra("current_open_book_book_id");
	}

	private void initializeFacebookUiHelper(Bundle savedInstanceState) {
	}
	
	
	@Override
	protected void onResume() {
		// Sets a process-wide flag in CommonUtils each time the screen comes to the front.
		CommonUtils.applicationRunningFlag = true;
		
	    getSupportActionBar();

		super.onResume();
	}	
	
	protected void setUpConextualQuickActionBar() {
		// This activity is passed both as the context and as the handler for actions outside the
		// popup.
		quickAction = new QuickAction(this, this);
		quickAction
		.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos,
					int actionId) {
				// 1 = note, 2 = highlight, 3 = define
				if (actionId == 1) {
					CommonContextualActionUtil
					.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NOTE_ACTION);
					
					// Starts the note with empty text. Action 3 below, unlike 1 and 2, does not
					// set a current common action.
					initiateNoteMaking("");
				} else if (actionId == 2) {
					CommonContextualActionUtil
					.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.HIGHLIGHT_ACTION);
					initiateHighlight();
				}else if (actionId == 3) {
					initiateDefine();
				}
			}
		});
	}

	/**
	 * java.util.Timer.cancel may be called repeatedly, so a second call after an earlier cancel
	 * has no effect; the field is not cleared.
	 */
	protected void liftActionBarTimerCheck() {
		if (timer != null) {
			timer.cancel();
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.pdf_activity_action_bar_menu, menu);
		actionBarMenu = menu;
		// Called after actionBarMenu is stored, so the subclass can find its search item in the
		// inflated menu.
		setSearchActionView();
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				// The title falls back to an empty string, and bookName is only updated when the
				// book and its name are known.
				if (openBook != null && openBook.getBookName() != null) {
					actionBar.setTitle(openBook.getBookName());
					bookName = openBook.getBookName();
				} else {
					actionBar.setTitle("");
				}
			}
		return true;
	}
	
	
	
	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Any menu selection first cancels the pending timer.
		liftActionBarTimerCheck();
		boolean result = false;
			// The up arrow behaves exactly like the back key.
			if (item.getItemId() == android.R.id.home) {
				onBackPressed();
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
		
		return result;
	}
	
	

	@Override
	public void initiateBookmark() {
		
		// Records an analytics event under the category, action and label given, with a value of
		// 1.
		CommonUtils.trackEvent(this,
				"UserObjects",
				"Bookmark",
				"Initiate", 1L);
		
		if (mBookmarkActionMode == null) {
			// The field must be set back to null elsewhere when the mode ends, or later calls
			// start nothing.
			mBookmarkActionMode = startActionMode(mBookmarkActionModeCallback);
		}
	}
	
	@Override
	public void noteClicked(int noteId) {
		// Delegates to the handler, passing this activity as its context.
		commonHandler.noteClicked(noteId, this);		
	}

	public abstract void initiateDefine();

	
	public abstract void initiateNoteMaking(String text);
	
	public abstract void noteCreated(Note note);
	
	public abstract void onCloseFlipClick();
	
	public abstract void refreshPageView();
	
	public abstract void showMyData();
	
	public abstract void setSearchActionView();
	
	
	/**
	 * Wraps frontView in a full-size RelativeLayout and adds the close image and flip button after
	 * it, so both draw on top. The close image is sized and placed by scaleX alone so it stays
	 * square: on a 1080 px wide screen it is 67x67 px at x=715.
	 */
	protected View createView(final View frontView, final ViewAnimator viewAnimator) {
		LinearLayout.LayoutParams rlBTN = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		RelativeLayout linearLayoutForWebView = new RelativeLayout(this);
		linearLayoutForWebView.setLayoutParams(rlBTN);
		linearLayoutForWebView.addView(frontView);
		
		ImageView closeFlip = new ImageView(this);
		closeFlip.setImageResource(R.drawable.close_dark);
		closeFlip.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		RelativeLayout.LayoutParams btnParamsdelete = new RelativeLayout.LayoutParams(
				(int) (50 * scaleX), (int) (50 * scaleX));
		btnParamsdelete.leftMargin = (int) (530 * scaleX);
		closeFlip.setLayoutParams(btnParamsdelete);

		closeFlip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCloseFlipClick();
			}
		});
		linearLayoutForWebView.addView(closeFlip);
		
		Button btnFlipBack = new Button(this);
		btnFlipBack.setText("  Flip  ");
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				(int) (160 * scaleX), (int) (80 * scaleX));
		btnParams.leftMargin = (int) (220 * scaleX);
		btnParams.topMargin = (int) (500 * scaleY);
		btnFlipBack.setLayoutParams(btnParams);

		btnFlipBack.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The click sound plays only when the app's sound setting is on, at volume 1, the
				// top of playSoundEffect's 0 to 1 range.
				if (CommonUtils.getSound(CommonLayoutActivity.this)) {
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					float audioVolume = 1;
					audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT,
							audioVolume);
				}
				// Flips the animator right to left to show its other child.
				AnimationFactory
				.flipTransition(
						viewAnimator,
						AnimationFactory.FlipDirection.RIGHT_LEFT);
			}
		});
		linearLayoutForWebView.addView(btnFlipBack);
		linearLayoutForWebView
		.setBackgroundResource(R.drawable.webview_background);	
		
		return  linearLayoutForWebView;
	}
	
	
	
	
	/**
	 * Popup web view with inputed link
	 * 
	 * @param link
	 *            : URL of the page/site
	 */
	
	protected void popupWebView(String link) {
		// Opens the HTML interactive-object activity named by the constant, passing the URL as the
		// "link" extra.
		Intent intent = new Intent(this,
				InteractiveObjectConstants.HTML_INTERACTIVE_OBJECT_ACTIVITY);
		intent.putExtra("link", link);
		startActivity(intent);
	}

	protected WebView popupWebViewWithFlipData(final String htmlData, final MotionEvent event, final View view) {
		WebView webView = new WebView(this);
		// Loads the HTML string with no base URL and UTF-8 encoding; JavaScript is enabled just
		// after loading is requested.
		webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
		webView.getSettings().setJavaScriptEnabled(true);
		// The view is not attached here; the caller adds it to a RelativeLayout. On 1080x1920 it
		// is 729x840 px with 40 px side margins and 75 px top and bottom margins.
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				(int) (540 * scaleX), (int) (560 * scaleY));
		btnParams.leftMargin = (int) (30 * scaleX);
		btnParams.topMargin = (int) (50 * scaleY);
		btnParams.rightMargin = (int) (30 * scaleX);
		btnParams.bottomMargin = (int) (50 * scaleY);
		webView.setLayoutParams(btnParams);
		return webView;
	}
}
