/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.Purchase of OpenIAB: a paid order as the store reports
 * it, with the purchase JSON it was built from.
 */
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String mAppstoreName;
	private final String mSku;
	private final String mOrderId;
	private final String mDeveloperPayload;
	private final String mOriginalJson;

	public Purchase(String appstoreName, String sku, String orderId, String developerPayload, String packageName) {
		mAppstoreName = appstoreName;
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
		// The purchase JSON is built here from the arguments, with purchaseState fixed at 0.
		// OpenIAB's Purchase instead parses the store's JSON and keeps its signature.
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", orderId);
			json.put("packageName", packageName);
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", developerPayload);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mOriginalJson = json.toString();
	}

	public String getAppstoreName() {
		return mAppstoreName;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}
}
