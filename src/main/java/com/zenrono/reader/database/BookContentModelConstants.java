/*
 * Names the book_content table and its columns, holds its create statement, and lists the columns
 * BookContentDAO selects; the table and its content column share the name book_content.
 */
package com.zenrono.reader.database;

public class BookContentModelConstants {
	
	public static final String TABLE_BOOK = "book_content";
	public static final String BOOK_ID = "_id";
	public static final String BOOK_CONTENT = "book_content";
	public static final String BOOK_SUBJECT_ID = "book_subject_id";
	public static final String BOOK_CONTENT_TYPE = "content_type";
	public static final String BOOK_LESSON_ID = "book_lesson_id";
	public static final String BOOK_TOPIC_ID = "book_topic_id";
	public static final String BOOK_CHAPTER_ID = "book_chapter_id";
	public static final String BOOK_USER_ID = "book_user_id";
	
	/**
	 * "if not exists" makes running this statement again harmless once the table exists. Only
	 * book_subject_id is declared not null, so a row without a subject id is rejected.
	 */
	public static final String DATABASE_CREATE_BOOK_TABLE = "create table "+
			"  if not exists book_content("+
			"_id integer primary key autoincrement, "+
			"book_user_id text , "+
			"book_content text , "+
			"book_lesson_id text , "+
			"book_topic_id text , "+
			"book_chapter_id text , "+
			"content_type integer , "+
			"book_subject_id text not null "+
			");";
	/**
	 * cursorToBook finds columns by name, so reordering this array does not change how rows are
	 * read.
	 */
	public static String[] BOOK_ALL_COLUMNS = { BookContentModelConstants.BOOK_ID,BookContentModelConstants.BOOK_USER_ID,
							  BookContentModelConstants.BOOK_CONTENT,
							  BookContentModelConstants.BOOK_SUBJECT_ID,
							  BookContentModelConstants.BOOK_CONTENT_TYPE,
							  BookContentModelConstants.BOOK_LESSON_ID,
							  BookContentModelConstants.BOOK_TOPIC_ID,
							  BookContentModelConstants.BOOK_CHAPTER_ID,
							  };
}
