/*
 * Names for the user table and its columns, plus the SQL statement that creates the table.
 */
package com.zenrono.loginlibrary.database;

public class UserModelConstants {
	public static final String TABLE_USER = "user";

	/**
	 * _id is the autoincrement key; user_id has no unique constraint, so uniqueness rests on the
	 * lookup in UserDAO.insert.
	 */
	public static final String USER_TABLE_ID = "_id";
	public static final String USER_ID = "user_id";
	public static final String USER_PASSWORD = "password";
	public static final String USER_JSON = "user_json";

	public static String[] USER_ALL_COLUMNS = { USER_TABLE_ID, USER_ID,
		USER_PASSWORD, USER_JSON};

	/**
	 * "if not exists" lets this statement run again on a database that already has the table.
	 */
	public static final String DATABASE_CREATE_USER_TABLE = "create table  if not exists  "
			+ TABLE_USER + "(" 
			+ USER_TABLE_ID + " integer primary key autoincrement, " 
			+ USER_ID + " text , "
			+ USER_PASSWORD + " TEXT , "
			+ USER_JSON + " TEXT "
			+ " );";
			
}
