/*
 * Base for the app's DAOs: open() lazily builds one SQLiteOpenHelper per DAO for the "discuss"
 * database at version 7 and keeps a writable handle in mDb for subclasses. Building the helper
 * also stores the logged-in username in a static field that every DAO shares. Call open() before
 * using mDb. close() has an empty body, so the handle is not released here.
 */
package com.zenrono.android.discuss.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrono.loginlibrary.common.LoginLibUtils;

public abstract class CommonDAO {
	protected static final String TAG = "CommonDAO";
	protected static final String DATABASE_NAME = "discuss";
	protected static final int DATABASE_VERSION = 7;

	protected DatabaseHelper mDbHelper;
	/**
	 * Static, so whichever DatabaseHelper was constructed last decides the username that every DAO
	 * instance sees.
	 */
	protected static String username;
	protected final Context mCtx;
	protected SQLiteDatabase mDb;

	public CommonDAO(final Context ctx) {
		mCtx = ctx;
	}

	/**
	 * @return this (self reference, allowing this to be chained in an initialization call)
	 */
	public CommonDAO open() throws SQLException {
		// The helper is created on the first open() and reused on later calls, so reopening does
		// not build a second helper.
		if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mCtx);
        }
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (RuntimeException e) {
			/*
			 * Retry every 100ms while the database is locked; other failures and an interrupt end the
			 * wait with the error.
			 */
			if (!(e instanceof SQLiteDatabaseLockedException))
				throw e;
			while (true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					throw e;
				}
				try {
					mDb = mDbHelper.getWritableDatabase();
					break;
				} catch (SQLiteDatabaseLockedException e1) {
				}
			}
		}
		return this;
	}

	public void close() {
	}

	protected static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			CommonDAO.username = LoginLibUtils.getUserData(context).getUsername();
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			// onCreate has an empty body, so moving between versions here leaves existing tables
			// as they are.
			onCreate(db);
		}
	}


}
