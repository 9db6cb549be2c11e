/*
 * Orders store books by the natural compareTo ordering of their names, in ascending order.
 */
package com.zenrono.reader.comparator;

import com.zenrono.loginlibrary.data.StoreBook;

import java.util.Comparator;

public class StoreBookNameComparator implements Comparator<StoreBook> {

	@Override
	public int compare(StoreBook storeBook1, StoreBook storeBook2) {
		return storeBook1.getName().compareTo(storeBook2.getName());
	}
}
