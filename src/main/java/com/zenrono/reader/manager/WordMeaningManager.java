/*
 * Fetches a word meaning by its numeric id through a DAO taken from the application singleton in
 * the constructor, with open and close forwarded for the caller to manage.
 */
package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.WordMeaning;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.WordMeaningDAO;

public class WordMeaningManager {
	private WordMeaningDAO wordMeaningDAO;
	
	public WordMeaningManager(){
		setWordMeaningDAO(ZenroNoApplication.getInstance().getWordMeaningDAO());
	}
	
	/**
	 * Returns false both when open() yields null and when it throws an SQLException, which is
	 * logged, so callers cannot tell the two cases apart.
	 */
	public boolean openWordMeaningDB(){
		try {
			if (getWordMeaningDAO().open() != null) {
				return true;
			}
		} catch (SQLException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}
	
	public void closeWordMeaningDB(){
		getWordMeaningDAO().close();
	}

	public WordMeaning getWordMeaningById(int gloss_id) {
		return getWordMeaningDAO().getWordMeaningById(gloss_id);
	}
	
	public WordMeaningDAO getWordMeaningDAO() {
		return wordMeaningDAO;
	}

	public void setWordMeaningDAO(WordMeaningDAO wordMeaningDAO) {
		this.wordMeaningDAO = wordMeaningDAO;
	}
}
