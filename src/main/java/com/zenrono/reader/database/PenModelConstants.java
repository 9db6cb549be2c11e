/*
 * Holds the table name, column names, create statement and full column list for the SQLite pen
 * table. PenDAO uses it to store pen strokes per user, page and book.
 */
package com.zenrono.reader.database;

public class PenModelConstants {

	/**
	 * Table for pen. across all users.
	 */
	public static final String TABLE_PEN = "pen";

	/**
	 * Autoincrement primary key. It is in PEN_ALL_COLUMNS, but cursorToPen does not copy it into a
	 * Pen.
	 */
	public static final String PEN_ID = "_id";

	public static final String PEN_USER_ID = "user_id";

	public static final String PEN_PAGE_NO = "pen_page_no";

	public static final String PEN_BOOK_ID = "pen_book_id";

	/**
	 * Kept as text not null. PenDAO stores the path as a string on insert and turns it back into a
	 * CustomPath on read.
	 */
	public static final String PEN_PATH = "pen_path";

	public static final String PEN_COLOR = "pen_color";

	public static final String PEN_STROKE = "pen_stroke";

	/**
	 * Creates the pen table.
	 */
	public static final String DATABASE_CREATE_PEN_TABLE = "create table if not exists "
			+ TABLE_PEN
			+ "("
			+ PEN_ID
			+ " integer primary key autoincrement, "
			+ PEN_USER_ID
			+ " integer , "
			+ PEN_PAGE_NO
			+ " integer, "
			+ PEN_BOOK_ID
			+ " text not null, "
			+ PEN_PATH
			+ " text not null, "
			+ PEN_COLOR
			+ " integer, "
			+ PEN_STROKE + " integer );";

	/**
	 * keeps the string array of column names of pen table.
	 */
	public static String[] PEN_ALL_COLUMNS = { PEN_ID, PEN_USER_ID,
			PEN_PAGE_NO, PEN_BOOK_ID, PEN_PATH, PEN_COLOR, PEN_STROKE };

}
