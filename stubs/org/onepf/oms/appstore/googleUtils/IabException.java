/*
 * Stand-in for org.onepf.oms.appstore.googleUtils.IabException of OpenIAB: a billing operation failed.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabException extends Exception {

	/**
	 * Only a message is carried here; OpenIAB's IabException also carries an IabResult.
	 */
	public IabException(String message) {
		super(message);
	}
}
