/*
 * Defines the schema of the selection table, which records highlighted text regions. Each row
 * keeps a user, a creation date, a page, a book, and the begin and end coordinates of the
 * highlight.
 */
package com.zenrono.reader.database;

public class SelectionModelConstants {
	/**
	 * Table for Highlighted text. across all users.
	 */
	public static final String TABLE_SELECTION = "selection";

	public static final String SELECTION_ID = "_id";

	public static final String SELECTION_USER_ID = "user_id";

	/**
	 * Stored as text and declared not null, so every insert must supply a creation date.
	 */
	public static final String SELECTION_CREATE_DATE = "selection_create_date";

	public static final String SELECTION_PAGE_NO = "selection_page_no";

	/**
	 * The four begin and end coordinates are declared real, so they hold floating point positions
	 * rather than whole pixels.
	 */
	public static final String SELECTION_BEGIN_X = "selection_begin_x";

	public static final String SELECTION_BEGIN_Y = "selection_begin_y";

	public static final String SELECTION_END_X = "selection_end_x";

	public static final String SELECTION_END_Y = "selection_end_y";

	/**
	 * Book ids are text not null, as in the pen table, so rows can be filtered by user, page and
	 * book together.
	 */
	public static final String SELECTION_BOOK_ID = "selection_book_id";

	/**
	 * Creates the Highlighted Text table.
	 */
	public static final String DATABASE_CREATE_SELECTION_TABLE = "create table  if not exists "
			+ TABLE_SELECTION
			+ "("
			+ SELECTION_ID
			+ " integer primary key autoincrement, "
			+ SELECTION_USER_ID
			+ " integer , "
			+ SELECTION_CREATE_DATE
			+ " text not null, "
			+ SELECTION_PAGE_NO
			+ " integer, "
			+ SELECTION_BOOK_ID
			+ " text not null, "
			+ SELECTION_BEGIN_X
			+ " real, "
			+ SELECTION_BEGIN_Y
			+ " real, "
			+ SELECTION_END_X
			+ " real, "
			+ SELECTION_END_Y + " real );";

	/**
	 * keeps the string array of column names of Highlighted text table.
	 */
	public static final String[] SELECTION_ALL_COLUMNS = { SELECTION_ID,
			SELECTION_USER_ID, SELECTION_CREATE_DATE, SELECTION_PAGE_NO,
			SELECTION_BOOK_ID, SELECTION_BEGIN_X, SELECTION_BEGIN_Y,
			SELECTION_END_X, SELECTION_END_Y };
}
