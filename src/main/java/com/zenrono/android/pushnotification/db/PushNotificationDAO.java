/*
 * Stores and reads push-notification rows in the SQLite table defined by
 * PushNotificationModelConstants, through the writable database the base class opens. Each public
 * method checks whether mDb is still null and opens it first if so, so callers need not call open
 * beforehand. insert maps a PushNotificationInfo field by field into ContentValues. The two list
 * queries return at most 50 rows, highest _id first, and share one cursor-walking helper that
 * turns each row back into a PushNotificationInfo. Deletion and the existence check both match on
 * the autoincrement _id column.
 */
package com.zenrono.android.pushnotification.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.pushnotification.PushNotificationInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PushNotificationDAO extends PushNotificationCommonDAO {

	public PushNotificationDAO(Context ctx) {
		super(ctx);
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. A null
	 * argument also yields -1, but only after the database has been opened.
	 */
	public long insert(PushNotificationInfo pushNotificationInfo) {
		if (mDb == null)
			this.open();
		if (pushNotificationInfo == null) {
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_ACTION_CLASS,
				pushNotificationInfo.getActionClass());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_ACTION_TYPE,
				pushNotificationInfo.getActionType());

		// A null or empty date is replaced by the current time in milliseconds, written as a
		// decimal string. The value is also written back into the passed object, so the caller
		// sees the filled-in date after the call.
		if (pushNotificationInfo.getDate() == null
				|| pushNotificationInfo.getDate().length() == 0) {
			Calendar calendar = new GregorianCalendar();
			pushNotificationInfo.setDate("" + calendar.getTimeInMillis());
		}

		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_DATE,
				pushNotificationInfo.getDate());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_FIRST_LETTER,
				pushNotificationInfo.getFirstLetter());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_FOR_USER,
				pushNotificationInfo.getForUser());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_GROUPID,
				pushNotificationInfo.getGroupId());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_NOTOFICATION_ID,
				pushNotificationInfo.getNotificationId());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_IMAGE_PATH,
				pushNotificationInfo.getImagePath());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_JSON,
				pushNotificationInfo.getJson());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_LONG_MESSAGE,
				pushNotificationInfo.getLongMessage());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_MESSAGE,
				pushNotificationInfo.getMessage());
		cv.put(PushNotificationModelConstants.PUSH_NOTIFICATION_TITLE,
				pushNotificationInfo.getTitle());
		// Logging happens before the insert runs, so a title is logged even when the insert then
		// fails.
		LoginLibUtils.log("inserted", "push "+pushNotificationInfo.getTitle());
		return mDb.insert(PushNotificationModelConstants.TABLE_PUSH_NOTIFICATION,
				null, cv);
	}

	/**
	 * Delegates through the row's database id. An object whose id was never set has a null id, and
	 * the overload below returns false for it.
	 */
	public boolean delete(PushNotificationInfo pushNotificationInfo) {
		Integer pushNotificationInfo_id = pushNotificationInfo.getDbId();
		return delete(pushNotificationInfo_id);
	}

	/**
	 * The id is concatenated into the where clause, so id 7 gives "_id=7". The method returns true
	 * only when at least one row was removed. A null id returns false after the database is
	 * opened.
	 */
	public boolean delete(Integer pushNotificationInfo_id) {
		if (mDb == null)
			this.open();
		if (pushNotificationInfo_id == null)
			return false;

		return mDb.delete(PushNotificationModelConstants.TABLE_PUSH_NOTIFICATION,
				PushNotificationModelConstants.PUSH_NOTIFICATION_ID + "="
						+ pushNotificationInfo_id, null) > 0;
	}

	/**
	 * groupId is bound as a selection argument rather than concatenated. Sorting by _id descending
	 * with limit "50" keeps the 50 most recently inserted rows of that group, because _id
	 * autoincrements.
	 */
	public List<PushNotificationInfo> getAllPushNotifications(String groupId) {
		if (mDb == null)
			this.open();

		Cursor cursor = mDb.query(PushNotificationModelConstants.TABLE_PUSH_NOTIFICATION,
				PushNotificationModelConstants.PUSH_NOTIFICATION_ALL_COLUMNS,
				PushNotificationModelConstants.PUSH_NOTIFICATION_GROUPID + " = ?", new String[] { groupId }, null, null,
				PushNotificationModelConstants.PUSH_NOTIFICATION_ID + " DESC", "50");
		return getPushNotifications(cursor);
	}

	/**
	 * Despite returning no object, this only reports whether a row with the given _id exists. The
	 * cursor is closed before returning.
	 */
	public boolean getPushNotificationById(int id) {
		if (mDb == null)
			this.open();

		Cursor cursor = mDb
				.query(PushNotificationModelConstants.TABLE_PUSH_NOTIFICATION,
						PushNotificationModelConstants.PUSH_NOTIFICATION_ALL_COLUMNS,
						PushNotificationModelConstants.PUSH_NOTIFICATION_ID + " = "
								+ id, null, null, null, PushNotificationModelConstants.PUSH_NOTIFICATION_ID);
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	/**
	 * Works the same as the grouped query but without a filter: the newest 50 rows across all
	 * groups.
	 */
	public List<PushNotificationInfo> getAllPushNotifications() {
		if (mDb == null)
			this.open();

		Cursor cursor = mDb.query(PushNotificationModelConstants.TABLE_PUSH_NOTIFICATION,
				PushNotificationModelConstants.PUSH_NOTIFICATION_ALL_COLUMNS, null, null, null,
				null, PushNotificationModelConstants.PUSH_NOTIFICATION_ID + " DESC", "50");
		return getPushNotifications(cursor);
	}

	/**
	 * The loop walks from the first row until past the last. On an empty cursor, moveToFirst fails
	 * and isAfterLast is already true, so an empty list is returned. This method closes the
	 * cursor, so callers must not use it afterwards.
	 */
	private List<PushNotificationInfo> getPushNotifications(Cursor cursor) {
		List<PushNotificationInfo> pushNotificationInfos = new ArrayList<PushNotificationInfo>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PushNotificationInfo pushNotificationInfo = cursorToPushNotificationInfo(cursor);
				pushNotificationInfos.add(pushNotificationInfo);
				cursor.moveToNext();
			}
		}
		// Make sure to close the cursor
		cursor.close();
		return pushNotificationInfos;
	}

	/**
	 * Columns are looked up by name, so their order in PUSH_NOTIFICATION_ALL_COLUMNS does not
	 * matter. However, every column read here must be in that projection, otherwise getColumnIndex
	 * returns -1. notificationId is read as an int and the rest as strings.
	 */
	private PushNotificationInfo cursorToPushNotificationInfo(Cursor cursor) {
		PushNotificationInfo pushNotificationInfo = new PushNotificationInfo();
		pushNotificationInfo.setDbId(cursor.getInt(cursor
				.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_ID)));
		pushNotificationInfo
				.setActionClass(cursor
						.getString(cursor
								.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_ACTION_CLASS)));
		pushNotificationInfo
				.setActionType(cursor
						.getString(cursor
								.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_ACTION_TYPE)));
		pushNotificationInfo
				.setDate(cursor.getString(cursor
						.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_DATE)));
		pushNotificationInfo
				.setFirstLetter(cursor
						.getString(cursor
								.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_FIRST_LETTER)));
		pushNotificationInfo
				.setForUser(cursor.getString(cursor
						.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_FOR_USER)));
		pushNotificationInfo
				.setGroupId(cursor.getString(cursor
						.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_GROUPID)));
		pushNotificationInfo.setImagePath(cursor.getString(cursor
				.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_IMAGE_PATH)));
		pushNotificationInfo.setJson(cursor.getString(cursor
				.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_JSON)));
		pushNotificationInfo
				.setLongMessage(cursor
						.getString(cursor
								.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_LONG_MESSAGE)));
		pushNotificationInfo
				.setMessage(cursor.getString(cursor
						.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_MESSAGE)));
		pushNotificationInfo
				.setNotificationId(cursor.getInt(cursor
						.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_NOTOFICATION_ID)));
		pushNotificationInfo.setTitle(cursor.getString(cursor
				.getColumnIndex(PushNotificationModelConstants.PUSH_NOTIFICATION_TITLE)));
		return pushNotificationInfo;
	}

}
