/*
 * Keeps the owned books table in step with OwnedBook objects through the inherited mDb, opening it
 * first whenever mDb is null. insert acts as an upsert keyed on the text book id, and
 * checkBookExists decides whether the row is updated in place or a new one is added. Reads map
 * cursor rows to OwnedBook by column name: getBook returns the first match or null, and
 * getOwnedBooks returns every row. delete works on the numeric _id instead of the book id.
 */
package com.zenrono.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.book.OwnedBook;

import java.util.ArrayList;

public class OwnedBookDAO extends CommonDAO {

    public OwnedBookDAO(Context context) {
        super(context);
    }

    /**
     * Removes the row whose _id equals the book's id and returns true only if one was removed; a
     * null id returns false without touching the database.
     */
    public boolean delete(OwnedBook book) {
        boolean success = false;

        Integer bookId = book.getId();
        if (bookId != null) {

            if (mDb == null) {
                open();
            }

            if (mDb.delete(OwnedBookModelConstants.TABLE_OWNED_BOOK,
                    OwnedBookModelConstants.OWNED_BOOK_ID + "=" + bookId, null)
                    > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Returns -1 for a null book. When a row with this book id exists, every row with that book id
     * gets the new name, uri and version, and the result is the number of rows updated. Otherwise
     * the result is the new row id from SQLiteDatabase.insert, or -1 on failure. All four columns
     * are not null in the schema, so a null name, book id, uri or version cannot be stored.
     */
    public long insert(OwnedBook book) {
        if (book == null) {
            return -1;
        }
        if (mDb == null) {
            open();
        }

        ContentValues cv;

        long insertId;
        boolean bookExists = checkBookExists(book.getBookId());

        if (bookExists) {
            cv = new ContentValues();
            cv.put(OwnedBookModelConstants.OWNED_BOOK_BOOK_ID, book.getBookId());
            cv.put(OwnedBookModelConstants.OWNED_BOOK_NAME, book.getBookName());
            cv.put(OwnedBookModelConstants.OWNED_BOOK_URI, book.getUri());
            cv.put(OwnedBookModelConstants.OWNED_BOOK_VERSION, book.getVersion());

            insertId = mDb.update(OwnedBookModelConstants.TABLE_OWNED_BOOK,
                    cv,
                    OwnedBookModelConstants.OWNED_BOOK_BOOK_ID
                            + "=?",
                    new String[]{book.getBookId()});
        } else {
            cv = new ContentValues();
            cv.put(OwnedBookModelConstants.OWNED_BOOK_BOOK_ID, book.getBookId());
            cv.put(OwnedBookModelConstants.OWNED_BOOK_NAME, book.getBookName());
            cv.put(OwnedBookModelConstants.OWNED_BOOK_URI, book.getUri());
            cv.put(OwnedBookModelConstants.OWNED_BOOK_VERSION, book.getVersion());

            insertId = mDb.insert(OwnedBookModelConstants.TABLE_OWNED_BOOK,
                    null, cv);
        }

        return insertId;
    }

    /**
     * True when at least one row has this book id. String.valueOf turns a null id into the text
     * "null", which is then what gets matched.
     */
    public boolean checkBookExists(String bookID) {
        if (mDb == null) {
            open();
        }
        boolean bookExists = false;
        Cursor cursor = mDb.query(OwnedBookModelConstants.TABLE_OWNED_BOOK,
                OwnedBookModelConstants.OWNED_BOOK_ALL_COLUMNS,
                OwnedBookModelConstants.OWNED_BOOK_BOOK_ID + " = ?",
                new String[] { String.valueOf(bookID) }, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            bookExists = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return bookExists;
    }

    /**
     * Returns the first matching row mapped to an OwnedBook, or null when no row has this book id.
     */
    public OwnedBook getOwnedBookByBookId(String bookId) {
        if (mDb == null) {
            open();
        }
        Cursor cursor = mDb.query(OwnedBookModelConstants.TABLE_OWNED_BOOK,
                OwnedBookModelConstants.OWNED_BOOK_ALL_COLUMNS,
                OwnedBookModelConstants.OWNED_BOOK_BOOK_ID + " = ?",
                new String[] { String.valueOf(bookId) }, null, null, null);

        return getBook(cursor);
    }

    /**
     * The cursor starts before the first row, so moveToNext visits each row once; an empty table
     * gives an empty list.
     */
    public ArrayList<OwnedBook> getOwnedBooks() {
        if (mDb == null) {
            open();
        }
        Cursor cursor = mDb.query(OwnedBookModelConstants.TABLE_OWNED_BOOK,
                OwnedBookModelConstants.OWNED_BOOK_ALL_COLUMNS,
                null, null, null, null, null);
        ArrayList<OwnedBook> books = new ArrayList<OwnedBook>();
        while (cursor.moveToNext()) {
            OwnedBook book = new OwnedBook();

            book.setBookId(cursor.getString(cursor
                    .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_BOOK_ID)));

            book.setBookName(cursor.getString(cursor
                    .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_NAME)));

            book.setId(cursor.getInt(cursor
                    .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_ID)));

            book.setUri(cursor.getString(cursor
                    .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_URI)));

            book.setVersion(cursor
                    .getString(cursor
                            .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_VERSION)));

            books.add(book);
        }
        cursor.close();
        return books;
    }

    /**
     * The cursor is closed in the finally block even if mapping throws, and a cursor with no rows
     * leaves the result null.
     */
    private OwnedBook getBook(Cursor cursor) {
        OwnedBook book = null;

        try {
            if (cursor != null && cursor.moveToFirst()) {
                book = cursorToOwnedBook(cursor);
            }
        } finally {
            cursor.close();
        }

        return book;
    }

    /**
     * Cursor to owned book.
     *
     * @param cursor
     * @return the owned book
     */
    private OwnedBook cursorToOwnedBook(Cursor cursor) {
        // Columns are looked up by name, so each one read here must appear in
        // OWNED_BOOK_ALL_COLUMNS.
        OwnedBook book = new OwnedBook();

        book.setId(cursor.getInt(cursor
                .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_ID)));

        book.setBookName(cursor.getString(cursor
                .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_NAME)));

        book.setBookId(cursor.getString(cursor
                .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_BOOK_ID)));

        book.setUri(cursor.getString(cursor
                .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_URI)));

        book.setVersion(cursor
                .getString(cursor
                        .getColumnIndex(OwnedBookModelConstants.OWNED_BOOK_VERSION)));

        return book;
    }
}
