/*
 * Serializable transfer object describing a purchasable product: display text, price and currency
 * strings, a link, ids for several stores and groups, and a PRODUCT_TYPE naming the payment
 * channel. Only getValue holds logic; the rest are plain accessors.
 */
package com.zenrono.commonlibrary.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductPriceTO implements Serializable {

	private String description;
	private String imagePath;
	private String productPrice;
	private String currencyTxt;
	private String link;
	private String productName;
	private String productId;
	/**
	 * Stored and returned by reference, so changes made to the list from getGroupIds() show up in
	 * this object.
	 */
	private ArrayList<String> groupIds;
	private String googleProductId;
	private PRODUCT_TYPE productType;
	private String paidGroupId;
	private String paymentOptions;

	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6022340767920915451L;

	/**
	 * Each channel carries a fixed integer code from 1 to 5 that getCode exposes and getValue maps
	 * back.
	 */
	public enum PRODUCT_TYPE {
		PAYMENT_GATEWAY(1), GOOGLE_WALLET(2), FORTUMO(3), COUPON(4), AMAZON(5);

		private int code;

		private PRODUCT_TYPE(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Linear scan over values(); an unmatched code falls back to PAYMENT_GATEWAY rather than
		 * null, e.g. getValue(2) gives GOOGLE_WALLET while getValue(0) or getValue(9) gives
		 * PAYMENT_GATEWAY, so an unknown code cannot be told apart from code 1.
		 */
		public static PRODUCT_TYPE getValue(int code) {
			for (PRODUCT_TYPE type : PRODUCT_TYPE.values()) {
				if (type.getCode() == code) {
					return type;
				}
			}
			return PAYMENT_GATEWAY;
		}
	}

	/**
	 * An ordinary instance field even though it follows the enum, so it is serialized along with
	 * the others.
	 */
	private String fortumoIds;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getCurrencyTxt() {
		return currencyTxt;
	}

	public void setCurrencyTxt(String currencyTxt) {
		this.currencyTxt = currencyTxt;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public ArrayList<String> getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(ArrayList<String> groupIds) {
		this.groupIds = groupIds;
	}

	public String getGoogleProductId() {
		return googleProductId;
	}

	public void setGoogleProductId(String googleProductId) {
		this.googleProductId = googleProductId;
	}

	public PRODUCT_TYPE getProductType() {
		return productType;
	}

	public void setProductType(PRODUCT_TYPE productType) {
		this.productType = productType;
	}

	public String getPaidGroupId() {
		return paidGroupId;
	}

	public void setPaidGroupId(String paidGroupId) {
		this.paidGroupId = paidGroupId;
	}

	public String getPaymentOptions() {
		return paymentOptions;
	}

	public void setPaymentOptions(String paymentOptions) {
		this.paymentOptions = paymentOptions;
	}

	public String getFortumoIds() {
		return fortumoIds;
	}

	public void setFortumoIds(String fortumoIds) {
		this.fortumoIds = fortumoIds;
	}

}
