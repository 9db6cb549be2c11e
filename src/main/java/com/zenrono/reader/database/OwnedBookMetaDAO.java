/*
 * Saves and loads store metadata for owned books, such as cover image, download link, price and
 * media counts, keyed by the text book id in the owned book meta table. Each public method opens
 * the inherited mDb when it is null. insert always adds a row, while updateOwnedBookMeta and
 * delete act on every row with the given book id. Reads go through cursorToOwnedBook, which maps
 * one row to a StoreBook by column name, either for the first row of a book or for every row of
 * the table.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.loginlibrary.data.StoreBook;

import java.util.ArrayList;

public class OwnedBookMetaDAO extends CommonDAO {

	public OwnedBookMetaDAO(Context context) {
		super(context);
	}

	/**
	 * Returns silently for a null StoreBook. No check for an existing row is made, so inserting
	 * the same book twice leaves two rows, and later reads by book id return only the first. The
	 * flash card columns are not written and stay NULL. Nothing reports whether the insert worked.
	 */
	public void insert(StoreBook mStoreBook) {
		if (mDb == null) {
			open();
		}

		if (mStoreBook == null)
			return;
		ContentValues cv;
		cv = new ContentValues();
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_BOOK_ID,
				mStoreBook.getBookID());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_COVER_IMAGE,
				mStoreBook.getCoverImage());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_COVER_IMAGE_FILE_NAME,
				mStoreBook.getCoverImageFileName());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_DOWNLOAD_LINK,
				mStoreBook.getDownloadLink());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_IMAGES,
				mStoreBook.getNoofimages());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_VIDEOS,
				mStoreBook.getNoofvideos());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_INTERACTIVE_OBJS,
				mStoreBook.getNoofinteractiveobjs());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PRICE,
				mStoreBook.getPrice());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PRICE_CURRENCY,
				mStoreBook.getPriceCurrency());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PROJECT_DESC,
				mStoreBook.getProjectDesc());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PROJECT_PDF,
				mStoreBook.getProjectPDF());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PUBLISHED_ON,
				mStoreBook.getPublishedOn());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PUBLISHER,
				mStoreBook.getPublisher());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_RATING,
				mStoreBook.getRating());

		mDb.insert(OwnedBookMetaModelConstants.TABLE_OWNED_BOOK_META, null,
				cv);
	}

	/**
	 * Overwrites every stored field except the book id on all rows whose book id matches the
	 * StoreBook's; if none match, nothing changes and nothing is reported. Null fields are put as
	 * well, so they clear the stored value.
	 */
	public void updateOwnedBookMeta(StoreBook mOwnedBook) {
		if (mDb == null) {
			open();
		}

		ContentValues cv;
		cv = new ContentValues();
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_COVER_IMAGE,
				mOwnedBook.getCoverImage());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_COVER_IMAGE_FILE_NAME,
				mOwnedBook.getCoverImageFileName());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_DOWNLOAD_LINK,
				mOwnedBook.getDownloadLink());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_IMAGES,
				mOwnedBook.getNoofimages());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_VIDEOS,
				mOwnedBook.getNoofvideos());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_INTERACTIVE_OBJS,
				mOwnedBook.getNoofinteractiveobjs());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PRICE,
				mOwnedBook.getPrice());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PRICE_CURRENCY,
				mOwnedBook.getPriceCurrency());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PROJECT_DESC,
				mOwnedBook.getProjectDesc());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PROJECT_PDF,
				mOwnedBook.getProjectPDF());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PUBLISHED_ON,
				mOwnedBook.getPublishedOn());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_PUBLISHER,
				mOwnedBook.getPublisher());
		cv.put(OwnedBookMetaModelConstants.OWNED_BOOK_META_RATING,
				mOwnedBook.getRating());

		mDb.update(OwnedBookMetaModelConstants.TABLE_OWNED_BOOK_META, cv,
				OwnedBookMetaModelConstants.OWNED_BOOK_META_BOOK_ID + " = ?",
				new String[] { String.valueOf(mOwnedBook.getBookID()) });
	}

	/**
	 * Returns the StoreBook built from the first row with this book id.
	 */
	public StoreBook getParticularOwnedBookMeta(String bookID) {
		if (mDb == null) {
			open();
		}
		Cursor cursor = mDb.query(OwnedBookMetaModelConstants.TABLE_OWNED_BOOK_META,
				OwnedBookMetaModelConstants.ALL_COLUMNS,
				OwnedBookMetaModelConstants.OWNED_BOOK_META_BOOK_ID + " = ?",
				new String[] { String.valueOf(bookID) }, null, null, null);

		return getOwnedBookMeta(cursor);
	}

	/**
	 * Maps every row to its own StoreBook. The cursor starts before the first row, so moveToNext
	 * visits all of them.
	 */
	public ArrayList<StoreBook> getOwnedBooks() {
		if (mDb == null) {
			open();
		}
		ArrayList<StoreBook> books = new ArrayList<StoreBook>();
		Cursor cursor = mDb.query(OwnedBookMetaModelConstants.TABLE_OWNED_BOOK_META,
				OwnedBookMetaModelConstants.ALL_COLUMNS, null, null, null, null, null);
		while (cursor.moveToNext()) {
			books.add(cursorToOwnedBook(cursor));
		}
		cursor.close();
		return books;
	}

	/**
	 * Delegates to delete(String) with the StoreBook's book id.
	 */
	public boolean delete(StoreBook mOwnedBook) {
		return delete(mOwnedBook.getBookID());
	}

	/**
	 * Returns true only if at least one row with this book id was removed. A null id is never
	 * passed to the database and gives false, and a non-null id is bound as an argument rather
	 * than written into the SQL.
	 */
	public boolean delete(String bookID) {
		boolean success = false;

		if (mDb == null) {
			open();
		}

		if (bookID != null
				&& mDb.delete(
						OwnedBookMetaModelConstants.TABLE_OWNED_BOOK_META,
						OwnedBookMetaModelConstants.OWNED_BOOK_META_BOOK_ID + "=?",
						new String[] { bookID }) > 0) {
			success = true;
		}

		return success;
	}

	/**
	 * Reads the first row of the cursor and closes it afterwards; only one StoreBook is built
	 * however many rows match.
	 */
	private StoreBook getOwnedBookMeta(Cursor cursor) {
		StoreBook mOwnedBook = null;

		if (cursor != null) {

			cursor.moveToFirst();

			mOwnedBook = cursorToOwnedBook(cursor);
		}
		cursor.close();
		return mOwnedBook;
	}

	/**
	 * The three count columns are stored as integers but read as text and turned back into int
	 * with Integer.parseInt, so a stored 3 comes back as "3" and then as 3. The _id and flash card
	 * columns in ALL_COLUMNS are fetched but not copied.
	 */
	private StoreBook cursorToOwnedBook(Cursor cursor) {
		StoreBook mOwnedBook = new StoreBook();

		mOwnedBook.setBookID(cursor
				.getString(cursor
						.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_BOOK_ID)));
		mOwnedBook.setCoverImage(cursor
				.getString(cursor
						.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_COVER_IMAGE)));
		mOwnedBook
				.setCoverImageFileName(cursor
						.getString(cursor
								.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_COVER_IMAGE_FILE_NAME)));
		mOwnedBook
				.setDownloadLink(cursor
						.getString(cursor
								.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_DOWNLOAD_LINK)));
		mOwnedBook
				.setNoofimages(Integer
						.parseInt(cursor
								.getString(cursor
										.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_IMAGES))));
		mOwnedBook
				.setNoofinteractiveobjs(Integer
						.parseInt(cursor
								.getString(cursor
										.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_INTERACTIVE_OBJS))));
		mOwnedBook
				.setNoofvideos(Integer
						.parseInt(cursor
								.getString(cursor
										.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_NO_OF_VIDEOS))));
		mOwnedBook
				.setPrice(cursor
						.getString(cursor
								.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_PRICE)));
		mOwnedBook.setPriceCurrency(cursor
				.getString(cursor
						.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_PRICE_CURRENCY)));
		mOwnedBook
				.setProjectDesc(cursor
						.getString(cursor
								.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_PROJECT_DESC)));
		mOwnedBook
				.setProjectPDF(cursor
						.getString(cursor
								.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_PROJECT_PDF)));
		mOwnedBook
				.setPublishedOn(cursor
						.getString(cursor
								.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_PUBLISHED_ON)));
		mOwnedBook
				.setPublisher(cursor
						.getString(cursor
								.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_PUBLISHER)));
		mOwnedBook
				.setRating(cursor
						.getString(cursor
								.getColumnIndex(OwnedBookMetaModelConstants.OWNED_BOOK_META_RATING)));

		return mOwnedBook;
	}
}
