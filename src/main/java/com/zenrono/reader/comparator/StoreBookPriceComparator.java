/*
 * Orders store books by price ascending, parsing the price strings as doubles; a non-numeric price
 * makes Double.parseDouble throw NumberFormatException.
 */
package com.zenrono.reader.comparator;

import com.zenrono.loginlibrary.data.StoreBook;

import java.util.Comparator;

public class StoreBookPriceComparator implements Comparator<StoreBook> {

	@Override
	public int compare(StoreBook storeBook1, StoreBook storeBook2) {
		return Double.compare(Double.parseDouble(storeBook1.getPrice()), Double.parseDouble(storeBook2.getPrice()));
	}
}
