/*
 * Stores and reads user rows (id, password, JSON) in the user table through the inherited mDb
 * handle. insert first looks the id up with getUserById and writes only when nothing is found.
 * Every read runs a query whose cursor getUserList walks row by row, building each User with
 * cursorToUser, and then closes.
 */
package com.zenrono.loginlibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.loginlibrary.data.User;

import java.util.ArrayList;
import java.util.List;

public class UserDAO extends LoginLibDAO  {
	public UserDAO(Context ctx) {
		super(ctx);
	}

	public void insert(User user) {
		if (user != null) {
			// When a row with this id already exists, the insert is skipped without notice, so ids
			// stay unique as long as rows are added only here.
			User tempUser =  getUserById(user.getUserId());
			if (tempUser == null) {
				ContentValues cv = new ContentValues();
				cv.put(UserModelConstants.USER_ID, user.getUserId());
				cv.put(UserModelConstants.USER_PASSWORD, user.getPassword());		
				cv.put(UserModelConstants.USER_JSON, user.getJson());	
				mDb.insert(UserModelConstants.TABLE_USER, null, cv);
			}
		}
	}
	
	

	public boolean delete(User user) {
		String user_id = user.getUserId();
		return delete(user_id);
	}

	public boolean delete(String user_id) {
		if (user_id == null)
			return false;
		// True when at least one row matched; every row sharing the id is removed.
		return mDb.delete(UserModelConstants.TABLE_USER,
				UserModelConstants.USER_ID + "=?", new String[] { user_id }) > 0;
	}

	public User getUserById(String user_id) {
		Cursor cursor = mDb.query(UserModelConstants.TABLE_USER,
				UserModelConstants.USER_ALL_COLUMNS, UserModelConstants.USER_ID
						+ " = ?", new String[] { String.valueOf(user_id) }, null, null, null);
		List<User> list = getUserList(cursor);
		// Only the first of several matching rows is returned.
		if (!list.isEmpty())
			return list.get(0);
		return null;
	}

	private List<User> getUserList(Cursor cursor) {
		List<User> users = new ArrayList<User>();
		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
			// runs.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				User user = cursorToUser(cursor);
				users.add(user);
			}
		}
		cursor.close();
		return users;
	}

	private User cursorToUser(Cursor cursor) {
		User user = new User();
		// Columns are found by name, so the order of USER_ALL_COLUMNS does not matter; _id is
		// queried but not copied.
		user.setUserId(cursor.getString(cursor
				.getColumnIndex(UserModelConstants.USER_ID)));
		user.setPassword(cursor.getString(cursor
				.getColumnIndex(UserModelConstants.USER_PASSWORD)));
		user.setJson(cursor.getString(cursor
				.getColumnIndex(UserModelConstants.USER_JSON)));
		return user;
	}

}
