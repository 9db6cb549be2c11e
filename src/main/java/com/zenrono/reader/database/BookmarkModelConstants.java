/*
 * Names the bookmarks table and its columns, holds its create statement, and lists the columns
 * BookmarkDAO selects.
 */
package com.zenrono.reader.database;

public class BookmarkModelConstants {
	
	public static final String TABLE_BOOKMARK = "bookmarks";
	public static final String BOOKMARK_ID = "_id";
	public static final String BOOKMARK_CREATE_DATE = "bookmark_create_date";
	public static final String BOOKMARK_STORY = "bookmark_story";
	public static final String BOOKMARK_PAGE_NO = "bookmark_page_no";
	public static final String BOOKMARK_BOOK_ID = "bookmark_book_id";
	public static final String BOOKMARK_USER_ID = "user_id";
	
	/**
	 * Story, creation date and book id are declared not null, so an insert of a Bookmark missing
	 * any of them fails and BookmarkDAO.insert returns -1.
	 */
	public static final String DATABASE_CREATE_BOOKMARK_TABLE = "create table "+
			"  if not exists bookmarks("+
			"_id integer primary key autoincrement, "+
			"user_id integer , "+
			"bookmark_story text not null, "+
			"bookmark_create_date text not null, "+
			"bookmark_page_no integer, "+
			"bookmark_book_id text not null "+
			");";
	/**
	 * cursorToBookmark finds columns by name, so this order does not affect how rows are read.
	 */
	public static String[] BOOKMARK_ALL_COLUMNS = { BookmarkModelConstants.BOOKMARK_ID,BookmarkModelConstants.BOOKMARK_USER_ID,
							  BookmarkModelConstants.BOOKMARK_STORY,
							  BookmarkModelConstants.BOOKMARK_CREATE_DATE,
							  BookmarkModelConstants.BOOKMARK_PAGE_NO,
							  BookmarkModelConstants.BOOKMARK_BOOK_ID,
							  };
}
