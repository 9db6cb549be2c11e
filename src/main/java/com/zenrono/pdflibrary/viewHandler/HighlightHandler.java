/*
 * Serializable contract for loading, saving and deleting a page's highlights and handling a trash
 * click by highlight id.
 */
package com.zenrono.pdflibrary.viewHandler;

import android.content.Context;

import com.zenrono.commonlibrary.page.data.Highlight;

import java.io.Serializable;
import java.util.List;

public interface HighlightHandler extends Serializable 
{

	List<Highlight> getAllPageBookHighlights(String bookId, int pageNumber);

	void deleteHighlight(Highlight highlight);

	void initiateHighlight();

	void saveHighlight(Highlight highlight);

	/**
	 * Overload that also narrows the lookup by file index.
	 */
	List<Highlight> getAllPageBookHighlights(String bookId, int fileIndex,
			int pageNumber);

	void highlightTrashClicked(int highLightId, Context context);

}
