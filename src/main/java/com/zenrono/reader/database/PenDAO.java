package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.brinolix.customs.CustomPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores and reads pen strokes in the pen table. Each row is tagged with the inherited username,
 * and reads filter on it.
 */
public class PenDAO extends CommonDAO {

	/**
	 * Constructor for PenDAO
	 * 
	 * @param context
	 *            Activity object context.
	 */
	public PenDAO(Context context) {
		super(context);
	}

	/**
	 * Inserts a new entry into the Penmodel table. All the fields that may not
	 * be present will be inserted as null.
	 * 
	 * @param pen
	 *            Pen object.
	 */
	public void insert(Pen pen) {
		// The database is opened lazily on first use. Every public method repeats this check
		// before touching mDb.
		if (null == mDb) {
			open();
		}
		String penPath = null;
		if (pen != null) {
			try {
				if (pen.getPenPath() != null) {
					// The path is serialized to a string here, and cursorToPen reverses it with
					// CommonUtils.fromString, so the two must stay paired.
					penPath = CommonUtils.toString(pen.getPenPath());
				}
			} catch (IOException e) {
				LoginLibUtils.printException(e);
				LoginLibUtils.printException(e);
				// If serialization fails, nothing is inserted and the failure is only logged.
				return;
			}
			ContentValues cv = new ContentValues();
			cv.put(PenModelConstants.PEN_PAGE_NO, pen.getPageNo());
			cv.put(PenModelConstants.PEN_PATH, penPath);
			cv.put(PenModelConstants.PEN_USER_ID, username);
			cv.put(PenModelConstants.PEN_COLOR, pen.getPenColor());
			cv.put(PenModelConstants.PEN_STROKE, pen.getPenStrokeWidth());
			cv.put(PenModelConstants.PEN_BOOK_ID, pen.getBookId());

			mDb.insert(PenModelConstants.TABLE_PEN, null, cv);
		}

	}

	/**
	 * getAllPageBookPenPaths
	 * 
	 * @param bookId
	 * @param pageNumber
	 * @return a list of pen paths for the current user of an ereader on the
	 *         current page of bookID book, if they exist, else an empty list
	 *         gets its contents from pen table comparing pageNumber
	 */
	public List<Pen> getAllPageBookPenPaths(String bookId, int pageNumber) {
		if (null == mDb) {
			open();
		}
		// User and book id are bound as arguments. The page number is an int and is concatenated
		// straight into the selection.
		Cursor cursor = mDb.query(PenModelConstants.TABLE_PEN,
				PenModelConstants.PEN_ALL_COLUMNS,
				PenModelConstants.PEN_USER_ID + " = ? AND "
						+ PenModelConstants.PEN_PAGE_NO + " = " + pageNumber
						+ " AND " + PenModelConstants.PEN_BOOK_ID + " = ?",
				new String[] { String.valueOf(username),
						String.valueOf(bookId) }, null, null, null);
		// getPenPathList closes the cursor before returning.
		return getPenPathList(cursor);
	}

	/**
	 * delete
	 * 
	 * @param pen
	 * @return true if the page in pen is deleted from Penmodel table,
	 *         otherwise false.
	 */
	public boolean delete(Pen pen) {
		return delete(pen.getPageNo());
	}

	/**
	 * delete
	 * 
	 * @param pageNumber
	 *            page number whose pen entries are removed from Penmodel
	 *            table.
	 * @return true if the page in pen is deleted from Penmodel table,
	 *         otherwise false.
	 */
	public boolean delete(Integer pageNumber) {
		boolean result = false;
		if (null == mDb) {
			open();
		}
		if (pageNumber != null) {
			// The selection has the page number and the current user, so this removes that page's
			// rows for every book of that user. It returns true only when at least one row went.
			int noOfRowsDeleted = mDb.delete(PenModelConstants.TABLE_PEN,
					PenModelConstants.PEN_USER_ID + " = ? AND "
							+ PenModelConstants.PEN_PAGE_NO + "=" + pageNumber,
					new String[] { String.valueOf(username) });
			if (noOfRowsDeleted > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * getPenPathList
	 * 
	 * @param cursor
	 * @return all the pen path column values retrieved from pen table.
	 */
	private List<Pen> getPenPathList(Cursor cursor) {
		List<Pen> penPaths = new ArrayList<Pen>();
		if (cursor != null) {
			// On an empty result isAfterLast is already true, so the loop is skipped and an empty
			// list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Pen pen = cursorToPen(cursor);
				penPaths.add(pen);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		return penPaths;

	}

	/**
	 * cursorToPen
	 * 
	 * @param cursor
	 * @return penPath cursor element from pen table.
	 */
	private Pen cursorToPen(Cursor cursor) {
		Pen pen = new Pen();
		pen.setPageNo(cursor.getInt(cursor
				.getColumnIndex(PenModelConstants.PEN_PAGE_NO)));
		try {
			// If the stored path cannot be read back, setPenPath is skipped and the remaining
			// columns are still copied.
			pen.setPenPath((CustomPath) CommonUtils.fromString(cursor
					.getString(cursor
							.getColumnIndex(PenModelConstants.PEN_PATH))));
		} catch (IOException e) {
			LoginLibUtils.printException(e);
			LoginLibUtils.printException(e);
		} catch (ClassNotFoundException e) {
			LoginLibUtils.printException(e);
			LoginLibUtils.printException(e);
		}
		pen.setPenColor(cursor.getInt(cursor
				.getColumnIndex(PenModelConstants.PEN_COLOR)));
		pen.setPenStrokeWidth(cursor.getInt(cursor
				.getColumnIndex(PenModelConstants.PEN_STROKE)));
		pen.setBookId(cursor.getString(cursor
				.getColumnIndex(PenModelConstants.PEN_BOOK_ID)));
		return pen;
	}

}
