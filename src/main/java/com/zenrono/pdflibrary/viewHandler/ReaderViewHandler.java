/*
 * Serializable contract for reacting when the reader reaches a book's first or last page, given
 * the store book list, book id, a help view and a context.
 */
package com.zenrono.pdflibrary.viewHandler;

import android.content.Context;

import com.zenrono.commonlibrary.category.view.HelpView;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.Serializable;
import java.util.List;

public interface ReaderViewHandler extends Serializable
{

	void onFirstPage(List<StoreBook> storeBooks, String bookId, HelpView helpView,
			Context CONTEXT);

	void onLastPage(List<StoreBook> storeBooks, String bookId, HelpView helpView,
			Context CONTEXT);
}
