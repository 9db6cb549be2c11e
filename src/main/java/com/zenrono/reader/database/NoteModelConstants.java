package com.zenrono.reader.database;

/**
 * The Class NoteModelConstants contains the constants related to creating notes
 * table in database.
 */
public class NoteModelConstants {

    /** The Constant TABLE_NOTE. */
    public static final String TABLE_NOTE = "notes_table";

    /** The Constant NOTE_ID. */
    public static final String NOTE_ID = "_id";

    /** The Constant NOTE_USER_ID. */
    public static final String NOTE_USER_ID = "user_id";

    /** The Constant NOTE_TOPIC. */
    public static final String NOTE_TOPIC = "note_topic";

    /** The Constant NOTE_STORY. */
    public static final String NOTE_STORY = "note_story";

    /** The Constant NOTE_CREATE_DATE. */
    public static final String NOTE_CREATE_DATE = "note_create_date";

    /** The Constant NOTE_PAGE_NO. */
    public static final String NOTE_PAGE_NO = "note_page_no";

    /** The Constant NOTE_TOPIC_ID. */
    public static final String NOTE_TOPIC_ID = "note_topic_id";

    /** The Constant NOTE_TYPE. */
    public static final String NOTE_TYPE = "note_type";

    /** The Constant NOTE_BOOK_ID. */
    public static final String NOTE_BOOK_ID = "note_book_id";

    /** The Constant NOTE_X. */
    public static final String NOTE_X = "note_x";

    /** The Constant NOTE_Y. */
    public static final String NOTE_Y = "note_y";

    /** The Constant NOTE_AUDIO. */
    public static final String NOTE_AUDIO = "note_audio";

    /** The Constant SERVER_DOWNLOADED. */
    public static final String SERVER_DOWNLOADED = "server_downloaded";

    /** Html Position. */
    public static final String NOTE_HTML_DATA = "html_position";

    /** The Constant GLOBAL_UNIQUE_ID. */
    public static final String GLOBAL_UNIQUE_ID = "global_unique_id";

    /**
     * The Constant DATABASE_CREATE_NOTE_TABLE, creates table to store
     * notes details.
     */
    public static final String DATABASE_CREATE_NOTE_TABLE = "create table  if not exists "
            + TABLE_NOTE
            + "("
            + NOTE_ID
            + " integer primary key autoincrement, "
            + NOTE_USER_ID
            + " integer , "
            + NOTE_TOPIC
            + " text not null, "
            + NOTE_STORY
            + " text , "
            + NOTE_HTML_DATA
            + " text , "
            + NOTE_CREATE_DATE
            + " text not null, "
            + NOTE_PAGE_NO
            + " integer, "
            + NOTE_TOPIC_ID
            + " integer, "
            + NOTE_TYPE
            + " text not null, "
            + NOTE_BOOK_ID
            + " text not null, "
            + NOTE_X
            + " real, "
            + NOTE_Y
            + " real, "
            + NOTE_AUDIO
            + " text, "
            + SERVER_DOWNLOADED
            + " integer, " + GLOBAL_UNIQUE_ID + " integer );";

    /**
     * Projection for every NoteDAO query. Rows are read by getColumnIndex, so the order may differ
     * from the create statement, but every name must exist in the stored table. Because the table
     * is built with "if not exists", editing the create string does not change a table already on
     * the device. Topic, create date, type and book id are not null, so a note lacking any of them
     * cannot be inserted.
     */
    public static String[] NOTE_ALL_COLUMNS = {
            NoteModelConstants.NOTE_ID,
            NoteModelConstants.NOTE_USER_ID,
            NoteModelConstants.NOTE_TOPIC,
            NoteModelConstants.NOTE_STORY, NoteModelConstants.NOTE_CREATE_DATE, NoteModelConstants.NOTE_PAGE_NO,
            NoteModelConstants.NOTE_TYPE, NoteModelConstants.NOTE_BOOK_ID, NoteModelConstants.NOTE_X,
            NoteModelConstants.NOTE_Y, NoteModelConstants.NOTE_AUDIO, NoteModelConstants.SERVER_DOWNLOADED, NoteModelConstants.GLOBAL_UNIQUE_ID,
            NoteModelConstants.NOTE_HTML_DATA,
            NoteModelConstants.NOTE_TOPIC_ID };

}
