/*
 * Keeps news rows per group in one table, on the database that CommonDAO opens. The table is
 * created if missing on every call. putNews replaces a group's rows in one transaction and getNews
 * reads them back. Both methods are synchronized on the instance.
 */
package com.zenrono.android.dailygk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.android.dailygk.NewsTO;
import com.zenrono.reader.database.CommonDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the daily news of a course, in the shared "one-learn" database. The application
 * builds one instance at start; like the other DAOs it opens the database on first use.
 */
public class NewsDAO extends CommonDAO {

	private static final String TABLE = "news_table";

	public NewsDAO(Context context) {
		super(context);
	}

	/**
	 * Opens the database when mDb is unset or closed, then runs create-if-not-exists, so the table
	 * need not exist before the first read or write.
	 */
	private void openTable() {
		if (mDb == null || !mDb.isOpen()) {
			open();
		}
		mDb.execSQL("create table if not exists " + TABLE + "(_id integer primary key autoincrement, news_id text, group_id text not null, title text, description text, news_date text );");
	}

	/** Replaces the stored news of the group with the given list. */
	public synchronized void putNews(String groupId, List<NewsTO> news) {
		openTable();
		// The delete and the inserts commit together. If an insert throws, endTransaction runs
		// without setTransactionSuccessful, the work rolls back, and the old rows stay.
		mDb.beginTransaction();
		try {
			// Rows are keyed by the groupId argument, not by each item's own groupId field.
			mDb.delete(TABLE, "group_id = ?", new String[] { groupId });
			for (NewsTO newsTO : news) {
				ContentValues values = new ContentValues();
				values.put("news_id", newsTO.newsId);
				values.put("group_id", groupId);
				values.put("title", newsTO.title);
				values.put("description", newsTO.description);
				values.put("news_date", newsTO.date);
				mDb.insert(TABLE, null, values);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/** The stored news of the group, in the order the server sent them. */
	public synchronized ArrayList<NewsTO> getNews(String groupId) {
		openTable();
		ArrayList<NewsTO> news = new ArrayList<NewsTO>();
		Cursor cursor = mDb.query(TABLE, new String[] { "news_id", "title", "description", "news_date" },
				"group_id = ?", new String[] { groupId }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				NewsTO newsTO = new NewsTO();
				// Column indexes follow the projection above: news_id 0, title 1, description 2,
				// news_date 3.
				newsTO.newsId = cursor.getString(0);
				newsTO.groupId = groupId;
				newsTO.title = cursor.getString(1);
				newsTO.description = cursor.getString(2);
				newsTO.date = cursor.getString(3);
				news.add(newsTO);
			}
		} finally {
			// The cursor is closed even when a read throws.
			cursor.close();
		}
		return news;
	}
}
