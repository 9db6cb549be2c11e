/*
 * A serializable holder of one news item's strings, filled field by field from JSON or from the
 * database and read directly by the list adapter.
 */
package com.zenrono.android.dailygk;

import java.io.Serializable;

/** One news item of a course group, as GetNewsData loads it and NewsListActivity shows it. */
public class NewsTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String newsId;
	public String groupId;
	public String title;
	public String description;
	public String date;
}
