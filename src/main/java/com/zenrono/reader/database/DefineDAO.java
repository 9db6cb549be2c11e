/*
 * Opens a separate database file named by DB_NAME through a helper whose onCreate and onUpgrade do
 * nothing, so the database holds only what the file already contains. checkDataBase tests whether
 * that file can be opened read-only under DB_PATH. open() builds the helper once and stores a
 * writable handle, and close() closes it through the helper.
 */
package com.zenrono.reader.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrono.loginlibrary.common.LoginLibUtils;

public class DefineDAO
{
	protected defineDatabaseHelper mDbHelper;
	protected SQLiteDatabase mDb;
	public static final String DB_NAME = "dictionary.sqlite6";
	private final Context myContext;
	/**
	 * Built in the constructor from the package name; checkDataBase appends DB_NAME to it.
	 */
	private final String DB_PATH;

	protected final static int DATABASE_VERSION = 1;

	protected class defineDatabaseHelper extends SQLiteOpenHelper
	{

		public defineDatabaseHelper(Context context)
		{
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		public boolean checkDataBase()
		{
			SQLiteDatabase checkDB = null;
			try
			{
				checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
			}
			catch (SQLiteException e2)
			{
				LoginLibUtils.printException(e2);
			}

			if (checkDB != null)
			{
				checkDB.close();
			}

			// True only when the read-only open succeeded. The handle is closed before returning,
			// so the check leaves nothing open.
			return checkDB == null ? false : true;
		}

		/**
		 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}

	}

	public DefineDAO(Context ctx)
	{
		this.myContext = ctx;
		this.DB_PATH = "/data/data/" + this.myContext.getPackageName() + "/databases/";
	}

	public DefineDAO open() throws SQLException
	{
		if (mDbHelper == null)
		{
			mDbHelper = new defineDatabaseHelper(myContext);
		}
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		// Needs a prior open(), since mDbHelper is only assigned there.
		mDbHelper.close();
	}

}
