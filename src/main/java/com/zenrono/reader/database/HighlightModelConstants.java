/*
 * Names the highlight table and its columns and builds its create statement from those names. It
 * also lists the projection that every HighlightDAO query uses. CommonDAO runs the create
 * statement in onCreate, and its upgrade adds html_position to an existing highlight table with
 * ALTER TABLE.
 */
package com.zenrono.reader.database;

public class HighlightModelConstants
{
	public static final String TABLE_HIGHLIGHT = "highlight_TABLE";
	public static final String HIGHLIGHT_ID = "_id";
	public static final String HIGHLIGHT_USER_ID = "user_id";
	public static final String HIGHLIGHT_CREATE_DATE = "highlight_create_date";
	public static final String HIGHLIGHT_PAGE_NO = "highlight_page_no";
	public static final String HIGHLIGHT_TOPIC_ID = "highlight_topic_id";
	public static final String HIGHLIGHT_COLOR = "highlight_color";
	public static final String HIGHLIGHT_BOOK_ID = "HIGHLIGHT_book_id";
	/**
	 * Maps to the html_position column, the same name onUpgrade adds to an existing
	 * highlight_TABLE.
	 */
	public static final String HIGHLIGHT_HTML_DATA = "html_position";
	public static final String HIGHLIGHT_BEGIN_X = "highlight_begin_x";
	public static final String HIGHLIGHT_BEGIN_Y = "highlight_begin_y";
	public static final String HIGHLIGHT_END_X = "highlight_end_x";
	public static final String HIGHLIGHT_END_Y = "highlight_end_y";
	public static final String GLOBAL_UNIQUE_ID = "global_unique_id";
	public static final String SERVER_DOWNLOADED = "server_downloaded";

	/**
	 * Built from the constants above, so renaming a constant changes the schema made for new
	 * databases but not the columns of a table that already exists.
	 */
	public static final String DATABASE_CREATE_HIGHLIGHT_TABLE = "create table  if not exists " + TABLE_HIGHLIGHT + "(" + HIGHLIGHT_ID + " integer primary key autoincrement, " + HIGHLIGHT_USER_ID
			+ " integer, " + HIGHLIGHT_CREATE_DATE + " text not null, " + HIGHLIGHT_PAGE_NO + " integer," + HIGHLIGHT_TOPIC_ID + " integer," + HIGHLIGHT_COLOR + " integer," + HIGHLIGHT_BOOK_ID
			+ " text not null, " + HIGHLIGHT_HTML_DATA + " text , " + HIGHLIGHT_BEGIN_X + " real, " + HIGHLIGHT_BEGIN_Y + " real, " + HIGHLIGHT_END_X + " real, " + HIGHLIGHT_END_Y + " real, "
			+ GLOBAL_UNIQUE_ID + " INTEGER, " + SERVER_DOWNLOADED + " INTEGER );";

	/**
	 * Every name except user_id is looked up by cursorToHighlight through getColumnIndex. Order is
	 * free, but removing one of those names breaks that mapping.
	 */
	public static final String[] HIGHLIGHT_ALL_COLUMNS = { HIGHLIGHT_ID, HIGHLIGHT_USER_ID, HIGHLIGHT_COLOR, HIGHLIGHT_CREATE_DATE, HIGHLIGHT_PAGE_NO, HIGHLIGHT_BOOK_ID, HIGHLIGHT_BEGIN_X,
			HIGHLIGHT_BEGIN_Y, HIGHLIGHT_END_X, HIGHLIGHT_END_Y, GLOBAL_UNIQUE_ID, SERVER_DOWNLOADED, HIGHLIGHT_HTML_DATA, HIGHLIGHT_TOPIC_ID };
}
