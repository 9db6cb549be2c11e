package com.zenrono.reader.database;

import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.WordMeaning;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads word definitions from the wn_gloss table through DefineDAO.
 */
public class WordMeaningDAO extends DefineDAO {

	/**
	 * Constructor for WordMeaningDAO
	 * 
	 * @param context
	 *            Activity object context.
	 */
	public WordMeaningDAO(Context context) {
		super(context);
	}

	/**
	 * @param id
	 *            database id for showing word meaning table
	 * @return the WordMeaning model with this id, or null if none exists
	 */
	public WordMeaning getWordMeaningById(int id) {
		if (null == mDb) {
			open();
		}
		// The int id is written into the selection as a quoted literal.
		Cursor cursor = mDb.query(WordMeaningModelConstants.TABLE_MEANING,
				WordMeaningModelConstants.GLOSS_ALL_COLUMNS,
				WordMeaningModelConstants.MEANING_ID + " = '" + id + "'", null,
				null, null, null);
		List<WordMeaning> wordMeaningList = getWordMeaningList(cursor);
		// getWordMeaningList gives null, not an empty list, when nothing matches, so an unknown id
		// yields null. With several matches only the first is returned.
		return wordMeaningList != null ? wordMeaningList.get(0) : null;
	}

	/**
	 * getting cursor and creates each objects list and returns
	 * 
	 * @param cursor
	 * @return list of word meaning, or null if it is empty
	 */
	private List<WordMeaning> getWordMeaningList(Cursor cursor) {
		List<WordMeaning> wordMeaningList = new ArrayList<WordMeaning>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WordMeaning wordMeaning = cursorToWordMeaning(cursor);
				wordMeaningList.add(wordMeaning);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		// An empty result becomes null, so callers must test for null rather than isEmpty.
		if (wordMeaningList.isEmpty()) {
			wordMeaningList = null;
		}
		return wordMeaningList;
	}
	
	/**
	 * convert cursor to object of word meaning and returns
	 * 
	 * @param cursor
	 * @return word meaning object
	 */
	private WordMeaning cursorToWordMeaning(Cursor cursor) {
		WordMeaning wordMeaning = new WordMeaning();
		wordMeaning.setId(cursor.getInt(cursor
				.getColumnIndex(WordMeaningModelConstants.MEANING_ID)));
		wordMeaning
				.setWordMeaningText(cursor.getString(cursor
						.getColumnIndex(WordMeaningModelConstants.MEANING_TEXT)));
		return wordMeaning;
	}

}
