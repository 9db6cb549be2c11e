/*
 * Stores, reads and deletes highlight rows in the shared database opened by CommonDAO. Each public
 * method except updateFlag opens the database itself when mDb is still null. Reads filter on the
 * static username and a book id and project HIGHLIGHT_ALL_COLUMNS. They pass the cursor to
 * getHighLightList, which turns each row into a Highlight through cursorToHighlight and closes the
 * cursor. insert writes the current username into the user column, so each row belongs to whoever
 * was logged in at that moment.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Highlight;

import java.util.ArrayList;
import java.util.List;

public class HighlightDAO extends CommonDAO
{

	public HighlightDAO(Context ctx)
	{
		super(ctx);
	}

	public long insert(Highlight h)
	{
		if (mDb == null)
		{
			open();
		}
		// The null check comes after open(), so a null highlight still opens the database before
		// -1 is returned.
		if (null == h)
		{
			return -1;
		}
		ContentValues cv = new ContentValues();
		// The id first set on h is the final cursor row's _id plus one (41 gives 42). _id is not put
		// into cv, so the stored row gets its id from autoincrement, which is then set on h.
		h.setHighlightId(getAllHighlights());
		cv.put(HighlightModelConstants.HIGHLIGHT_BOOK_ID, h.getBookId());
		cv.put(HighlightModelConstants.HIGHLIGHT_USER_ID, username);
		cv.put(HighlightModelConstants.HIGHLIGHT_COLOR, h.getColor());
		cv.put(HighlightModelConstants.HIGHLIGHT_PAGE_NO, h.getPageNumber());
		cv.put(HighlightModelConstants.HIGHLIGHT_CREATE_DATE, h.getCreateDate());
		cv.put(HighlightModelConstants.HIGHLIGHT_BEGIN_X, h.getBeginX());
		cv.put(HighlightModelConstants.HIGHLIGHT_BEGIN_Y, h.getBeginY());
		cv.put(HighlightModelConstants.HIGHLIGHT_END_X, h.getEndX());
		cv.put(HighlightModelConstants.HIGHLIGHT_END_Y, h.getEndY());
		cv.put(HighlightModelConstants.GLOBAL_UNIQUE_ID, h.getGlobalUniqueId());
		cv.put(HighlightModelConstants.SERVER_DOWNLOADED, h.getServerDownloaded());
		cv.put(HighlightModelConstants.HIGHLIGHT_TOPIC_ID, h.getTopicId());
		cv.put(HighlightModelConstants.HIGHLIGHT_HTML_DATA, h.getHtmlData());
		// SQLiteDatabase.insert returns -1 on failure; in that case h keeps the id taken from
		// getAllHighlights.
		long rowId = mDb.insert(HighlightModelConstants.TABLE_HIGHLIGHT, null, cv);
		if (rowId != -1)
		{
			h.setHighlightId((int) rowId);
		}
		return rowId;
	}

	public boolean delete(Highlight h)
	{
		// h must not be null; its id goes unchanged to the Integer overload.
		Integer highlight_id = h.getHighlightId();
		return delete(highlight_id);
	}

	public boolean delete(Integer highlight_id)
	{
		if (mDb == null)
		{
			open();
		}
		// The id is joined into the where clause as text, not bound. False covers both a null id
		// and a delete that matched no row.
		if (null == highlight_id || mDb.delete(HighlightModelConstants.TABLE_HIGHLIGHT, HighlightModelConstants.HIGHLIGHT_ID + "=" + highlight_id, null) <= 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the id following the last stored highlight, or 0 when there is none.
	 */
	public int getAllHighlights()
	{
		if (mDb == null)
		{
			open();
		}
		// No filter or order is given, so the rows of all users are read, and the last one is
		// whichever row the cursor returns last.
		Cursor mCursor = mDb.query(HighlightModelConstants.TABLE_HIGHLIGHT, HighlightModelConstants.HIGHLIGHT_ALL_COLUMNS, null, null, null, null, null);
		int max = 0;
		if (mCursor != null)
		{
			if (mCursor.getCount() > 0)
			{
				mCursor.moveToLast();
				max = mCursor.getInt(mCursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_ID)) + 1;
			}
			mCursor.close();
		}
		return max;
	}

	public List<Highlight> getAllBookHighlights(String book_id)
	{
		if (mDb == null)
		{
			open();
		}
		// Sorted by page number; user and book are bound as arguments.
		Cursor mCursor = mDb.query(HighlightModelConstants.TABLE_HIGHLIGHT, HighlightModelConstants.HIGHLIGHT_ALL_COLUMNS, HighlightModelConstants.HIGHLIGHT_USER_ID + " = ? AND "
				+ HighlightModelConstants.HIGHLIGHT_BOOK_ID + " = ?", new String[] { String.valueOf(username), String.valueOf(book_id) }, null, null, HighlightModelConstants.HIGHLIGHT_PAGE_NO);

		return getHighLightList(mCursor);
	}

	public List<Highlight> getAllPageBookHighlights(String book_id, int page_no)
	{
		if (mDb == null)
		{
			open();
		}
		// page_no is joined into the clause as a number while user and book are bound; no order is
		// given.
		Cursor mCursor = mDb.query(HighlightModelConstants.TABLE_HIGHLIGHT, HighlightModelConstants.HIGHLIGHT_ALL_COLUMNS, HighlightModelConstants.HIGHLIGHT_USER_ID + " = ? AND "
				+ HighlightModelConstants.HIGHLIGHT_PAGE_NO + " = " + page_no + " AND " + HighlightModelConstants.HIGHLIGHT_BOOK_ID + " = ?", new String[] { String.valueOf(username), String.valueOf(book_id) }, null, null, null);
		return getHighLightList(mCursor);
	}
	
	public List<Highlight> getAllPageBookHighlights(String book_id, int page_no, int topic_id){
		if (mDb == null)
		{
			open();
		}
		// Same as the two-argument overload, with an extra topic filter that is also joined as a
		// number.
		Cursor mCursor = mDb.query(HighlightModelConstants.TABLE_HIGHLIGHT, HighlightModelConstants.HIGHLIGHT_ALL_COLUMNS, HighlightModelConstants.HIGHLIGHT_USER_ID + " = ? AND "
				+ HighlightModelConstants.HIGHLIGHT_PAGE_NO + " = " + page_no + " AND " + HighlightModelConstants.HIGHLIGHT_TOPIC_ID + " = " + topic_id + " AND " + HighlightModelConstants.HIGHLIGHT_BOOK_ID + " = ?", new String[] { String.valueOf(username), String.valueOf(book_id) }, null, null, null);
		return getHighLightList(mCursor);
	}

	private List<Highlight> getHighLightList(Cursor mCursor)
	{
		List<Highlight> bookHighlights = new ArrayList<Highlight>();
		Highlight h;
		if (mCursor != null)
		{
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
			// skipped and an empty list comes back.
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast())
			{
				h = cursorToHighlight(mCursor);
				bookHighlights.add(h);
				mCursor.moveToNext();
			}
		}
		// The cursor is closed here, so callers must not use it afterwards.
		mCursor.close();
		return bookHighlights;
	}

	/**
	 * Columns are found by name, so the order of HIGHLIGHT_ALL_COLUMNS does not matter, but every
	 * column read here must be in that projection. user_id is fetched but not copied to the
	 * Highlight.
	 */
	private Highlight cursorToHighlight(Cursor cursor)
	{
		Highlight h = new Highlight();
		h.setHighlightId(cursor.getInt(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_ID)));
		h.setCreateDate(cursor.getString(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_CREATE_DATE)));
		h.setPageNumber(cursor.getInt(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_PAGE_NO)));
		h.setTopicId(cursor.getInt(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_TOPIC_ID)));
		h.setHtmlData(cursor.getString(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_HTML_DATA)));
		h.setColor(cursor.getInt(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_COLOR)));
		h.setBookId(cursor.getString(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_BOOK_ID)));
		h.setBeginX(cursor.getFloat(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_BEGIN_X)));
		h.setBeginY(cursor.getFloat(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_BEGIN_Y)));
		h.setEndX(cursor.getFloat(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_END_X)));
		h.setEndY(cursor.getFloat(cursor.getColumnIndex(HighlightModelConstants.HIGHLIGHT_END_Y)));
		h.setGlobalUniqueId(cursor.getLong(cursor.getColumnIndex(HighlightModelConstants.GLOBAL_UNIQUE_ID)));
		h.setServerDownloaded(cursor.getInt(cursor.getColumnIndex(HighlightModelConstants.SERVER_DOWNLOADED)));
		return h;
	}

	/**
	 * Marks every row of the book as downloaded for all users, since the clause has no user
	 * filter. It does not open the database, so mDb must already be set.
	 */
	public void updateFlag(String book_id)
	{
		ContentValues cv = new ContentValues();
		cv.put(HighlightModelConstants.SERVER_DOWNLOADED, 1);

		mDb.update(HighlightModelConstants.TABLE_HIGHLIGHT, cv, HighlightModelConstants.HIGHLIGHT_BOOK_ID + " = ? ", new String[] { book_id });
	}

	/**
	 * Removes only the book's rows whose downloaded flag is 1, for every user; rows with other
	 * flag values stay.
	 */
	public void deleteLocal(String book_id)
	{
		if (mDb == null)
		{
			open();
		}
		mDb.delete(HighlightModelConstants.TABLE_HIGHLIGHT, HighlightModelConstants.SERVER_DOWNLOADED + " = ? and " + HighlightModelConstants.HIGHLIGHT_BOOK_ID + " = ? ", new String[] { "1", book_id });
	}
}
