package com.zenrono.reader.manager;

import android.database.SQLException;

import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.database.NoteDAO;

import java.util.List;

/**
 * Facade over the application-wide NoteDAO. Every method forwards its arguments as given.
 */
public class NoteManager {
	private NoteDAO noteDAO;
	
	public NoteManager(){
		noteDAO = ZenroNoApplication.getInstance().getNoteDAO();
	}
	
	/**
	 * <p> Open Note database connection </p>
	 * @return boolean
	 */
	public boolean openNoteDB() {
		// Returns true only for a non-null result from open(). An SQLException is logged and
		// reported as false.
		try {
			if (getNoteDAO().open() != null) {
				return true;
			}
		} catch (SQLException e) {
			LoginLibUtils.printException(e);
		}
		return false;
	}
	
	/**
	 * <p> Close Note database connection </p>
	 * 
	 * @return void
	 */
	public void closeNoteDB() {
		noteDAO.close();
	}
	
	/**
	 * <p> Insert Note object into Note table </p>
	 * @param n
	 * @return long
	 */
	public long insert(Note n) {
		return noteDAO.insert(n);
	}
	
	/**
	 * <p> Update Note object </p>
	 * @param n
	 */
	public void updateNote(Note n) {
		noteDAO.updateNote(n);
	}

	/**
	 * <p> Delete Note object </p>
	 * @param n
	 * @return boolean
	 */
	public boolean delete(Note n) {
		return noteDAO.delete(n);
	}
	
	/**
	 * <p> Delete Note using note_id of Note object </p>
	 * @param note_id
	 * @return boolean
	 */
	public boolean delete(Integer note_id) {
		// An int argument boxes to Integer and resolves here rather than to delete(Note). A
		// literal null is ambiguous and will not compile.
		return noteDAO.delete(note_id);
	}
	
	/**
	 * <p> Get all Note objects of particular book </p>
	 * @param book_id
	 * @return List
	 */
	public List<Note> getAllBookNotes(String book_id) {
		return noteDAO.getAllBookNotes(book_id);		
	}
	
	/**
	 * <p> Get all Note objects on particular page </p>
	 * @param book_id
	 * @param pageno
	 * @return List
	 */
	public List<Note> getAllPageBookNotes(String book_id, int pageno) {
		return noteDAO.getAllPageBookNotes(book_id,pageno);
	}
	
	
	/**
	 * Adds topic_id to the book and page filter of the two-argument overload.
	 */
	public List<Note> getAllPageBookNotes(String book_id, int pageno,int topic_id) {
		return noteDAO.getAllPageBookNotes(book_id,pageno,topic_id);
	}
	
	/**
	 * Narrows to book, page and topic_number, and also to the given xpath.
	 */
	public List<Note> getNoteByXpath(String book_id, int pageno,int topic_number,String xpath) {
		return noteDAO.getNoteByXpath(book_id,pageno,topic_number,xpath);
	}
	
	public int getNoteCountOnParticularPage(int page_number) {
		return noteDAO.getNoteCountOnParticularPage(page_number);
	}
	
	public NoteDAO getNoteDAO() {
		return noteDAO;
	}
	public void setNoteDAO(NoteDAO noteDAO) {
		this.noteDAO = noteDAO;
	}

	/**
	 * Looks up by primitive int id, unlike delete, which takes a boxed Integer.
	 */
	public Note getNoteById(int note_Id) {
		return noteDAO.getNoteById(note_Id);
	}

	public void updateFlag(String book_id) {
		noteDAO.updateFlag(book_id);
	}

	public void deleteLocal(String book_id) {
		noteDAO.deleteLocal(book_id);
	}
	
}
