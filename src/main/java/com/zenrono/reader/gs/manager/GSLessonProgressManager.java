/*
 * Wraps the lesson progress DAO fetched from the application object and forwards opens, closes,
 * lookups and writes to it. Open and close are exposed separately, so queries and writes are meant
 * to run between them. Single inserts and updates always pass the not-sent marker, while insertAll
 * passes the rows and project data through to the DAO unchanged.
 */
package com.zenrono.reader.gs.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.gs.data.ProjectData;
import com.zenrono.reader.gs.database.GSLessonProgressDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the application's GSLessonProgressDAO. Progress written on the device is kept
 * with sent status "0" until it is sent to the server.
 */
public class GSLessonProgressManager {
	private static final String NOT_SENT = "0";
	private GSLessonProgressDAO lessonProgressDAO;

	public GSLessonProgressManager() {
		// The DAO is not created here; it is fetched from the application object each time a
		// manager is built.
		lessonProgressDAO = ZenroNoApplication.getInstance().getgsLessonProgressDAO();
	}

	public void openGSLessonProgressDB() {
		try {
			lessonProgressDAO.open();
		} catch (SQLException e) {
			// An SQLException on open is logged and swallowed, so later calls can run against a
			// DAO that did not open.
			LoginLibUtils.printException(e);
		}
	}

	public void closeGSLessonProgressDB() {
		lessonProgressDAO.close();
	}

	/**
	 * selection is handed to the DAO as a plain int code.
	 */
	public GSLessonProgress getLessonProgress(String lessonId, String userId, int selection) {
		return lessonProgressDAO.getLessonProgress(lessonId, userId, selection);
	}

	public long insertAll(List<GSLessonProgress> lessonProgresses, List<ProjectData> projectData) {
		return lessonProgressDAO.insertAll(lessonProgresses, projectData);
	}

	public long insert(GSLessonProgress lessonProgress) {
		return lessonProgressDAO.insert(lessonProgress, NOT_SENT);
	}

	/**
	 * A progress read on the device has no server lesson counts, so the chapter progress is
	 * computed from the stored lessons.
	 */
	public void updateLessonProgress(GSLessonProgress lessonProgress, int cousin) {
		// A fresh empty list is passed on every call rather than null, and cousin is forwarded
		// unchanged.
		lessonProgressDAO.updateLessonProgress(lessonProgress, NOT_SENT, new ArrayList<ProjectData>(), cousin);
	}
}
