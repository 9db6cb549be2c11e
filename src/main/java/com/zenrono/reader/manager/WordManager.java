/*
 * Looks up synonyms of a word through a word DAO taken from the application singleton in the
 * constructor, with open and close passed through for the caller to manage.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Word;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.WordDAO;

import java.util.List;

public class WordManager {
	private WordDAO wordDAO;

	public WordManager() {
		setWordDAO(ZenroNoApplication.getInstance().getWordDAO());
	}

	/**
	 * True only when open() yields a non-null value; an SQLException is logged and gives false.
	 */
	public boolean openWordDB() {
		try {
			if (getWordDAO().open() != null) {
				return true;
			}
		} catch (SQLException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}

	public void closeWordDB() {
		getWordDAO().close();
	}

	public List<Word> getSynonymsByWord(String word) {
		return getWordDAO().getSynonymsByWord(word);
	}

	public WordDAO getWordDAO() {
		return wordDAO;
	}

	public void setWordDAO(WordDAO wordDAO) {
		this.wordDAO = wordDAO;
	}
}
