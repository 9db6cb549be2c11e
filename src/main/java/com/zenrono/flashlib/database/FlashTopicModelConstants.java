/*
 * Names the flash topic table and its columns and builds its create statement, which FlashLibDAO
 * runs when the database is first created.
 */
package com.zenrono.flashlib.database;

public class FlashTopicModelConstants {

	public static final String TABLE_TOPIC = "flash";

	public static final String TOPIC_ID = "_id";
	public static final String TOPIC_TOPIC_NAME = "topic_name";
	public static final String TOPIC_TOPIC_ID = "topic_id";
	public static final String TOPIC_PROJECT_ID = "project_id";
	 


	// Database creation sql statement
	public static final String DATABASE_CREATE_QUESTION_TABLE = "create table if not exists "
			+ TABLE_TOPIC
			+ "("
			+ TOPIC_ID
			+ " integer primary key , "
			+ TOPIC_PROJECT_ID
			+ " integer not null , "
			+ TOPIC_TOPIC_ID
			+ " integer not null, "
			+ TOPIC_TOPIC_NAME
			+ " text not null );";
 
 
	
	/**
	 * This order sets the query's projection; cursorToFlash looks up columns by name, so the order
	 * does not matter there.
	 */
	public static String[] TOPIC_ALL_COLUMNS = new String[] {
			TOPIC_ID, TOPIC_PROJECT_ID,TOPIC_TOPIC_ID,
			  
			TOPIC_TOPIC_NAME  };
}
