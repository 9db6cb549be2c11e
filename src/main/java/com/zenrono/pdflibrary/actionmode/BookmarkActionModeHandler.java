/*
 * Contract for starting, checking, marking, deleting and resetting a page bookmark from a menu.
 */
package com.zenrono.pdflibrary.actionmode;

import com.actionbarsherlock.view.Menu;

public interface BookmarkActionModeHandler 
{
	/**
	 * Interface fields are implicitly public static final, so this is a constant false.
	 */
	boolean isMarkedForDelete = false;
	void resetBookmarkBar();
	void markBookmarkForDelete();
	boolean isPageBookmarked();
	void destroyBookmarkActionModeInstance();
	void deleteBookmark();
	void initiateBookmark();
	void setUpBookmarkActionView(Menu menu);
}
