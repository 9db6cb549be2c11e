/*
 * Names the chapter_progress table and its columns, holds the SQL that creates it, and lists the
 * columns that the chapter DAO queries and reads back by name.
 */
package com.zenrono.reader.gs.database;

public class GSChapterProgressModelConstants {
	public static final String TABLE_CHAPTER_PROGRESS = "chapter_progress";
	public static final String CHAPTER_PROGRESS_ID = "_id";
	public static final String CHAPTER_PROGRESS_USER_ID = "user_id";
	public static final String CHAPTER_PROGRESS_TYPE="type";
	public static final String CHAPTER_PROGRESS_CHAPTER_ID = "chapter_id";
	public static final String CHAPTER_PROGRESS_SUBJECT_ID = "subject_id";
	public static final String CHAPTER_PROGRESS_PROGRESS = "progress";
	
	/**
	 * The table is created only when missing; _id autoincrements, user_id, chapter_id and
	 * subject_id must be non-null, and type and progress may be null.
	 */
	public static final String DATABASE_CREATE_CHAPTER_PROGRESS_TABLE = 
			"create table  if not exists " +
			TABLE_CHAPTER_PROGRESS+"(_id integer primary key autoincrement, user_id text not null , type integer , chapter_id text not null, subject_id text not null, progress integer );";
	
	public static String[] CHAPTER_PROGRESS_ALL_COLUMNS =  {
		CHAPTER_PROGRESS_ID,
		CHAPTER_PROGRESS_USER_ID,
		CHAPTER_PROGRESS_CHAPTER_ID,
		CHAPTER_PROGRESS_SUBJECT_ID,
		CHAPTER_PROGRESS_PROGRESS,
		CHAPTER_PROGRESS_TYPE};
}
