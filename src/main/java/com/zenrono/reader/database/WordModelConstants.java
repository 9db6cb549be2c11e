/*
 * Names the wn_synset thesaurus table and its columns. WordDAO reads only synset_id and word from
 * it, through a self-join that finds the words sharing a synset.
 */
package com.zenrono.reader.database;

public class WordModelConstants {

	public static final String TABLE_WORD = "wn_synset";
	
	/**
	 * The value that groups the words of one meaning. WordDAO's self-join matches rows on it and
	 * orders its results by it.
	 */
	public static final String WORD_ID = "synset_id";
	
	public static final String WORD_WORD_NUM = "w_num";
	
	/**
	 * The word text. It is both the lookup key in WordDAO's where clause and the value it returns
	 * for each synonym.
	 */
	public static final String WORD_WORD = "word";
	
	public static final String WORD_SS_TYPE = "ss_type";
	
	public static final String WORD_SENSE_NUMBER = "sense_number";
	
	public static final String WORD_TAG_COUNT = "tag_count";
	
	/**
	 * Creates the word table.
	 */
	public static final String DATABASE_CREATE_WORD_TABLE = "create table "
			+ TABLE_WORD + "(" + WORD_ID
			+ " integer primary key " + "autoincrement, " +WORD_WORD_NUM+" integer primary key autoincrement, "+ WORD_WORD
			+ " text not null, " +WORD_SS_TYPE+" text not null, "+WORD_SENSE_NUMBER+" integer primary key autoincrement, " +WORD_TAG_COUNT+" integer);";
	/**
	 * keeps the string array of column names of thesaurus 'wn_synset' table.
	 */
	public static String[] WORD_ALL_COLUMNS = { WORD_ID,WORD_WORD_NUM, WORD_WORD, WORD_SS_TYPE, WORD_SENSE_NUMBER, WORD_TAG_COUNT };
}
