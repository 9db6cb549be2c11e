package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.HighlightDAO;

import java.util.List;

/**
 * Facade over the application-wide HighlightDAO. Calls are forwarded without changes.
 */
public class HighlightManager {
	private HighlightDAO highlightDAO;
	
	public HighlightManager() {
		highlightDAO =  ZenroNoApplication.getInstance().getHighlightDAO();
	}
	
	/**
	 * <p> Open connection to Highlight database </p>
	 * @return Boolean
	 */
	public boolean openHighlightDB() {
		// Returns false if open() yields null or throws SQLException. The exception is logged, not
		// rethrown.
		try {
			if (getHighlightDAO().open() != null) {
				return true;
			}
		} catch (SQLException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}
	
	/**
	 * <p> Close connection to Highlight database </p>
	 */
	public void closeHighlightDB() {
		getHighlightDAO().close();
	}
	
	/**
	 * <p> Insert Highlight object into Highlight table </p>
	 * @param h
	 * @return long
	 */
	public long insert(Highlight h) {
		return getHighlightDAO().insert(h);
	}
	
	/**
	 * <p> Delete highlight object </p>
	 * @param h
	 * @return boolean
	 */
	public boolean delete(Highlight h) {
		return getHighlightDAO().delete(h);
	}
	
	/**
	 * <p> Delete Highlight using highlight_id of Highlight object </p>
	 * @param highlight_id
	 * @return boolean
	 */
	public boolean delete(Integer highlight_id) {
		// An int argument boxes to Integer and selects this overload. A literal null matches both
		// delete methods and will not compile.
		return getHighlightDAO().delete(highlight_id);
	}
	
	/**
	 * <p> Get all Highlight objects of particular book </p>
	 * @param book_id
	 * @return List
	 */
	public List<Highlight> getAllBookHighlights(String book_id) {
		return getHighlightDAO().getAllBookHighlights(book_id);		
	}
	
	/**
	 * <p> Get all Highlight objects on particular page, topic and book </p>
	 * @param book_id
	 * @param page
	 * @param topic_id
	 * @return List
	 */
	public List<Highlight> getAllPageBookHighlights(String book_id, int page, int topic_id) {
		// Also filters by topic_id, while the two-argument overload below is keyed only by book
		// and page.
		return getHighlightDAO().getAllPageBookHighlights(book_id, page, topic_id);		
	}

	/**
	 * <p> Get all highlights on particular page and book </p>
	 * @param book_id
	 * @param page
	 * @return List
	 */
	public List<Highlight> getAllPageBookHighlights(String book_id, int page) {
		return getHighlightDAO().getAllPageBookHighlights(book_id, page);
	}
	
	/**
	 * <p> Get HighlightDAO instance </p>
	 * @return HighlightDAO
	 */
	public HighlightDAO getHighlightDAO() {
		return highlightDAO;
	}
	
	public void setHighlightDAO(HighlightDAO highlightDAO) {
		this.highlightDAO = highlightDAO;
	}

	/**
	 * Acts on a whole book by book_id rather than on a single highlight.
	 */
	public void updateFlag(String book_id) {
		highlightDAO.updateFlag(book_id);
	}

	/**
	 * Takes only a book_id, so it is not limited to one highlight.
	 */
	public void deleteLocal(String book_id) {
		highlightDAO.deleteLocal(book_id);
	}
}
