package com.zenrono.android.pushnotification.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrono.loginlibrary.common.LoginLibUtils;

public abstract class PushNotificationCommonDAO {

	protected static String username;

	protected static final String DATABASE_NAME = "pushNotificationDb";
	protected static final String TAG = "CommonDAO";
	protected static final int DATABASE_VERSION = 2;
	protected final Context mCtx;
	protected DatabaseHelper mDbHelper;
	protected SQLiteDatabase mDb;

	public PushNotificationCommonDAO(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Blocks the calling thread while the database is locked: a locked open is retried every 100 ms,
	 * other failures are thrown, and an interrupt restores the flag and ends the wait with the error.
	 */
	public PushNotificationCommonDAO open() throws SQLException {
		if (mDbHelper == null)
			mDbHelper = new DatabaseHelper(mCtx);
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (RuntimeException e) {
			// keep retrying after a small delay while the database is locked
			if (!(e instanceof SQLiteDatabaseLockedException))
				throw e;
			while (true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw e;
				}
				try {
					mDb = mDbHelper.getWritableDatabase();
					break;
				} catch (SQLiteDatabaseLockedException re) {
				}
			}
		}
		return this;
	}

	public void close() {

	}

	protected static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// This static is shared by every DAO instance, so the most recently created helper
			// decides its value.
			PushNotificationCommonDAO.username = LoginLibUtils.getUserData(
					context).getUsername();

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(PushNotificationModelConstants.DATABASE_CREATE_PUSH_NOTIFICATION_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrades only rerun the create statement; because it is "if not exists", an existing
			// table and its rows are kept as they are.
			onCreate(db);

		}
	}
}
