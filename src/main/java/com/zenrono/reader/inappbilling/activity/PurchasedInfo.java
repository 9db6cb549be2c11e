/*
 * Plain mutable holder of one purchase's ids, raw JSON, price, buyer, product type and an int
 * status, with no behaviour of its own.
 */
package com.zenrono.reader.inappbilling.activity;

import com.zenrono.commonlibrary.objects.ProductPriceTO.PRODUCT_TYPE;

/**
 * One in-app purchase as GoogleInAppBillingActivity keeps it in prefs
 * ("purchasedInfo_<productId>") until the server has been told.
 */
public class PurchasedInfo {
	public String productId;
	public String orderId;
	public String transactionId;
	public String originalJson;
	public String productPrice;
	public String username;
	public PRODUCT_TYPE type;
	public int status;
}
