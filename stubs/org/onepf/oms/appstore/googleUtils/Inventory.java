/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.Inventory of OpenIAB: the item details a store query
 * returned.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	/**
	 * Only item details are held; OpenIAB's Inventory also holds the owned purchases.
	 */
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	/** The details of the item, or null when the store did not list it. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}
}
