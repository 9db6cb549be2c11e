/*
 * Writes and reads rows that pair a link with an action JSON string, opening the inherited mDb
 * when it is null. A lookup fills the caller's AppLinkData in place and returns it, or returns
 * null when the link has no row.
 */
package com.zenrono.reader.gs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.reader.database.CommonDAO;
import com.zenrono.reader.pdfhandler.AppLinkData;

public class LinkActionDAO extends CommonDAO {

	public LinkActionDAO(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Inserts a new link action row.
	 * 
	 * @return Row Id of the row inserted into the database, or -1 if appLinkData is null.
	 */
	public long insert (AppLinkData appLinkData){
		
		// if data is invalid
		if (appLinkData == null){
			return -1;
		}
		
		// if the database is not open
		if (mDb == null){
			open();
		}
		
		// initializes all the values for the converter bean
		ContentValues contentValues = new ContentValues();

		contentValues.put(LinkActionConstants.LINK, appLinkData.getLink());
		contentValues.put(LinkActionConstants.ACTION_JSON, appLinkData.getResultJSON());
		
		// Rows are only appended. An existing row for the same link is not replaced, so a link
		// inserted twice has two rows.
		return mDb.insert(LinkActionConstants.TABLE_LINK_ACTION, null, contentValues);
	}
	
	public AppLinkData getAppLinkData(AppLinkData appLinkData) {
		if (mDb == null) {
			open();
		}
		// The caller's bean must be non-null because its link is read for the query. When several
		// rows share the link, the first row returned is used; the query gives no order.
		Cursor cursor = mDb.query(LinkActionConstants.TABLE_LINK_ACTION, LinkActionConstants.LINK_ACTION_ALL_COLUMNS,
				LinkActionConstants.LINK + " = ? ",
				new String[] { appLinkData.getLink() }, null, null,null);
		
		try {
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
				return cursorToAppLinkData(cursor, appLinkData);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * this function fills the given AppLinkData from the cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private AppLinkData cursorToAppLinkData(Cursor cursor, AppLinkData appLinkData){
		appLinkData.setResultJSON(cursor.getString(cursor.getColumnIndex(LinkActionConstants.ACTION_JSON)));
		appLinkData.setLink(cursor.getString(cursor.getColumnIndex(LinkActionConstants.LINK)));
		return appLinkData;
	}
}
