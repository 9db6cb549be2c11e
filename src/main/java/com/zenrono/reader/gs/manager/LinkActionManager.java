/*
 * Forwards deep-link cache reads and writes to the link action DAO fetched from the application
 * object. Reads and inserts run between open and close.
 */
package com.zenrono.reader.gs.manager;

import android.database.SQLException;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.gs.database.LinkActionDAO;
import com.zenrono.reader.pdfhandler.AppLinkData;

/**
 * Facade over the application's LinkActionDAO: the cached answers of deep links.
 */
public class LinkActionManager {
	private LinkActionDAO linkActionDAO;

	public LinkActionManager() {
		linkActionDAO = ZenroNoApplication.getInstance().getLinkActionDAO();
	}

	public void openLinkActionDAO() {
		try {
			linkActionDAO.open();
		} catch (SQLException e) {
			// The SQLException is only logged, so getAppLinkData and insert can run on a DAO that
			// failed to open.
			LoginLibUtils.printException(e);
		}
	}

	public void closeLinkActionDAO() {
		linkActionDAO.close();
	}

	/**
	 * Fills the given object with the cached answer of its link; null when the link is not cached.
	 */
	public AppLinkData getAppLinkData(AppLinkData appLinkData) {
		return linkActionDAO.getAppLinkData(appLinkData);
	}

	public long insert(AppLinkData appLinkData) {
		return linkActionDAO.insert(appLinkData);
	}
}
