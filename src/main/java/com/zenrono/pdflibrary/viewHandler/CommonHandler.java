/*
 * Combines the reader, page, note, highlight, define, pen, bookmark and lesson-progress contracts
 * into one serializable handler. It adds book-level operations: looking up an owned book, grouping
 * a page's interactive objects by type, reacting to the first and last page, syncing page parts,
 * and loading tests, app links and topics.
 */
package com.zenrono.pdflibrary.viewHandler;

import android.content.Context;
import android.view.View;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.objects.InteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.page.data.JsonPageData;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSTopic;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface CommonHandler extends ReaderViewHandler, PageViewHandler, NoteHandler, HighlightHandler,
	DefineHandler, Serializable, PenHandler, BookMarkHandler,LessonProgressHandler
{



	
	OwnedBook getOwnedBook(String bookId);

	Map<InteractiveObjectConstants.Type, List<InteractiveObject>> loadBookInteractiveObjects(
			JsonPageData jsonPageData);

	 /**
	  * Overloads ReaderViewHandler.onFirstPage with a View and user selection in place of a
	  * HelpView, so implementers must provide both forms; onLastPage below is the same.
	  */
	 void onFirstPage(List<StoreBook> storeBooks, String bookId,
			View view, Context context, LoginLibUtils.UserSelection event);

	 void onLastPage(List<StoreBook> storeBooks, String bookId, View view,
			Context context, LoginLibUtils.UserSelection event);

	void setPreviousActivity();

	

	void syncData(String freePageParts, String paidPageParts,
			Context CONTEXT);

	void loadTestsForStoreBook(StoreBook storeBook,
			Context context);

	void loadAppLink(String appLink, Context context);

	

	void getTopicFromDatabase(GSTopic topic);

	
	

	
}
