/*
 * Plain data holder for a promo key, group id, expiry and product id, all stored as strings.
 */
package com.zenrono.android.payment.to;

public class PromoKeyTO {

	public String promoKey;
	public String groupId;
	public String expiry;
	public String productId;
}
