/*
 * Names the topic table and its columns, and holds the statement that creates the table. The DAO
 * takes every query, projection and ContentValues key from these constants, so renaming a column
 * here changes both the schema and all reads and writes.
 */
package com.zenrono.reader.gs.database;

public class GSTopicModelConstants {
	
	
	public static final String TABLE_TOPIC = "topic_data";

	public static final String TOPIC_ID = "_id";
	public static final String TOPIC_CHAPTER_ID = "chapter_id";
	public static final String TOPIC_LESSON_ID = "lesson_id";
	
	public static final String TOPIC_LESSON_TITLE = "lesson_title";
	public static final String TOPIC_NUGGETS = "topic_nuggets";
	
	public static final String TOPIC_TYPE = "topic_type";
	public static final String TOPIC_VIDEO_JSON = "topi_video_json";
	public static final String TOPIC_ACTION_TYPE = "topic_action_type";
	public static final String TOPIC_TEST_TYPE = "topic_test_type";
	
	public static final String TOPIC_CONTENT = "topic_content";
	public static final String TOPIC_SUBJECT_ID = "subject_id";
	public static final String TOPIC_TOPIC_ID = "topic_id";
	
	// Database creation sql statement
		public static final String DATABASE_CREATE_TOPIC_TABLE = "create table  if not exists "
				+ TABLE_TOPIC
				+ "("
				+ TOPIC_ID + " integer primary key autoincrement, "
				+ TOPIC_CHAPTER_ID + " text not null, "
				+ TOPIC_TOPIC_ID + " text not null, "
				+ TOPIC_SUBJECT_ID + " text not null, "
				+ TOPIC_LESSON_ID + " text not null, "
				+ TOPIC_LESSON_TITLE + " text , "
				+ TOPIC_NUGGETS + " text , "
				+ TOPIC_TYPE + " text, "
				+ TOPIC_ACTION_TYPE + " int , "
				+ TOPIC_TEST_TYPE + " int , "
				+ TOPIC_CONTENT + " text not null, "
				+ TOPIC_VIDEO_JSON + " text "
				+ ");";
		
		/**
		 * Projection used by getGSTopic. The cursor readers look columns up by name, so the order
		 * of this array does not affect them.
		 */
		public static String[] TOPIC_ALL_COLUMNS = {
			TOPIC_ID, 
			TOPIC_CHAPTER_ID, 
			TOPIC_LESSON_ID, 
			TOPIC_CONTENT, 
			TOPIC_SUBJECT_ID, 
			TOPIC_TOPIC_ID, 
			TOPIC_TYPE, 
			TOPIC_CONTENT, 
			TOPIC_LESSON_TITLE, 
			TOPIC_NUGGETS, 
			TOPIC_ACTION_TYPE, 
			TOPIC_TEST_TYPE,
			TOPIC_VIDEO_JSON
			};
}
