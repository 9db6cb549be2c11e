/*
 * Holds the push-notification table name, its column names, the projection every DAO query
 * selects, and the CREATE TABLE statement that the database helper runs. The DAO builds its
 * ContentValues, selections and cursor reads from these names, so a renamed column must change
 * here for every use to follow.
 */
package com.zenrono.android.pushnotification.db;

public class PushNotificationModelConstants {
	public static final String TABLE_PUSH_NOTIFICATION = "PUSH_NOTIFICATION_table";
	public static final String PUSH_NOTIFICATION_ID = "_id";
	public static final String PUSH_NOTIFICATION_ACTION_TYPE = "actionType";
	public static final String PUSH_NOTIFICATION_JSON = "json";
	public static final String PUSH_NOTIFICATION_FOR_USER = "forUser";
	public static final String PUSH_NOTIFICATION_ACTION_CLASS = "actionClass";
	public static final String PUSH_NOTIFICATION_NOTOFICATION_ID = "notificationId";
	public static final String PUSH_NOTIFICATION_MESSAGE = "message";
	public static final String PUSH_NOTIFICATION_TITLE = "title";
	public static final String PUSH_NOTIFICATION_IMAGE_PATH = "imagePath";
	public static final String PUSH_NOTIFICATION_FIRST_LETTER = "firstLetter";
	public static final String PUSH_NOTIFICATION_EXPIRY = "expiry";
	public static final String PUSH_NOTIFICATION_DATE = "date";
	public static final String PUSH_NOTIFICATION_LONG_MESSAGE = "longMessage";
	public static final String PUSH_NOTIFICATION_GROUPID = "groupId";

	/**
	 * Projection passed to every query in PushNotificationDAO. cursorToPushNotificationInfo finds
	 * columns by name inside this list, so each column it reads must appear here.
	 */
	public static String[] PUSH_NOTIFICATION_ALL_COLUMNS = {
			PUSH_NOTIFICATION_ID,
			PUSH_NOTIFICATION_ACTION_TYPE, PUSH_NOTIFICATION_ACTION_CLASS,PUSH_NOTIFICATION_FOR_USER,
			PUSH_NOTIFICATION_MESSAGE,PUSH_NOTIFICATION_TITLE,PUSH_NOTIFICATION_IMAGE_PATH,
			PUSH_NOTIFICATION_FIRST_LETTER,PUSH_NOTIFICATION_GROUPID,
			PUSH_NOTIFICATION_JSON,PUSH_NOTIFICATION_LONG_MESSAGE,PUSH_NOTIFICATION_DATE,PUSH_NOTIFICATION_EXPIRY,PUSH_NOTIFICATION_NOTOFICATION_ID};

	/**
	 * Because of "if not exists", the statement does nothing when the table is already present.
	 * Running it again from the helper's onUpgrade therefore leaves an existing table's columns as
	 * they were. The autoincrement _id gives rows increasing ids, which is what the DAO's
	 * descending _id order relies on to return the newest rows first.
	 */
	public static final String DATABASE_CREATE_PUSH_NOTIFICATION_TABLE = "create table  if not exists "
			+ TABLE_PUSH_NOTIFICATION
			+ "("
			+ PUSH_NOTIFICATION_ID
			+ " integer primary key autoincrement, "
			+ PUSH_NOTIFICATION_NOTOFICATION_ID
			+ " integer , "
			+ PUSH_NOTIFICATION_ACTION_TYPE
			+ " text , "
			+ PUSH_NOTIFICATION_ACTION_CLASS
			+ " text, "
			+ PUSH_NOTIFICATION_FOR_USER
			+ " text, "
			+ PUSH_NOTIFICATION_MESSAGE
			+ " text ,"
			+ PUSH_NOTIFICATION_TITLE 
			+ " text, "
			+ PUSH_NOTIFICATION_IMAGE_PATH
			+ " text , " + PUSH_NOTIFICATION_FIRST_LETTER + " text , "
			+ PUSH_NOTIFICATION_JSON + " text , "
			+ PUSH_NOTIFICATION_EXPIRY + " text , "
			+ PUSH_NOTIFICATION_DATE + " text , "
			+ PUSH_NOTIFICATION_LONG_MESSAGE + " text , "
			+ PUSH_NOTIFICATION_GROUPID+ " text"+ " );";
}
