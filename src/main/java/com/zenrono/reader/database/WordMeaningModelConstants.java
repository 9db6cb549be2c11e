package com.zenrono.reader.database;

/**
 * Names for the wn_gloss definitions table. WordMeaningDAO looks rows up by _id.
 */
public class WordMeaningModelConstants {
	/**
	 * wn_gloss table
	 */
	public static final String TABLE_MEANING = "wn_gloss";

	public static final String MEANING_ID = "_id";

	/**
	 * The definition text read into WordMeaning.
	 */
	public static final String MEANING_TEXT = "gloss";
	
	
	/**
	 * Creates the definition table.
	 */
	public static final String DATABASE_CREATE_MEANING_TABLE = "create table "
			+ TABLE_MEANING + "(" + MEANING_ID
			+ " integer primary key " + "autoincrement, " + MEANING_TEXT
			+ " text not null);";
	/**
	 * keeps the string array of column names of 'wn_gloss' table.
	 */
	public static String[] GLOSS_ALL_COLUMNS = { MEANING_ID,
			MEANING_TEXT };

}
