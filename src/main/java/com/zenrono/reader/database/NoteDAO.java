/*
 * Stores, reads, updates and deletes reader notes in the notes table through the SQLite handle mDb
 * inherited from CommonDAO, calling open() first whenever mDb is still null. Writes turn a Note
 * into ContentValues, and reads run a query whose cursor getNoteList walks row by row through
 * cursorToNote before closing it. The book, page, topic, html data and page-count queries also
 * filter on the inherited username, so they see only that user's notes; getNoteById and
 * getAllNotes do not. insert picks the note id itself from getAllNotes. updateFlag followed by
 * deleteLocal marks a book's notes with server_downloaded = 1 and then removes the marked rows.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.zenrono.commonlibrary.page.data.Note;

import java.util.ArrayList;
import java.util.List;

public class NoteDAO extends CommonDAO {

	public NoteDAO(Context context) {
		super(context);
	}

	/**
	 * Returns -1 for a null note without writing. Otherwise it returns the row id that
	 * SQLiteDatabase.insert reports, which is -1 if the insert fails, for example when a not null
	 * column such as topic, create date, type or book id is null. The passed Note is changed,
	 * because its id is overwritten before the row is built.
	 */
	public long insert(Note note) {
		if (mDb == null) {
			open();
		}

		if (note == null)
			return -1;
		ContentValues cv = new ContentValues();
		// The id is the last row's _id plus one from getAllNotes, or 0 for an empty table; with a
		// last _id of 7 the new note is stored as 8 instead of letting autoincrement choose.
		note.setNoteId(getAllNotes());
		cv.put(NoteModelConstants.NOTE_ID, note.getNoteId());
		cv.put(NoteModelConstants.NOTE_TOPIC, note.getNoteTopic());
		cv.put(NoteModelConstants.NOTE_CREATE_DATE, note.getNoteCreateDate());
		cv.put(NoteModelConstants.NOTE_PAGE_NO, note.getNotePageNumber());
		cv.put(NoteModelConstants.NOTE_X, note.getNoteXCoordinate());
		cv.put(NoteModelConstants.NOTE_Y, note.getNoteYCoordinate());
		cv.put(NoteModelConstants.NOTE_BOOK_ID, note.getNoteBookId());
		cv.put(NoteModelConstants.NOTE_TOPIC_ID, note.getTopicId());
		// Html data, story and audio are left out of the values when null, so those columns take
		// NULL in the new row.
		if (note.getNoteHtmlData() != null)
			cv.put(NoteModelConstants.NOTE_HTML_DATA, note.getNoteHtmlData());
		// The user column comes from the inherited username, not from the Note, and it is what the
		// user filters in the read queries match against.
		cv.put(NoteModelConstants.NOTE_USER_ID, username);
		cv.put(NoteModelConstants.NOTE_TYPE, note.getNoteType());
		if (note.getNoteStory() != null)
			cv.put(NoteModelConstants.NOTE_STORY, note.getNoteStory());
		if (note.getNoteAudio() != null)
			cv.put(NoteModelConstants.NOTE_AUDIO, note.getNoteAudio());
		cv.put(NoteModelConstants.SERVER_DOWNLOADED,
				note.getServerDownloaded());
		cv.put(NoteModelConstants.GLOBAL_UNIQUE_ID, note.getGlobalUniqueId());

		return mDb.insert(NoteModelConstants.TABLE_NOTE, null, cv);
	}

	/**
	 * Deletes by the note's id through delete(Integer), so a Note whose id is null deletes nothing
	 * and returns false.
	 */
	public boolean delete(Note note) {
		Integer pageNoteId = note.getNoteId();
		return delete(pageNoteId);
	}

	/**
	 * Rewrites only the type, story and audio of the row whose _id equals the note id. A null
	 * story or audio is not put, so the stored value is kept rather than cleared. Nothing is
	 * reported back, and an id with no row changes nothing.
	 */
	public void updateNote(Note updateNote) {
		if (mDb == null) {
			open();
		}

		ContentValues cv = new ContentValues();
		cv.put(NoteModelConstants.NOTE_TYPE, updateNote.getNoteType());
		if (updateNote.getNoteStory() != null)
			cv.put(NoteModelConstants.NOTE_STORY, updateNote.getNoteStory());
		if (updateNote.getNoteAudio() != null)
			cv.put(NoteModelConstants.NOTE_AUDIO, updateNote.getNoteAudio());
		mDb.update(NoteModelConstants.TABLE_NOTE, cv,
				NoteModelConstants.NOTE_ID + " = " + updateNote.getNoteId(),
				null);
	}

	/**
	 * Returns true only when at least one row with this _id was removed; a null id skips the
	 * delete and returns false.
	 */
	public boolean delete(Integer noteId) {
		boolean success = false;

		if (mDb == null) {
			open();
		}

		if (noteId != null
				&& mDb.delete(NoteModelConstants.TABLE_NOTE,
						NoteModelConstants.NOTE_ID + "=" + noteId, null) > 0) {
			success = true;
		}

		return success;
	}

	/**
	 * The id is compared as a quoted value, and the first note of the result is returned.
	 */
	public Note getNoteById(int noteId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query(NoteModelConstants.TABLE_NOTE,
				NoteModelConstants.NOTE_ALL_COLUMNS, NoteModelConstants.NOTE_ID
						+ " = '" + noteId + "'", null, null, null, null);

		List<Note> noteList = getNoteList(cursor);
		return noteList.get(0);
	}

	/**
	 * Returns the user's notes for one book, ordered by page number ascending.
	 */
	public List<Note> getAllBookNotes(String bookId) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query(NoteModelConstants.TABLE_NOTE,
				NoteModelConstants.NOTE_ALL_COLUMNS, NoteModelConstants.NOTE_USER_ID +
				" = ? AND  " + NoteModelConstants.NOTE_BOOK_ID + " = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null,
				NoteModelConstants.NOTE_PAGE_NO);

		return getNoteList(cursor);
	}

	/**
	 * Reads every row of the table for every user, takes the _id of the row the cursor reaches
	 * last and adds one. An empty table or a null cursor yields 0. insert uses the result as the
	 * next note id.
	 */
	public int getAllNotes() {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query(NoteModelConstants.TABLE_NOTE,
				NoteModelConstants.NOTE_ALL_COLUMNS, null, null, null, null,
				null);

		int noteId = 0;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			noteId = cursor.getInt(cursor
					.getColumnIndex(NoteModelConstants.NOTE_ID)) + 1;
		}
		if (cursor != null) {
			cursor.close();
		}
		return noteId;
	}



	/**
	 * This method returns the list of all notes on current topic and current page for particular book.
	 *
	 * @param bookId
	 * @param pageNo
	 * @param topicId
	 * @return
	 */
	public List<Note> getAllPageBookNotes(String bookId,int pageNo,int topicId) {
		// Only this variant catches SQLiteException, returning an empty list instead of letting
		// the error reach the caller. Page and topic are written into the SQL as numbers, while
		// user and book are bound arguments.
		List<Note> noteList;
		try {
			if (mDb == null) {
				open();
			}

			Cursor cursor = mDb.query(NoteModelConstants.TABLE_NOTE,
					NoteModelConstants.NOTE_ALL_COLUMNS, NoteModelConstants.NOTE_USER_ID
							+ " = ? AND "
							+ NoteModelConstants.NOTE_PAGE_NO
							+ " = "
							+ pageNo
							+" AND "+NoteModelConstants.NOTE_TOPIC_ID+" = "+topicId +" AND  "
							+NoteModelConstants.NOTE_BOOK_ID + " = ?",
					new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null,
					null);
			noteList = getNoteList(cursor);
		} catch (SQLiteException e) {
			noteList = new ArrayList<Note>();
		}
		return noteList;
	}

	/**
	 * getNoteByXpath method returns notes matching html xpath of selected text.
	 *
	 * @param bookId
	 * @param pageNo
	 * @param topicId
	 * @param xpath
	 * @return
	 */
	public List<Note> getNoteByXpath(String bookId,int pageNo, int topicId,  String xpath) {
		if (mDb == null) {
			open();
		}

        // The html data column must equal the given xpath exactly, on top of user, page, topic and
        // book, so a selection only finds a note if it produces the same string that was stored
        // with it.
        Cursor cursor = mDb.query(NoteModelConstants.TABLE_NOTE,
                NoteModelConstants.NOTE_ALL_COLUMNS, NoteModelConstants.NOTE_USER_ID + " = ? AND "
                + NoteModelConstants.NOTE_PAGE_NO + " = " + pageNo + " AND " + NoteModelConstants.NOTE_HTML_DATA + " = ?"
                + " AND " + NoteModelConstants.NOTE_TOPIC_ID + " = " + topicId + " AND " + NoteModelConstants.NOTE_BOOK_ID
                + " = ?",
                new String[] { String.valueOf(username), String.valueOf(xpath), String.valueOf(bookId) },
                null, null, null);

        return getNoteList(cursor);
	}


    /**
	 * This method returns the list of all notes on particular page for
	 * particular book.
	 * 
	 * @param bookId
	 * @param pageNo
	 * @return
	 */
	public List<Note> getAllPageBookNotes(String bookId, int pageNo) {
		if (mDb == null) {
			open();
		}

		// Topic is not filtered here, so notes from every topic on that page of the book come
		// back. SQLite errors are not caught in this variant.
		Cursor cursor = mDb.query(NoteModelConstants.TABLE_NOTE,
				NoteModelConstants.NOTE_ALL_COLUMNS, NoteModelConstants.NOTE_USER_ID
						+ " = ? AND "
						+ NoteModelConstants.NOTE_PAGE_NO
						+ " = "
						+ pageNo 
						+" AND "+NoteModelConstants.NOTE_BOOK_ID
						+" = ?",
				new String[] { String.valueOf(username), String.valueOf(bookId) }, null, null, null);

		return getNoteList(cursor);
	}

	/**
	 * This method returns the count of the number of notes on particular page.
	 * 
	 * @param pageId
	 * @return
	 */
	public int getNoteCountOnParticularPage(int pageId) {
		if (mDb == null) {
			open();
		}
		// Only page number and user are matched, so the count spans all books; page 5 of two books
		// adds both books' notes. Whole rows are fetched just to read getCount.
		Cursor cursor = mDb.rawQuery("select * from "
				+ NoteModelConstants.TABLE_NOTE + " where "
				+ NoteModelConstants.NOTE_PAGE_NO + " = " + pageId + " AND "
				+ NoteModelConstants.NOTE_USER_ID + " = ?",
				new String[] { String.valueOf(username) });
		int noteCount = cursor.getCount();
		cursor.close();
		return noteCount;
	}

	/**
	 * Gets the note list.
	 * 
	 * @param cursor
	 * @return the note list
	 */
	private List<Note> getNoteList(Cursor cursor) {
		// An empty cursor gives an empty list, because moveToFirst leaves it after the last row.
		// The cursor is closed here, so callers must not reuse it.
		List<Note> notes = new ArrayList<Note>();
		if (cursor != null) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				Note note = cursorToNote(cursor);

				notes.add(note);
				cursor.moveToNext();

			}
		}
		cursor.close();
		return notes;
	}

	/**
	 * Cursor to note.
	 * 
	 * @param cursor
	 * @return the note
	 */
	private Note cursorToNote(Cursor cursor) {
		// Columns are found by name with getColumnIndex, so the order of NOTE_ALL_COLUMNS does not
		// matter, but every column read here must be in that array. The user id column is not
		// copied into the Note.
		Note note = new Note();
		note.setNoteId(cursor.getInt(cursor
				.getColumnIndex(NoteModelConstants.NOTE_ID)));
		note.setNoteTopic(cursor
				.getString(cursor.getColumnIndex(NoteModelConstants.NOTE_TOPIC)));
		note.setNoteStory(cursor.getString(cursor
				.getColumnIndex(NoteModelConstants.NOTE_STORY)));
		note.setNoteCreateDate(cursor.getString(cursor
				.getColumnIndex(NoteModelConstants.NOTE_CREATE_DATE)));
		note.setNotePageNumber(cursor.getInt(cursor
				.getColumnIndex(NoteModelConstants.NOTE_PAGE_NO)));
		note.setTopicId(cursor.getInt(cursor
				.getColumnIndex(NoteModelConstants.NOTE_TOPIC_ID)));
		note.setNoteType(cursor.getString(cursor
				.getColumnIndex(NoteModelConstants.NOTE_TYPE)));
		note.setNoteBookId(cursor.getString(cursor
				.getColumnIndex(NoteModelConstants.NOTE_BOOK_ID)));
		note.setNoteXCoordinate(cursor.getFloat(cursor
				.getColumnIndex(NoteModelConstants.NOTE_X)));
		note.setNoteYCoordinate(cursor.getFloat(cursor
				.getColumnIndex(NoteModelConstants.NOTE_Y)));
		note.setNoteAudio(cursor.getString(cursor
				.getColumnIndex(NoteModelConstants.NOTE_AUDIO)));
		// Html data is set only when non-null, leaving the Note's own default in place for rows
		// without it.
		if (cursor.getString(cursor
				.getColumnIndex(NoteModelConstants.NOTE_HTML_DATA)) != null)
			note.setNoteHtmlData(cursor.getString(cursor
					.getColumnIndex(NoteModelConstants.NOTE_HTML_DATA)));
		note.setServerDownloaded(cursor.getInt(cursor
				.getColumnIndex(NoteModelConstants.SERVER_DOWNLOADED)));
		note.setGlobalUniqueId(cursor.getInt(cursor
				.getColumnIndex(NoteModelConstants.GLOBAL_UNIQUE_ID)));

		return note;
	}

	/**
	 * Sets server_downloaded to 1 on every note of the book. It matches on book id alone, so notes
	 * of all users for that book are marked.
	 */
	public void updateFlag(String bookID) {

		if (mDb == null)
			open();
		ContentValues contentValues = new ContentValues();
		contentValues.put(NoteModelConstants.SERVER_DOWNLOADED, 1);
		mDb.update(NoteModelConstants.TABLE_NOTE,
				contentValues, NoteModelConstants.NOTE_BOOK_ID +" = ? ",
				new String[] { bookID });

	}

	/**
	 * Removes the book's notes whose server_downloaded is 1, again for all users. Notes that
	 * updateFlag never marked, or that were inserted with another flag value, stay.
	 */
	public void deleteLocal(String bookID) {
		if (mDb == null)
			open();

		mDb.delete(NoteModelConstants.TABLE_NOTE,
				NoteModelConstants.SERVER_DOWNLOADED + " = ? and "+ NoteModelConstants.NOTE_BOOK_ID+" = ?",
				new String[] { "1", bookID });
	}
}
