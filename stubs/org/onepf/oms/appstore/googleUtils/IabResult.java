/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.IabResult of OpenIAB: the response code and message of a
 * billing operation.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// The message is kept as given; OpenIAB's IabResult adds a description of the response
		// code to it.
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
