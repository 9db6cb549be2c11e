/*
 * Serializable contract for saving a page's pen paths, loading them by book and page, and deleting
 * one by id.
 */
package com.zenrono.pdflibrary.viewHandler;

import com.zenrono.commonlibrary.page.data.Pen;

import java.io.Serializable;
import java.util.List;

public interface PenHandler extends Serializable 
{

	void savePenPath(String byteData, List<Pen> penList, int pageNumber);

	List<Pen> getAllPageBookPenPaths(String bookId, int pageNumber);

	void deletePenPath(int penId);
}
