/*
 * Orders store books by comparing their book IDs with compareTo, in ascending natural order.
 */
package com.zenrono.reader.comparator;

import com.zenrono.loginlibrary.data.StoreBook;

import java.util.Comparator;

public class StoreBookIDComparator implements Comparator<StoreBook> {

	@Override
	public int compare(StoreBook storeBook1, StoreBook storeBook2) {
		return storeBook1.getBookID().compareTo(storeBook2.getBookID());
	}
}
