/*
 * Wraps a FlashTopicDAO so callers can open the shared database and insert, list and delete
 * topics. openQuestionDB must succeed first, because the DAO methods return early while its handle
 * is unset.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;

import com.zenrono.flashlib.data.FlashTopic;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.List;

/**
 * Flash topic manager to open flash topics db and insert topics
 * 
 * 
 */
public class FlashTopicManager {
	private FlashTopicDAO flashTopicDAO;

	public FlashTopicManager(Context ctx) {
		setFlashTopicDAO(new FlashTopicDAO(ctx));
	}

	/**
	 * Returns false when open() returns null after its retries or when it throws SQLException.
	 */
	public boolean openQuestionDB() {

		boolean status = false;
		try {
			FlashLibDAO tmp = getFlashTopicDAO().open();
			if (tmp != null) {
				status = true;
			}
		} catch (SQLException e) {
			LoginLibUtils.printException(e);
			LoginLibUtils.printException(e);
		}
		return status;

	}

	public void closeQuestionDB() {

	}

	/**
	 * Insert the topic.
	 * 
	 */
	public long insert(FlashTopic question) {

		return getFlashTopicDAO().insert(question);

	}
	/**
	 * Gets all topics for a particular project
	 * @param projectId
	 * @return
	 */
	public List<FlashTopic> getAllTopics(int projectId) {
		return getFlashTopicDAO().getAllTopics(projectId);
	}

	public FlashTopicDAO getFlashTopicDAO() {
		return flashTopicDAO;
	}

	public void setFlashTopicDAO(FlashTopicDAO flashTopicDAO) {
		this.flashTopicDAO = flashTopicDAO;
	}

	/**
	 * Reads the field directly, so a DAO set through setFlashTopicDAO is used here just as the
	 * getter-based methods use it.
	 */
	public void delete(int currentProjectId) {
		flashTopicDAO.delete(currentProjectId);
	}


}
