/*
 * Opens the shared SQLite database that holds questions, responses and flash topics, and serves as
 * the base class whose mDb handle the topic and question DAOs query. DatabaseHelper builds the
 * schema when the database is first created and upgrades older versions step by step. open() must
 * be called before any subclass method, because until then mDb is null and those methods return
 * early. When getWritableDatabase throws, open() retries for a short while before it gives up.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrono.loginlibrary.common.LoginLibUtils;

public class FlashLibDAO {
	protected static final String TAG = "FlashLibDAO";

	/**
	 * Set only by open(); it stays null when open() gives up, and subclasses detect that by
	 * catching the NullPointerException from mDb.isOpen().
	 */
	protected SQLiteDatabase mDb;
	protected DatabaseHelper mDbHelper;
	protected final Context mCtx;

	public static final String DATABASE_NAME = "flash-lib-database";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old number on existing
	 * installs.
	 */
	protected static final int DATABASE_VERSION = 5;
	protected static String username;

	protected static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when no database exists yet, so it must build the full current schema,
		 * including every column and index that onUpgrade adds for older versions.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			//questions
			db.execSQL("create table if not exists questions(_id integer primary key , question_id text , question_story text not null, question_review text , question_answer text not null, question_type integer, question_seen integer, question_template text, answer_template text, question_topicid integer default 0, question_favourite integer, question_company text );");
			
			//responses
			db.execSQL("create table if not exists response(_id integer primary key , response_user_id text , response_question_id text not null , response_type integer not null , project_id integer not null, topic_id integer default 0 );");
			// The topic table's DDL comes from FlashTopicModelConstants, so FlashTopicDAO and the
			// schema share the same column names.
			db.execSQL(FlashTopicModelConstants.DATABASE_CREATE_QUESTION_TABLE);
			
			// Index failures are only logged, and the tables stay usable without those indexes.
			try {
				//questions
				db.execSQL("CREATE INDEX if not exists question_id_idx ON questions(question_id);");
				db.execSQL("CREATE INDEX  if not exists question_project_id_idx ON questions(question_type);");
				db.execSQL("CREATE INDEX if not exists response_question_id_idx ON response(response_question_id);");
				db.execSQL("CREATE INDEX if not exists response_question_poject_id_idx ON response(project_id);");
				
				db.execSQL("CREATE INDEX if not exists question_topic_id_idx ON questions(question_topicid);");
				db.execSQL("CREATE INDEX if not exists project_question_topic_id_idx ON questions(question_type , question_topicid , question_id);");
				db.execSQL("CREATE INDEX  if not exists project_seen_question_topic_id_idx ON questions(question_type , question_topicid , question_seen);");
				db.execSQL("CREATE INDEX if not exists response_topic_id_idx ON response(topic_id);");
				
			}catch(Exception e){
				LoginLibUtils.printException(e);
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Each step falls through to the next; a failing step stops the upgrade
			switch (oldVersion) {
			case 1:
				try{

					// Existing rows get 0, which QUES_FAV reads as FALSE.
					db.execSQL("alter table questions add question_favourite integer default 0;");

					db.execSQL("CREATE INDEX if not exists question_id_idx ON questions(question_id);");
					db.execSQL("CREATE INDEX if not exists question_project_id_idx ON questions(question_type);");
					db.execSQL("CREATE INDEX if not exists response_question_id_idx ON response(response_question_id);");
					db.execSQL("CREATE INDEX if not exists response_question_poject_id_idx ON response(project_id);");
				}catch (Exception e) {
					LoginLibUtils.printException(e);
					return;
				}
			case 2:
				try{

					db.execSQL("alter table questions add question_topicid integer default 0;");
					db.execSQL("alter table response add topic_id integer default 0;");
				}catch (Exception e) {
					LoginLibUtils.printException(e);
					return;
				}


			case 3:
				try{

					//topics index

					db.execSQL("CREATE INDEX  if not exists question_topic_id_idx ON questions(question_topicid);");
					db.execSQL("CREATE INDEX   if not exists response_topic_id_idx ON response(topic_id);");
				}catch (Exception e) {
					LoginLibUtils.printException(e);
					return;
				}


			// Unlike the earlier steps, this one has no return on failure, but only the default
			// return follows it.
			case 4: {
				try{

					//topics index

					db.execSQL("CREATE INDEX  if not exists project_question_topic_id_idx ON questions(question_type , question_topicid , question_id);");
					db.execSQL("CREATE INDEX   if not exists project_seen_question_topic_id_idx ON questions(question_type , question_topicid , question_seen);");
				}catch (Exception e) {
					LoginLibUtils.printException(e);
				}

			}
			default:
				return;
			}


		}

	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 *
	 * @param ctx
	 *            the Context within which to work
	 */
	public FlashLibDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the database. If it cannot be opened, retry a few times before
	 * giving up
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call), or null if the database could not be opened
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public FlashLibDAO open() throws SQLException {
		// The helper is created once and reused, so repeated open() calls share one
		// SQLiteOpenHelper.
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(mCtx);
		}
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (RuntimeException e) {
			// Retries up to 11 times, 100 ms apart, so open() can block for a little over a second
			// before it returns null.
			for (int i = 0; i <= 10; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag but keeps retrying.
					Thread.currentThread().interrupt();
				}
				try {
					mDb = mDbHelper.getWritableDatabase();
					return this;
				} catch (RuntimeException re) {

				}
			}
			// Callers must check for null here; FlashTopicManager treats null as a failed open.
			return null;
		}
		return this;
	}


}
