package com.zenrono.android.inmobi;

import java.io.Serializable;

/**
 * A native ad shown in a list row: icon, title, rating and the page its install button opens. Held
 * by LibraryBook, which is passed between screens, so it is Serializable.
 */
public class NativeAdUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	private String iconUrl;
	private String title;
	private String landingURL;
	private double rating;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLandingURL() {
		return landingURL;
	}

	public void setLandingURL(String landingURL) {
		this.landingURL = landingURL;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}
}
