/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.SkuDetails of OpenIAB: an item the store lists, with its
 * price as the store shows it.
 */
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {

	private final String mSku;
	private final String mPrice;

	/**
	 * Only sku and price are kept; OpenIAB's SkuDetails also holds title, description and type.
	 */
	public SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
