package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.PenDAO;

import java.util.List;

/**
 * Facade over the application-wide PenDAO for storing and loading pen paths.
 */
public class PenManager {

	private PenDAO penDAO;

	public PenManager() {
		penDAO = ZenroNoApplication.getInstance().getPenDAO();
	}

	/**
	 * <p> Open Pen database connection </p> 
	 * @return boolean
	 */
	public boolean openPenDB() {
		// A null from open() and a logged SQLException both yield false.
		try {
			if (getPenDAO().open() != null) {
				return true;
			}
		} catch (SQLException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}

	/**
	 * <p> Close Pen database connection </p>
	 */
	public void closePenDB() {
		getPenDAO().close();
	}

	/**
	 * <p> Insert pen object into Pen table </p>
	 * @param p
	 */
	public void insert(Pen p) {
		// Returns no row id, unlike the insert methods of the other managers.
		getPenDAO().insert(p);
	}

	/**
	 * <p> Get all pen paths of particular book and page </p>
	 * @param book_id
	 * @param pageno
	 * @return list
	 */
	public List<Pen> getAllPageBookPenPaths(String book_id, int pageno) {
		return getPenDAO().getAllPageBookPenPaths(book_id, pageno);
	}

	/**
	 * <p> Delete pen  </p>
	 * @param pen
	 */
	public boolean delete(Pen pen) {
		return penDAO.delete(pen);
	}
	
	/**
	 * <p> Get PenDAO instance </p>
	 * @return PenDAO
	 */
	public PenDAO getPenDAO() {
		return penDAO;
	}

	public void setPenDAO(PenDAO penDAO) {
		this.penDAO = penDAO;
	}
}
