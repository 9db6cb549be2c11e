/*
 * Stores and looks up page bookmarks in the bookmarks table through the mDb handle and username
 * inherited from CommonDAO. Inserts, the per-page delete and the per-book queries are limited to
 * the current username, while lookups and deletes by _id are not. Query results pass through
 * getBookmarkList, so the single-row getters return null when nothing matches and the first row
 * when several do.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDAO extends CommonDAO
{	
	public BookmarkDAO(Context ctx){
		super(ctx);
	}
	
	/**
	 * Returns the new row id, or -1 for a null bookmark or a failed insert. The user column comes
	 * from the DAO's username rather than the bookmark, and the bookmark's own id is not written,
	 * so SQLite assigns one.
	 */
	public long insert(Bookmark bookmark){
		long rowId = -1;
		if(mDb == null){
			open();
		}
		if(bookmark == null){
			return rowId;
		}
		ContentValues cv = new ContentValues();
		cv.put(BookmarkModelConstants.BOOKMARK_STORY, bookmark.getBookmarkStory());
		cv.put(BookmarkModelConstants.BOOKMARK_CREATE_DATE, bookmark.getBookmarkCreateDate());
		cv.put(BookmarkModelConstants.BOOKMARK_PAGE_NO, bookmark.getBookmarkPageNumber());
		cv.put(BookmarkModelConstants.BOOKMARK_BOOK_ID, bookmark.getBookmarkBookId());
		cv.put(BookmarkModelConstants.BOOKMARK_USER_ID, username);
		
		rowId = mDb.insert(BookmarkModelConstants.TABLE_BOOKMARK, null, cv);
		return rowId;
	}
	
	/**
	 * Deletes by the bookmark's id alone; a bookmark whose id is null returns false without
	 * touching the table.
	 */
	public boolean delete(Bookmark bookmark){
		if(mDb == null){
			open();
		}
		Integer bookmark_id = bookmark.getBookmarkId();
		return delete(bookmark_id);
	}
	
	/**
	 * Does not open the database itself, so mDb must already be open when this is called directly.
	 */
	public boolean delete(Integer bookmark_id){
		return bookmark_id == null ? false : 
			mDb.delete(BookmarkModelConstants.TABLE_BOOKMARK, BookmarkModelConstants.BOOKMARK_ID + "=" + 
										bookmark_id, null) > 0;
	}	
	
	/**
	 * Removes the current user's bookmarks on one page of one book. The page number is placed
	 * straight into the SQL as an int, while the user and book ids are bound as arguments.
	 */
	public void deleteBookmarkOnBookPage(String currentOpenBookId, int pageNumber) {
		if (mDb == null) {
			open();
		}
		mDb.delete(BookmarkModelConstants.TABLE_BOOKMARK,
				BookmarkModelConstants.BOOKMARK_USER_ID+"=? AND " +
				BookmarkModelConstants.BOOKMARK_BOOK_ID + " = ? AND "
						+ BookmarkModelConstants.BOOKMARK_PAGE_NO + " = " + pageNumber + "",
				new String[] { String.valueOf(username), String.valueOf(currentOpenBookId) });
	}
	
	/**
	 * Returns the bookmark with that id, or null when no row has it.
	 */
	public Bookmark getBookmarkById(int bookmark_id){
		if(mDb == null){
			open();
		}
		Cursor c = mDb.query(BookmarkModelConstants.TABLE_BOOKMARK, BookmarkModelConstants.BOOKMARK_ALL_COLUMNS, 
							BookmarkModelConstants.BOOKMARK_ID + " = '" + bookmark_id + "'",
							null, null, null, null);
		List<Bookmark> bookmarkList = getBookmarkList(c);
		return bookmarkList == null ? null : bookmarkList.get(0);
	}
	
	/**
	 * Callers must handle null here, because getBookmarkList gives null when the user has no
	 * bookmarks for the book.
	 */
	public List<Bookmark> getAllBookBookmarks(String bookId){
		if(mDb == null){
			open();
		}
		Cursor c = mDb.query(BookmarkModelConstants.TABLE_BOOKMARK, BookmarkModelConstants.BOOKMARK_ALL_COLUMNS, 
							BookmarkModelConstants.BOOKMARK_USER_ID+"=? AND "
							+ BookmarkModelConstants.BOOKMARK_BOOK_ID+ " = ?",
							new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null, null);
	
		return getBookmarkList(c);
	}
	
	/**
	 * Returns the first bookmark of this user for that book and page, or null.
	 */
	public Bookmark getPageBookBookmark(String bookId, int pageNumber) {
		Bookmark book = null;
		if (mDb == null) {
			open();
		}
		Cursor c = mDb.query(BookmarkModelConstants.TABLE_BOOKMARK, BookmarkModelConstants.BOOKMARK_ALL_COLUMNS, 
							BookmarkModelConstants.BOOKMARK_USER_ID+"=? AND "+
							BookmarkModelConstants.BOOKMARK_PAGE_NO + " = " + pageNumber + " AND "+
							BookmarkModelConstants.BOOKMARK_BOOK_ID+ " = ?",
							new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null, null);
		List<Bookmark> bookmarkList = getBookmarkList(c);
		if (bookmarkList != null) {
			book = bookmarkList.get(0);
		}
		return book;
	}
	
	// Returns null instead of an empty list when nothing matched
	private List<Bookmark> getBookmarkList(Cursor c){
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		if(c != null){
			c.moveToFirst();
			while(!c.isAfterLast()){
				Bookmark bookmark = cursorToBookmark(c);
				bookmarks.add(bookmark);
				c.moveToNext();
			}
		}			
		c.close();
		if(bookmarks.isEmpty())
			bookmarks = null;
		return bookmarks;
	}
	
	
	/**
	 * user_id is selected with the other columns but not copied onto the Bookmark.
	 */
	private Bookmark cursorToBookmark(Cursor cursor) {
		Bookmark bookmark = new Bookmark();
		bookmark.setBookmarkId(cursor.getInt(cursor.getColumnIndex(BookmarkModelConstants.BOOKMARK_ID)));
		bookmark.setBookmarkStory(cursor.getString(cursor.getColumnIndex(BookmarkModelConstants.BOOKMARK_STORY)));
		bookmark.setBookmarkCreateDate(cursor.getString(cursor.getColumnIndex(BookmarkModelConstants.BOOKMARK_CREATE_DATE)));
		bookmark.setBookmarkPageNumber(cursor.getInt(cursor.getColumnIndex(BookmarkModelConstants.BOOKMARK_PAGE_NO)));
		bookmark.setBookmarkBookId(cursor.getString(cursor.getColumnIndex(BookmarkModelConstants.BOOKMARK_BOOK_ID)));
		return bookmark;
	}
	
}
