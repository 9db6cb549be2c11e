package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.BookmarkDAO;

import java.util.List;

/**
 * Facade over the application-wide BookmarkDAO. Every call is forwarded to it unchanged.
 */
public class BookmarkManager {
	private BookmarkDAO bookmarkDAO;
	
	public BookmarkManager(){
		bookmarkDAO = ZenroNoApplication.getInstance().getBookmarkDAO();
	}
	
	/**
	 * <p> Open Bookmark database connection </p>
	 * @return boolean
	 */
	public boolean openBookmarkDB() {
		// Both failure paths return false: open() giving null, or open() throwing SQLException,
		// which is only logged.
		try {
			if (getBookmarkDAO().open() != null) {
				return true;
			}
		} catch (SQLException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}

	/**
	 * <p> Close Bookmark database connection </p>
	 */
	public void closeBookmarkDB() {
		bookmarkDAO.close();
	}

	/**
	 * <p> Insert Bookmark object into Bookmark table </p>
	 * @param bookmark
	 */
	public long insert(Bookmark bookmark) {
		return bookmarkDAO.insert(bookmark);
	}

	/**
	 * <p> Delete Bookmark object from Bookmark table </p>
	 * @param bookmark
	 * @return boolean
	 */
	public boolean delete(Bookmark bookmark) {
		return bookmarkDAO.delete(bookmark);
	}

	/**
	 *<p> Delete Bookmark object from Bookmark table using bookmark_id </p>
	 * @param bookmark_id
	 * @return boolean
	 */
	public boolean delete(Integer bookmark_id) {
		// An int argument boxes to Integer and picks this overload over delete(Bookmark). A bare
		// null argument is ambiguous between the two and will not compile.
		return bookmarkDAO.delete(bookmark_id);
	}

	/**
	 * <p> Get all Bookmarks of particular book </p>
	 * @param book_id
	 * @return list of bookmarks
	 */
	public List<Bookmark> getAllBookBookmarks(String book_id) {
		return bookmarkDAO.getAllBookBookmarks(book_id);
	}

	/**
	 * <p> Get Bookmark on particular page </p>
	 * @param book_id
	 * @param page
	 * @return Bookmark object
	 */
	public Bookmark getPageBookBookmark(String book_id, int page) {
		return bookmarkDAO.getPageBookBookmark(book_id,page);
	}

	/**
	 * <p> Get BookmarkDAO instance </p> 
	 * @return BookmarkDAO
	 */
	public BookmarkDAO getBookmarkDAO() {
		return bookmarkDAO;
	}

	public void setBookmarkDAO(BookmarkDAO bookmarkDAO) {
		this.bookmarkDAO = bookmarkDAO;
	}

	/**
	 * Takes a primitive int id, while delete takes a boxed Integer.
	 */
	public Bookmark getBookmarkById(int bookmark_id) {
		return bookmarkDAO.getBookmarkById(bookmark_id);
	}

	public void deleteBookmarkOnBookPage(String book_id, int page) {
		bookmarkDAO.deleteBookmarkOnBookPage(book_id, page);
	}
}
