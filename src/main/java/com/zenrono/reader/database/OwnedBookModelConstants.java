/*
 * Names the owned books table, its columns, the create statement and the selection list used by
 * OwnedBookDAO. Every column but the autoincrement _id is text not null, so an OwnedBook with any
 * null field cannot be stored.
 */
package com.zenrono.reader.database;

/**
 * The Class OwnedBookModelConstants contains the constants related to creating
 * the owned books table in database.
 */
public class OwnedBookModelConstants {

    public static final String TABLE_OWNED_BOOK = "owned_books";

    /**
     * The numeric _id is what OwnedBookDAO.delete matches, while insert and lookups use the text
     * book id.
     */
    public static final String OWNED_BOOK_ID = "_id";

    public static final String OWNED_BOOK_NAME = "book_name";

    public static final String OWNED_BOOK_BOOK_ID = "book_id";

    public static final String OWNED_BOOK_URI = "book_uri";

    public static final String OWNED_BOOK_VERSION = "book_version";

    /**
     * The Constant DATABASE_CREATE_OWNED_BOOK_TABLE, creates table to store
     * owned book details.
     */
    public static final String DATABASE_CREATE_OWNED_BOOK_TABLE = "create table "
            + " if not exists "
            + TABLE_OWNED_BOOK
            + "("
            + OWNED_BOOK_ID
            + " integer primary key autoincrement, "
            + OWNED_BOOK_NAME
            + " text not null, "
            + OWNED_BOOK_BOOK_ID
            + " text not null, "
            + OWNED_BOOK_URI
            + " text not null, "
            + OWNED_BOOK_VERSION + " text not null );";

    /**
     * Selection list for every OwnedBookDAO query; each column the mapping code reads by name must
     * be listed here.
     */
    public static String[] OWNED_BOOK_ALL_COLUMNS = {
            OwnedBookModelConstants.OWNED_BOOK_ID,
            OwnedBookModelConstants.OWNED_BOOK_NAME,
            OwnedBookModelConstants.OWNED_BOOK_BOOK_ID,
            OwnedBookModelConstants.OWNED_BOOK_URI,
            OwnedBookModelConstants.OWNED_BOOK_VERSION };

}
