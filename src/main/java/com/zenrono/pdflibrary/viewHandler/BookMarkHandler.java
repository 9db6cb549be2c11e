/*
 * Serializable contract for saving, looking up and deleting a bookmark, keyed by book id and page
 * number.
 */
package com.zenrono.pdflibrary.viewHandler;

import com.zenrono.commonlibrary.page.data.Bookmark;

import java.io.Serializable;

public interface BookMarkHandler extends Serializable 
{

	void deleteBookmark(String parentBookId, int pageNumber);

	Bookmark getPageBookBookmark(String bookId, int pageNumber);

	void saveBookmark(Bookmark bookmark);

}
