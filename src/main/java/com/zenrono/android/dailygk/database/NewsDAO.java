package com.zenrono.android.dailygk.database;

import android.content.Context;

import com.zenrono.reader.database.CommonDAO;

/**
 * Data access for the daily news of a course, in the shared "one-learn" database. The application
 * builds one instance at start; like the other DAOs it opens the database on first use.
 */
public class NewsDAO extends CommonDAO {

	public NewsDAO(Context context) {
		super(context);
	}
}
