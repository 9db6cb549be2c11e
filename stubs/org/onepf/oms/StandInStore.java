/*
 * Part of the OpenIAB stand-in (org.onepf.oms): the store behind OpenIabHelper, standing in for Google Play.
 * It holds no prices and no purchases, so every purchase flow answers unpaid. Only a test's own call may
 * put a price or a purchase here; the app's code never does.
 */
package org.onepf.oms;

import java.util.HashMap;
import java.util.Map;

public final class StandInStore {

	private static final Map<String, String> prices = new HashMap<String, String>();
	private static final Map<String, String> orderIds = new HashMap<String, String>();

	private StandInStore() {
	}

	/** For tests: the store lists the item at this price. */
	public static synchronized void setPrice(String sku, String price) {
		prices.put(sku, price);
	}

	/** For tests: the next purchase flows for this item are paid, under this order id. */
	public static synchronized void setPurchase(String sku, String orderId) {
		orderIds.put(sku, orderId);
	}

	/** For tests: back to an empty store. */
	public static synchronized void clear() {
		prices.clear();
		orderIds.clear();
	}

	/** For the backend stand-in, checking an order as a server checks one with the store. */
	public static synchronized boolean isPurchased(String sku, String orderId) {
		return orderId != null && orderId.equals(orderIds.get(sku));
	}

	static synchronized String getPrice(String sku) {
		return prices.get(sku);
	}

	static synchronized String getOrderId(String sku) {
		return orderIds.get(sku);
	}
}
