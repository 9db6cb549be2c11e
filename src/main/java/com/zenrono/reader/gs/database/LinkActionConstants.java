/*
 * Names the link action table and its three columns, and holds the statement that creates it. The
 * link column has no unique constraint, so several rows can share one link.
 */
package com.zenrono.reader.gs.database;

public class LinkActionConstants {

	public static final String TABLE_LINK_ACTION = "link_action";

	public static final String LINK_ID = "_id";
	public static final String LINK = "link";
	public static final String ACTION_JSON = "action_json";

	// Database creation sql statement
		public static final String DATABASE_CREATE_LINK_ACTION_TABLE = "create table  if not exists "
				+ TABLE_LINK_ACTION
				+ "("
				+ LINK_ID + " integer primary key autoincrement, "
				+ LINK + " text not null, "
				+ ACTION_JSON + " text not null "
				+ ");";
		
		public static String[] LINK_ACTION_ALL_COLUMNS = {
			LINK_ID, 
			LINK, 
			ACTION_JSON
			};
}
