/*
 * Part of the OpenIAB stand-in (org.onepf.oms): the store behind OpenIabHelper, standing in for Google Play.
 * It lists the Google Play products of the backend stand-in's product data (stubs/payment/products.json) at
 * their prices, and holds no purchases, so every purchase flow answers unpaid. Only a test's own call may put
 * a purchase here; the app's code never does.
 */
package org.onepf.oms;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class StandInStore {

	private static final Map<String, String> orderIds = new HashMap<String, String>();

	private StandInStore() {
	}

	/** For tests: the next purchase flows for this item are paid, under this order id. */
	public static synchronized void setPurchase(String sku, String orderId) {
		orderIds.put(sku, orderId);
	}

	/** For tests: back to a store without purchases. */
	public static synchronized void clear() {
		orderIds.clear();
	}

	/** For the backend stand-in, checking an order as a server checks one with the store. */
	public static synchronized boolean isPurchased(String sku, String orderId) {
		return orderId != null && orderId.equals(orderIds.get(sku));
	}

	/**
	 * The listed item's price as the store shows it (currency and amount), or null for an item
	 * it does not sell.
	 */
	static String getPrice(String sku) {
		try {
			JSONArray products = new JSONObject(new String(Files.readAllBytes(
					new File("stubs/payment/products.json").toPath()), StandardCharsets.UTF_8)).getJSONArray("products");
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				if (sku.equals(product.optString("googleProductId"))) {
					return product.getString("currencyTxt") + product.getString("amount");
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read stubs/payment/products.json", e);
		}
		return null;
	}

	static synchronized String getOrderId(String sku) {
		return orderIds.get(sku);
	}
}
