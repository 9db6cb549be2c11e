/*
 * Serializable because DiscussQuestionTO and DiscussAnswerTO hold it as a field and are serialized
 * along with it.
 */
package com.zenrono.android.inmobi;

import java.io.Serializable;

/**
 * One native ad as the list rows show it: title, description, icon, a snap image with its aspect
 * ratio (width / height), a star rating and the landing page that the install button opens.
 */
public class NativeAdUnit implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	private String iconUrl;
	private String snapUrl;
	private String landingURL;
	/**
	 * Defaults to 1, a square, for an ad that sets no ratio; a 600 by 400 snap gives 1.5, so at
	 * 300 wide it is 200 high.
	 */
	private double snapAspectRatio = 1;
	private double rating;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSnapUrl() {
		return snapUrl;
	}

	public void setSnapUrl(String snapUrl) {
		this.snapUrl = snapUrl;
	}

	public String getLandingURL() {
		return landingURL;
	}

	public void setLandingURL(String landingURL) {
		this.landingURL = landingURL;
	}

	public double getSnapAspectRatio() {
		return snapAspectRatio;
	}

	public void setSnapAspectRatio(double snapAspectRatio) {
		this.snapAspectRatio = snapAspectRatio;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}
}
