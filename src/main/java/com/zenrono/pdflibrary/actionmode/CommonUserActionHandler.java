/*
 * Contract for a shared action mode that starts highlight, pen or note tools and toggles a page's
 * bookmark.
 */
package com.zenrono.pdflibrary.actionmode;

public interface CommonUserActionHandler 
{
	void destroyCommonActionModeInstance();
	void initiateHighlight();
	void initiatePen();
	void initiateNoteMaking(String note);
	void showMyData();
	void toogleBookmarkStatus(String pageId,
			boolean isBookmarked);
	
}
