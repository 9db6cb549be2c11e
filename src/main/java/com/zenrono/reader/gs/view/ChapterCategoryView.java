/*
 * Builds a full-screen pager of chapter lists for the category at index clickedView, with one page
 * for each tab that category enables, or a single Study page when it enables none. The constructor
 * decides the tab list, creates ChapterPagerAdapter with one ChapterListAdapter per tab, wires the
 * three fixed tab labels to page indices and selects the first page. Each list adapter draws rows
 * from the shared StoreBook list filtered by tab and hands taps and long presses to its own
 * ChapterItemOnClickListener. That listener's callbacks write temporary status texts, which
 * getView shows until the download reports success.
 */
package com.zenrono.reader.gs.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.zenrono.android.coursestore.R;
import com.zenrono.commonlibrary.page.data.GSChapterProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.gs.database.GSChapterProgressDAO;
import com.zenrono.reader.utils.DownloadUtils;

import java.util.ArrayList;

/**
 * The chapter list of one leaf category: a pager with one page per tab the category offers
 * (study, revise, test), each page listing the chapters of that tab. A tap goes through
 * MapViewItemOnClickListener (access check, download, open), a long press offers a re-download.
 */
public class ChapterCategoryView extends RelativeLayout {

	private Context context;
	private ArrayList<StoreBook> storeBooks;
	private ArrayList<StoreBook> ownedBooks;
	private String title;
	/**
	 * Index into courseCategories of the category whose chapters are shown.
	 */
	private int clickedView;
	/**
	 * Passed unchanged to the listener's open and download-all calls.
	 */
	private boolean showPrompt;
	private ArrayList<CourseCategory> courseCategories;
	private JazzyViewPager mJazzy;
	private ChapterPagerAdapter mainAdapter;
	/**
	 * Labels in TAB_TYPES order, so label i always belongs to TAB_TYPES[i].
	 */
	private TextView[] tabTxts;
	/**
	 * Fixed label order; a tab's page index is its position in the adapter's tabs list, not in
	 * this array.
	 */
	private static final UserSelection[] TAB_TYPES = { UserSelection.STUDY, UserSelection.REVISE, UserSelection.TEST };

	/**
	 * ownedBooks may be null; selectedTab is the page shown first.
	 */
	public ChapterCategoryView(MapCategoryActivity context, ArrayList<StoreBook> storeBooks, String title,
			ArrayList<StoreBook> ownedBooks, int clickedView, int selectedTab, boolean showPrompt,
			ArrayList<CourseCategory> courseCategories) {
		super(context);
		this.context = context;
		this.storeBooks = storeBooks;
		this.title = title;
		this.ownedBooks = ownedBooks;
		this.clickedView = clickedView;
		this.showPrompt = showPrompt;
		this.courseCategories = courseCategories;
		View.inflate(context, R.layout.chapter_category_view, this);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// courseCategories must hold an entry at clickedView, or get throws
		// IndexOutOfBoundsException.
		CourseCategory category = courseCategories.get(clickedView);
		ArrayList<UserSelection> tabs = new ArrayList<UserSelection>();
		ArrayList<String> tabNames = new ArrayList<String>();
		// Tabs are added in study, revise, test order, so pages follow that order among the
		// enabled tabs; with only revise and test enabled, revise is page 0 and test is page 1.
		if (category.isStudy()) {
			tabs.add(UserSelection.STUDY);
			tabNames.add(category.getStudyName());
		}
		if (category.isRevise()) {
			tabs.add(UserSelection.REVISE);
			tabNames.add(category.getReviseName());
		}
		if (category.isTest()) {
			tabs.add(UserSelection.TEST);
			tabNames.add(category.getTestName());
		}
		// A category with no flags still gets one page, labelled "Study", which lists the
		// study-flagged and unflagged books.
		if (tabs.isEmpty()) {
			tabs.add(UserSelection.STUDY);
			tabNames.add("Study");
		}

		// These lookups depend on the layout inflated above, so they must come after View.inflate.
		tabTxts = new TextView[] { (TextView) findViewById(R.id.studyTabTxt), (TextView) findViewById(R.id.reviseTabTxt),
				(TextView) findViewById(R.id.testTabTxt) };
		mJazzy = (JazzyViewPager) findViewById(R.id.chapterPager);
		mainAdapter = new ChapterPagerAdapter(tabs);
		mJazzy.setAdapter(mainAdapter);
		// Each tab keeps its own view (study, revise, test); a tab the category lacks is hidden.
		for (int i = 0; i < tabTxts.length; i++) {
			// page is this label's adapter position, or -1 when the category lacks the tab; with
			// only revise and test enabled, the test label (i = 2) maps to page 1. The final copy
			// is what the click handler captures.
			final int page = tabs.indexOf(TAB_TYPES[i]);
			if (page >= 0) {
				tabTxts[i].setText(tabNames.get(page));
				tabTxts[i].setVisibility(View.VISIBLE);
				tabTxts[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mJazzy.setCurrentItem(page);
					}
				});
			} else {
				tabTxts[i].setVisibility(View.GONE);
			}
		}
		// Swiping changes the page without a label click, so the highlight is recomputed from
		// every selected page.
		mJazzy.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showSelectedTab(position);
			}
		});
		// A selectedTab past the last page falls back to page 0; for example, selectedTab 2 with
		// two tabs opens page 0.
		int firstPage = selectedTab < tabs.size() ? selectedTab : 0;
		mJazzy.setCurrentItem(firstPage);
		// The highlight is applied directly because the page-change listener may not fire for the
		// page shown at start.
		showSelectedTab(firstPage);
	}

	private void showSelectedTab(int position) {
		for (int i = 0; i < tabTxts.length; i++) {
			// A label is selected only when its tab's page equals position; an absent tab has
			// index -1 and never matches a real page.
			tabTxts[i].setSelected(mainAdapter.tabs.indexOf(TAB_TYPES[i]) == position);
		}
	}

	public ChapterPagerAdapter getMainAdapter() {
		return mainAdapter;
	}

	public JazzyViewPager getmJazzy() {
		return mJazzy;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * One page per tab; each page's list keeps its adapter in getBookAdapters(), by page.
	 */
	public class ChapterPagerAdapter extends PagerAdapter {
		private ArrayList<UserSelection> tabs;
		private ChapterListAdapter[] bookAdapters;

		/**
		 * Every list adapter is built up front, so each tab is filtered once and the adapters
		 * outlive the page views the pager destroys and recreates.
		 */
		ChapterPagerAdapter(ArrayList<UserSelection> tabs) {
			this.tabs = tabs;
			bookAdapters = new ChapterListAdapter[tabs.size()];
			for (int i = 0; i < tabs.size(); i++) {
				bookAdapters[i] = new ChapterListAdapter(booksOf(tabs.get(i)), tabs.get(i));
			}
		}

		private ArrayList<StoreBook> booksOf(UserSelection selection) {
			ArrayList<StoreBook> books = new ArrayList<StoreBook>();
			for (StoreBook book : storeBooks) {
				// Books with none of the three flags appear on every tab, while flagged books
				// appear only on the tabs they name; a book flagged study and test shows on those
				// two pages but not on revise.
				boolean flagged = book.isStudy() || book.isRevise() || book.isTest();
				if (!flagged || (selection == UserSelection.STUDY && book.isStudy())
						|| (selection == UserSelection.REVISE && book.isRevise())
						|| (selection == UserSelection.TEST && book.isTest())) {
					books.add(book);
				}
			}
			return books;
		}

		public ChapterListAdapter[] getBookAdapters() {
			return bookAdapters;
		}

		/**
		 * Redraws every page, so read progress and download states show their stored values.
		 */
		public void updateChapterListProgress() {
			// notifyDataSetChanged makes each attached list call getView again, which re-reads
			// download status and progress.
			for (ChapterListAdapter adapter : bookAdapters) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new ListView is built each time a page is created, but it reuses the stored
			// adapter for that position, so the override texts survive page recycling.
			ListView listView = new ListView(context);
			listView.setAdapter(bookAdapters[position]);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
					// row indexes this page adapter's own filtered books.
					bookAdapters[position].openChapter(row);
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int row, long id) {
					bookAdapters[position].redownloadChapter(row);
					// Returning true consumes the long press, so the item click does not fire as
					// well.
					return true;
				}
			});
			container.addView(listView);
			// Registers the page view under its position with JazzyViewPager, which uses it to
			// find page views for its transition effects.
			mJazzy.setObjectForPosition(listView, position);
			return listView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the adapter for this position stays in bookAdapters.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ListView itself, so an identity comparison is enough.
			return view == object;
		}
	}

	/**
	 * The chapters of one tab, with their lock, download and read state.
	 */
	public class ChapterListAdapter extends BaseAdapter {
		private ArrayList<StoreBook> books;
		private UserSelection selection;
		private MapViewItemOnClickListener itemOnClickListener;
		/**
		 * Per-row status text set by the listener callbacks, indexed like books; null means the
		 * computed download state is shown.
		 */
		private String[] statusOverride;

		ChapterListAdapter(ArrayList<StoreBook> books, UserSelection selection) {
			this.books = books;
			this.selection = selection;
			// Sized once from books, so the books list must not change length afterwards.
			this.statusOverride = new String[books.size()];
			// Each tab's adapter has its own listener, whose callbacks write this adapter's
			// overrides.
			this.itemOnClickListener = new ChapterItemOnClickListener(ownedBooks);
		}

		public ArrayList<StoreBook> getBooks() {
			return books;
		}

		public UserSelection getSelection() {
			return selection;
		}

		public void openChapter(int position) {
			// This tab's filtered books and selection are passed, so position refers to the same
			// book the row shows.
			itemOnClickListener.onItemClick(context, position, showPrompt, books, false, selection, false, 0, false);
		}

		public void redownloadChapter(int position) {
			itemOnClickListener.onLongClick(position, "Download the chapter again?", books, context, selection,
					"Do you wish to download the chapter again?");
		}

		public void showDownloadAllPrompt() {
			itemOnClickListener.showDownloadAllPrompt(title, context, books, showPrompt, false);
		}

		private boolean isAccessible(StoreBook book) {
			// isShow unlocks a book on every tab; otherwise only the flag for this adapter's
			// selection counts.
			if (book.isShow()) {
				return true;
			}
			return (selection == UserSelection.STUDY && book.isShowStudy())
					|| (selection == UserSelection.REVISE && book.isShowRevise())
					|| (selection == UserSelection.TEST && book.isShowTest());
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every text and visibility below is set again each time rather
			// than left over from a previous book.
			View view = convertView != null ? convertView : View.inflate(context, R.layout.chapter_row_layout, null);
			StoreBook book = books.get(position);
			// Backgrounds alternate by position: row 0 uses the even drawable and row 1 the odd
			// one.
			view.setBackgroundResource(position % 2 == 0 ? R.drawable.even_chapter_row_background
					: R.drawable.odd_chapter_row_background);
			((TextView) view.findViewById(R.id.chapterNameTxt)).setText(book.getName());
			TextView statusTxt = (TextView) view.findViewById(R.id.chapterStatusTxt);
			TextView progressTxt = (TextView) view.findViewById(R.id.chapterProgressTxt);
			View lockImg = view.findViewById(R.id.chapterLockImg);
			// Cleared first so that only rows reaching "Open" show a percentage.
			progressTxt.setText("");
			if (!isAccessible(book)) {
				lockImg.setVisibility(View.VISIBLE);
				statusTxt.setText("Locked");
			} else {
				lockImg.setVisibility(View.GONE);
				DownloadUtils.DOWNLOAD_STATUS status = DownloadUtils.checkIfBookNeedToBeDownloaded(book, context, selection);
				// An override wins over every status except SUCCESSFUL; "Opening..." stays while
				// the status is RUNNING, and any status other than NOT_DOWNLOADED or RUNNING falls
				// to the last branch, which clears the override.
				if (statusOverride[position] != null && status != DownloadUtils.DOWNLOAD_STATUS.SUCCESSFUL) {
					statusTxt.setText(statusOverride[position]);
				} else if (status == DownloadUtils.DOWNLOAD_STATUS.NOT_DOWNLOADED) {
					statusTxt.setText("Download");
				} else if (status == DownloadUtils.DOWNLOAD_STATUS.RUNNING) {
					statusTxt.setText("Downloading...");
				} else {
					statusOverride[position] = null;
					statusTxt.setText("Open");
					// Progress is read from the database for each row every time the row is drawn.
					progressTxt.setText(getProgress(book) + "% read");
				}
			}
			return view;
		}

		private int getProgress(StoreBook book) {
			try {
				LoginTo user = LoginLibUtils.getUserData(context);
				GSChapterProgressDAO progressDAO = ZenroNoApplication.getInstance().getgsChapterProgressDAO();
				// The DAO is opened and closed around this single lookup.
				progressDAO.open();
				GSChapterProgress progress = progressDAO.getChapterProgress(book.getProjectID(),
						user == null ? "" : user.getUsername(), selection.getCode());
				progressDAO.close();
				return progress == null ? 0 : progress.getProgress();
			} catch (RuntimeException e) {
				LoginLibUtils.printException(e);
			}
			return 0;
		}

		private class ChapterItemOnClickListener extends MapViewItemOnClickListener {

			ChapterItemOnClickListener(ArrayList<StoreBook> ownedBooks) {
				super(ownedBooks);
			}

			@Override
			public void updateLoadingStartUI(int position, ArrayList<StoreBook> listOfBooks) {
				// Each callback replaces the row's text and redraws the list; position indexes
				// this adapter's books, which is the list given to the listener.
				statusOverride[position] = "Opening...";
				notifyDataSetChanged();
			}

			@Override
			public void updateDownloadStartUI(int position, ArrayList<StoreBook> listOfBooks) {
				statusOverride[position] = "Downloading...";
				notifyDataSetChanged();
			}

			@Override
			public void updateDownloadCompleteUI(int position, ArrayList<StoreBook> listOfBooks) {
				// Clearing the override lets getView fall back to the stored download status.
				statusOverride[position] = null;
				notifyDataSetChanged();
			}

			@Override
			public void setDownloadTxtVisibilty(boolean visible, int position) {
				// Hiding stores an empty override, which getView shows in place of the status
				// until it is SUCCESSFUL; showing keeps whatever override was already there.
				statusOverride[position] = visible ? statusOverride[position] : "";
				notifyDataSetChanged();
			}
		}
	}
}
