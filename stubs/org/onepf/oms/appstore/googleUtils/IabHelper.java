/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.IabHelper of OpenIAB: the listener types and response
 * codes that OpenIabHelper's callers use.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
