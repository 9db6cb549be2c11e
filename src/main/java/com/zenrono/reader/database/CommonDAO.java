/*
 * Base for DAOs that share one SQLite database. It defines the schema, upgrades older databases to
 * version 12 and opens a writable handle for subclasses. A subclass calls open(), either directly
 * or lazily from its query methods. open() builds the helper on first use, refreshes the shared
 * static username from the login library and stores the writable database in mDb. The helper's
 * onCreate makes every table with "if not exists", and onUpgrade reuses it before adding columns
 * to tables that already existed. Subclass queries read mDb and username, so they depend on open()
 * having run.
 */
package com.zenrono.reader.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrono.loginlibrary.common.LoginLibUtils;

public abstract class CommonDAO
{
	protected final Context mCtx;
	/**
	 * Built lazily by open() and then reused for the life of this DAO; each DAO instance holds its
	 * own helper.
	 */
	protected DatabaseHelper mDbHelper;
	/**
	 * Set by open(). If every attempt there throws, it keeps its previous value, which is null on
	 * a fresh DAO.
	 */
	protected SQLiteDatabase mDb;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
	 * as oldVersion.
	 */
	protected static final int DATABASE_VERSION = 12;
	protected static final String DATABASE_NAME = "one-learn";

	protected static final String TAG = "CommonDAO";
	/**
	 * Static and shared by every DAO instance. It is overwritten each time a DatabaseHelper is
	 * built or a DAO is opened, and the per-user queries in subclasses filter on it.
	 */
	protected static String username;

	/**
	 * Creates and migrates the schema; building one also records the logged-in user in the static
	 * username.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			username = LoginLibUtils.getUserData(context).getUsername();
		}

		/**
		 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Every table here uses "if not exists", so onUpgrade can call this method on a
			// database that already has some of the tables without failing.
			db.execSQL("create table  if not exists notes_table(_id integer primary key autoincrement, user_id integer , note_topic text not null, note_story text , html_position text , note_create_date text not null, note_page_no integer, note_topic_id integer, note_type text not null, note_book_id text not null, note_x real, note_y real, note_audio text, server_downloaded integer, global_unique_id integer );");
			db.execSQL(HighlightModelConstants.DATABASE_CREATE_HIGHLIGHT_TABLE);
			db.execSQL("create table  if not exists owned_books(_id integer primary key autoincrement, book_name text not null, book_id text not null, book_uri text not null, book_version text not null );");
			db.execSQL("create table if not exists pen(_id integer primary key autoincrement, user_id integer , pen_page_no integer, pen_book_id text not null, pen_path text not null, pen_color integer, pen_stroke integer );");
			db.execSQL("create table  if not exists selection(_id integer primary key autoincrement, user_id integer , selection_create_date text not null, selection_page_no integer, selection_book_id text not null, selection_begin_x real, selection_begin_y real, selection_end_x real, selection_end_y real );");
			db.execSQL("create table  if not exists bookmarks(_id integer primary key autoincrement, user_id integer , bookmark_story text not null, bookmark_create_date text not null, bookmark_page_no integer, bookmark_book_id text not null );");
			db.execSQL("create table  if not exists ownedbookmeta(_id integer primary key autoincrement, project_pdf text, book_id text, cover_image text, cover_image_filename text, download_link text, price text, price_currency text, project_desc text, published_on text, publisher text, rating text, no_of_videos integer, no_of_images integer, no_of_interactive_objs integer, is_flash_card_node integer, no_of_flash_cards integer );");
			db.execSQL("create table  if not exists  user(_id integer primary key autoincrement, user_id text , password TEXT , user_json TEXT  );");
			db.execSQL("create table  if not exists lesson_progress(_id integer primary key autoincrement, user_id integer , chapter_id text not null, type integer, subject_id text not null, lesson_id text not null, sent_status text, read_status integer );");
			db.execSQL("create table  if not exists chapter_progress(_id integer primary key autoincrement, user_id text not null , type integer , chapter_id text not null, subject_id text not null, progress integer );");
			db.execSQL("create table  if not exists topic_data(_id integer primary key autoincrement, chapter_id text not null, topic_id text not null, subject_id text not null, lesson_id text not null, lesson_title text , topic_nuggets text , topic_type text, topic_action_type int , topic_test_type int , topic_content text not null, topi_video_json text );");
			db.execSQL("create table  if not exists link_action(_id integer primary key autoincrement, link text not null, action_json text not null );");
		}

		/**
		 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
		 *      int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

			// Runs first so that tables from later versions exist before the column steps below.
			// Nothing here drops a table, so existing tables keep their rows.
			onCreate(db);

			// These two statements repeat what onCreate has just run; with "if not exists" they do
			// nothing when the tables are present.
			try
			{
				db.execSQL("create table  if not exists lesson_progress(_id integer primary key autoincrement, user_id integer , chapter_id text not null, type integer, subject_id text not null, lesson_id text not null, sent_status text, read_status integer );");
			}
			catch (SQLException se)
			{
			}
			try
			{
				db.execSQL("create table  if not exists chapter_progress(_id integer primary key autoincrement, user_id text not null , type integer , chapter_id text not null, subject_id text not null, progress integer );");
			}
			catch (SQLException se)
			{
			}
			// Adding a column that already exists raises SQLException, and the empty catch absorbs
			// it. That happens when onCreate has just built the table with the column included;
			// the upgrade then goes on to the next step.
			try
			{
				db.execSQL("ALTER TABLE notes_table ADD COLUMN html_position text  ");
			}
			catch (SQLException se)
			{
			}
			try
			{
				db.execSQL("ALTER TABLE highlight_TABLE ADD COLUMN html_position text  ");
			}
			catch (SQLException se)
			{
			}
			// Each case falls through to apply all later schema steps
			switch (oldVersion)
			{
			// Example: oldVersion 7 skips cases 5 and 6 and runs the steps under 7/8, 9, 10 and
			// 11. Any oldVersion outside 5 to 11 matches no case and gets only the steps above.
			case 5:
				try
				{
					db.execSQL("ALTER TABLE lesson_progress ADD COLUMN sent_status text  ");
				}
				catch (SQLException se)
				{
				}
			case 6:
				try
				{
					db.execSQL("create table  if not exists topic_data(_id integer primary key autoincrement, chapter_id text not null, topic_id text not null, subject_id text not null, lesson_id text not null, lesson_title text , topic_nuggets text , topic_type text, topic_action_type int , topic_test_type int , topic_content text not null, topi_video_json text );");
				}
				catch (SQLException se)
				{
				}
				try
				{
					db.execSQL("ALTER TABLE topic_data ADD COLUMN lesson_title text  ");
				}
				catch (SQLException se)
				{
				}
				try
				{
					db.execSQL("ALTER TABLE topic_data ADD COLUMN topic_nuggets text  ");
				}
				catch (SQLException se)
				{
				}
			// Versions 7 and 8 share the same step, so both add topic_action_type.
			case 7:
			case 8:
				try
				{
					db.execSQL("ALTER TABLE topic_data ADD COLUMN topic_action_type text  ");
				}
				catch (SQLException se)
				{
				}
			case 9:
				try
				{
					db.execSQL("ALTER TABLE topic_data ADD COLUMN topic_test_type text  ");
				}
				catch (SQLException se)
				{
				}
			case 10:
				try
				{
					db.execSQL("create table  if not exists link_action(_id integer primary key autoincrement, link text not null, action_json text not null );");
				}
				catch (SQLException se)
				{
				}
			case 11:
				try
				{
					db.execSQL("ALTER TABLE topic_data ADD COLUMN topi_video_json text  ");
				}
				catch (SQLException se)
				{
				}
			}
		}
	}

	public CommonDAO(Context ctx)
	{
		this.mCtx = ctx;
	}

	/**
	 * Builds the helper on the first call. Later calls reuse it but still refresh username and
	 * fetch the database again. Returns this so calls can chain.
	 */
	public CommonDAO open() throws SQLException
	{
		if (mDbHelper == null)
		{
			mDbHelper = new DatabaseHelper(mCtx);
		}
		// The user may have changed since the helper was built (logout, then another login).
		username = LoginLibUtils.getUserData(mCtx).getUsername();
		int retry_count = 0;
		try
		{
			// A first failure leads to up to three more tries 100 ms apart, four attempts in all.
			// If the last one also throws, the exception is dropped and the method returns
			// normally.
			mDb = mDbHelper.getWritableDatabase();
		}
		catch (RuntimeException re)
		{
			// Retry a few times in case the database is temporarily locked
			while (retry_count < 3)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ie)
				{
					// Restores the interrupt flag instead of clearing it; the retry loop still
					// carries on.
					Thread.currentThread().interrupt();
				}
				try
				{
					mDb = mDbHelper.getWritableDatabase();
					return this;
				}
				catch (RuntimeException re1)
				{
					retry_count++;
				}
			}
		}
		return this;
	}

	public void close()
	{
	}

}
