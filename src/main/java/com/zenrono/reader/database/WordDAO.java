package com.zenrono.reader.database;

import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up thesaurus synonyms in the wn_synset table through the database opened by DefineDAO.
 */
public class WordDAO extends DefineDAO {

	/**
	 * Constructor for WordDAO
	 * 
	 * @param context
	 *            Activity object context.
	 */
	public WordDAO(Context context) {
		super(context);
	}

	/**
	 * getSynonymsByWord
	 * 
	 * @param word
	 * @return list of syonyms from the word table.
	 */
	public List<Word> getSynonymsByWord(String word) {
		if (null == mDb) {
			open();
		}
		// This self join on synset_id returns every word sharing a synset with the given word,
		// including the word itself. Rows are ordered so each synset's words come together.
		String query = "SELECT b.synset_id, b.word FROM wn_synset a inner join wn_synset b on a.synset_id =b.synset_id where a.word =? ORDER BY b.synset_id";

		Cursor cursor = mDb.rawQuery(query, new String[] { word });

		return getSynonyms(cursor);
	}

	/**
	 * getSynonyms
	 * 
	 * @param cursor
	 * @return synonymsList from the word table.
	 */
	private List<Word> getSynonyms(Cursor cursor) {
		List<Word> synonymsList = new ArrayList<Word>();
		if (cursor != null) {
			// moveToNext from the initial position visits every row. An empty result gives an
			// empty list.
			while (cursor.moveToNext()) {
				Word word = cursorToSynonyms(cursor);
				synonymsList.add(word);
			}
			// Make sure to close the cursor
			cursor.close();
		}
		return synonymsList;
	}

	/**
	 * cursorToSynonyms
	 * 
	 * @param cursor
	 * @return word.
	 */
	private Word cursorToSynonyms(Cursor cursor) {
		Word word = new Word();
		// b.synset_id and b.word come back under the plain column names synset_id and word, which
		// is what these lookups need.
		word.setSynsetId(cursor.getInt(cursor
				.getColumnIndex(WordModelConstants.WORD_ID)));
		word.setWord(cursor.getString(cursor
				.getColumnIndex(WordModelConstants.WORD_WORD)));
		return word;
	}

}
