/*
 * Serializable contract for starting note creation, handling note clicks and loading a page's
 * notes, by page, by file index and page, or by an XPath within that page.
 */
package com.zenrono.pdflibrary.viewHandler;

import android.content.Context;

import com.zenrono.commonlibrary.page.data.Note;

import java.io.Serializable;
import java.util.List;

public interface NoteHandler extends Serializable 
{

	void initiateNoteMaking(Note note, Context context);

	List<Note> getAllPageBookNotes(String bookId, int pageNumber);

	void noteClicked(int fileIndex, Context context);

	List<com.zenrono.commonlibrary.page.data.Note> getAllPageBookNotes(
			String bookId, int fileIndex, int pageNumber);

	List<com.zenrono.commonlibrary.page.data.Note> getNoteByXPath(String bookId,
			int fileIndex, int pageNumber, String xPath);

}
