/*
 * Forwards topic inserts, lookups and lesson counts to the topic DAO fetched from the application
 * object. Open and close bracket the other calls, and a failure to open is only logged.
 */
package com.zenrono.reader.gs.manager;

import android.database.SQLException;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.loginlibrary.gs.data.GSTopic;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.gs.database.GSTopicDAO;

/**
 * Facade over the application's GSTopicDAO: the stored topics of the downloaded chapters.
 */
public class GSTopicManager {
	private GSTopicDAO gsTopicDAO;

	public GSTopicManager() {
		gsTopicDAO = ZenroNoApplication.getInstance().getgsTopicDAO();
	}

	/**
	 * Opens the DAO's database; getBookContent and getLessonCount read it without opening it.
	 */
	public void opengsTopicDAO() {
		try {
			gsTopicDAO.open();
		} catch (SQLException e) {
			// The exception is logged rather than rethrown, so a caller cannot tell whether the
			// database is available.
			LoginLibUtils.printException(e);
		}
	}

	public void closeMeritnatonTopicDAO() {
		gsTopicDAO.close();
	}

	/**
	 * isFirstInsert is passed through unchanged; what it changes is decided in the DAO.
	 */
	public long insert(GSTopic gsTopic, boolean isFirstInsert) {
		return gsTopicDAO.insert(gsTopic, isFirstInsert);
	}

	public GSBookContent getBookContent(String chapterId, UserSelection selection) {
		return gsTopicDAO.getBookContent(chapterId, selection);
	}

	/**
	 * contentType is an int code handed straight to the DAO.
	 */
	public int getLessonCount(String chapterId, int contentType) {
		return gsTopicDAO.getLessonCount(chapterId, contentType);
	}

	/**
	 * The given topic serves as the lookup key, and the DAO's result is returned as is.
	 */
	public GSTopic getgsTopic(GSTopic gsTopic) {
		return gsTopicDAO.getGSTopic(gsTopic);
	}
}
