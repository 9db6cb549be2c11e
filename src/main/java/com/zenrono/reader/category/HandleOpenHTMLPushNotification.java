/*
 * Opens content named by a push-notification JSON payload. handleNotification parses the payload
 * into fields, builds a single-book list around a new StoreBook, and asks DownloadUtils whether
 * that book is already on the device. If not downloaded it shows a download prompt through a
 * MapViewItemOnClickListener; otherwise it loads the owned books from the database and opens the
 * book at the given topic through the same listener type. The listener subclass leaves every UI
 * hook empty, as there is no list on screen to update.
 */
package com.zenrono.reader.category;

import android.content.Context;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.database.OwnedBookMetaDAO;
import com.zenrono.reader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleOpenHTMLPushNotification {
	/**
	 * Optional keys default to empty strings, so a missing value leaves "" rather than null.
	 */
	private String bookId, projectId = "", parentGroupId = "", name = "", action = "";
	StoreBook.OpenAction openAction;
	private int topicId;
	private String downloadLink;
	private LoginLibUtils.UserSelection selection;
	private String json;
	private Context context;
	private int	position;
	private ArrayList<StoreBook> storeBooks;
	private Stack<Integer> clickIndexes;
	private ArrayList<StoreBook> ownedBooks;
	public HandleOpenHTMLPushNotification(String json, Context context) {
		this.json = json;
		this.context = context;
		this.setClickIndexes(new Stack<Integer>());
	}

	/**
	 * "bookId" and "type" are required: a missing key makes getString throw, the exception is only
	 * logged, and every later field keeps its earlier value (selection and downloadLink stay null
	 * on a first parse).
	 */
	private void parsePushNotificationJSON(String json) {
		try {
			JSONObject bundleJsonObject = new JSONObject(json);
			bookId = bundleJsonObject.getString("bookId");
			String feature = bundleJsonObject.getString("type");
			if (bundleJsonObject.has("projectId"))
				projectId = bundleJsonObject.getString("projectId");
			if (bundleJsonObject.has("parentGroupId"))
				parentGroupId = bundleJsonObject.getString("parentGroupId");
			if (bundleJsonObject.has("name"))
				name = bundleJsonObject.getString("name");
			if (bundleJsonObject.has("action"))
				action = bundleJsonObject.getString("action");
			// The download link is a fixed path with the bookId appended.
			downloadLink = "http://courses.example/project/project/downloadEncryptHTMLBook/" + bookId + "/version-2";
			// Reset on every parse so a payload without "topicIndex" opens topic 0.
			topicId = 0;
			if (bundleJsonObject.has("topicIndex"))
				topicId = bundleJsonObject.getInt("topicIndex");

			// Matching ignores case; any other type leaves selection unchanged.
			if (feature.equalsIgnoreCase("study")) {
				selection = LoginLibUtils.UserSelection.STUDY;
			} else if (feature.equalsIgnoreCase("test")) {
				selection = LoginLibUtils.UserSelection.TEST;
			} else if (feature.equalsIgnoreCase("revise")) {
				selection = LoginLibUtils.UserSelection.REVISE;
			}
			// "mcq" maps to OPEN_TEST, "flashCard" to OPEN_FLASH_CARD; "html", an unknown or a
			// missing action all give OPEN_HTML.
			if (action.equalsIgnoreCase("html")) {
				openAction = StoreBook.OpenAction.OPEN_HTML;
			} else if (action.equalsIgnoreCase("flashCard")) {
				openAction = StoreBook.OpenAction.OPEN_FLASH_CARD;
			} else if (action.equalsIgnoreCase("mcq")) {
				openAction = StoreBook.OpenAction.OPEN_TEST;
			} else
				openAction = StoreBook.OpenAction.OPEN_HTML;

		} catch (JSONException e) {
			LoginLibUtils.printException(e);
		}
	}

	/**
	 * Returns true whenever the download check gives anything other than NOT_DOWNLOADED, even if
	 * opening then throws; returns false when the download prompt is shown.
	 */
	public boolean handleNotification() {
		boolean result = false;
		parsePushNotificationJSON(json);
		// This local list, not the storeBooks field, is what the listener receives; its one book
		// sits at position 0.
		ArrayList<StoreBook> storeBooks = new ArrayList<StoreBook>();
		position=0;
		StoreBook storeBook = new StoreBook();
		storeBook.setBookID(bookId);
		storeBook.setProjectID(projectId);
		storeBook.setParentGroupId(parentGroupId);
		storeBook.setName(name);
		storeBook.setShow(true);
		// Version is set to "0" on the constructed book.
		storeBook.setVersion("0");
		storeBook.setDownloadLink(downloadLink);
		
		storeBooks.add(storeBook);
		// The parsed open action is stored under the matching mode only; with a null selection no
		// action is stored.
		if (selection == LoginLibUtils.UserSelection.REVISE) {
			storeBook.setReviseAction(openAction);
		} else if (selection == LoginLibUtils.UserSelection.STUDY) {
			storeBook.setStudyAction(openAction);
		} else if (selection == LoginLibUtils.UserSelection.TEST) {
			storeBook.setTestAction(openAction);
		}
		DownloadUtils.DOWNLOAD_STATUS downloadStatus = DownloadUtils.checkIfBookNeedToBeDownloaded(storeBook, context, selection);
		if (downloadStatus == DownloadUtils.DOWNLOAD_STATUS.NOT_DOWNLOADED) {

			// ownedBooks here is the field, which only the other branch of an earlier call
			// assigns, so on a first call it is null.
			MapViewItemOnClickListener mapViewItemOnClickListener = new LocalMapViewItemOnClickListener(ownedBooks);
			// Shows a prompt with this title and message offering to download the book.
			mapViewItemOnClickListener.onLongClick(position, "Chapter Not Downloaded!!", storeBooks, context, selection, "Do you wish to download chapter?");

		}else {
			result = true;
			// The DAO is opened only for the read and closed right after.
			OwnedBookMetaDAO mOwnedBookMetaDAO = ZenroNoApplication.getInstance().getOwnedBookMetaDAO();
			mOwnedBookMetaDAO.open();
			ArrayList<StoreBook> ownedBooks = mOwnedBookMetaDAO.getOwnedBooks();
			mOwnedBookMetaDAO.close();
			this.ownedBooks = ownedBooks;
			MapViewItemOnClickListener mapViewItemOnClickListener = new LocalMapViewItemOnClickListener(ownedBooks);
			try {
					// The parsed topicId is passed so the book opens at that topic.
					mapViewItemOnClickListener.onItemClick(context, position, true, storeBooks, true, selection, true, topicId, false);
			} catch (RuntimeException e) {
				// Failures while opening are logged and not rethrown, so result stays true.
				LoginLibUtils.printException(e);
			}
		}
		return result;
	}
	/**
	 * Leaves all download and loading UI hooks empty, so the base listener's calls to them have no
	 * visible effect.
	 */
	private class LocalMapViewItemOnClickListener extends MapViewItemOnClickListener{

		public LocalMapViewItemOnClickListener(ArrayList<StoreBook> ownedBooks) {
			super(ownedBooks);
		}

		@Override
		public void updateDownloadStartUI(int position,	ArrayList<StoreBook> fixedNcertBooks) {
		}
		@Override
		public void updateLoadingStartUI(int position, ArrayList<StoreBook> fixedNcertBooks) {
			
		}
		@Override
		public void updateDownloadCompleteUI(int position, ArrayList<StoreBook> fixedNcertBooks) {
		}
		@Override
		public void setDownloadTxtVisibilty(boolean isVisible, int position) {
		}
	}
	public ArrayList<StoreBook> getStoreBooks() {
		return storeBooks;
	}
	public void setStoreBooks(ArrayList<StoreBook> storeBooks) {
		this.storeBooks = storeBooks;
	}

	/**
	 * Starts as the empty stack created in the constructor.
	 */
	public Stack<Integer> getClickIndexes() {
		return clickIndexes;
	}

	public void setClickIndexes(Stack<Integer> clickIndexes) {
		this.clickIndexes = clickIndexes;
	}

}
