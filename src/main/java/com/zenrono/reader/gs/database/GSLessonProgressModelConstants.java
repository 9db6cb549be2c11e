/*
 * Names the lesson_progress table and its columns, holds its create statement, and lists the
 * columns that the lesson DAO queries and maps back by name.
 */
package com.zenrono.reader.gs.database;

public class GSLessonProgressModelConstants {
	
	public static final String TABLE_LESSON_PROGRESS = "lesson_progress";
	public static final String LESSON_PROGRESS_ID = "_id";
	public static final String LESSON_PROGRESS_USER_ID = "user_id";
	public static final String LESSON_PROGRESS_CHAPTER_ID = "chapter_id";
	public static final String LESSON_PROGRESS_TYPE = "type";
	public static final String LESSON_PROGRESS_SUBJECT_ID = "subject_id";
	public static final String LESSON_PROGRESS_LESSON_ID = "lesson_id";
	public static final String LESSON_PROGRESS_SENT_STATUS = "sent_status";
	public static final String LESSON_PROGRESS_READ_STATUS = "read_status";
	
	/**
	 * sent_status is a text column, which is why the DAO writes and compares it as the strings "0"
	 * and "1". read_status is an integer that the DAO sums into chapter progress, and only
	 * chapter_id, subject_id and lesson_id are required to be non-null.
	 */
	public static final String DATABASE_CREATE_LESSON_PROGRESS_TABLE = 
			"create table  if not exists " +
			TABLE_LESSON_PROGRESS+"(_id integer primary key autoincrement, user_id integer , chapter_id text not null, type integer, subject_id text not null, lesson_id text not null, sent_status text, read_status integer );";
	
	/**
	 * Every column the cursor mapper reads by name must appear here, since only the listed columns
	 * are fetched.
	 */
	public static String[] LESSON_PROGRESS_ALL_COLUMNS =  {
		LESSON_PROGRESS_ID,
		LESSON_PROGRESS_USER_ID,
		LESSON_PROGRESS_CHAPTER_ID,
		LESSON_PROGRESS_LESSON_ID,
		LESSON_PROGRESS_READ_STATUS,
		LESSON_PROGRESS_TYPE,
		LESSON_PROGRESS_SUBJECT_ID,
		LESSON_PROGRESS_SENT_STATUS
	};
}
