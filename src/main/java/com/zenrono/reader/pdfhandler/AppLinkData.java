/*
 * Plain bean with a no-argument constructor and a getter and setter per field; both values stay
 * null until set, so readers must allow for that.
 */
package com.zenrono.reader.pdfhandler;

/**
 * A deep link and the action JSON the server answered for it, cached in the link_action table.
 */
public class AppLinkData {
	private String link;
	private String resultJSON;

	public AppLinkData() {
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getResultJSON() {
		return resultJSON;
	}

	public void setResultJSON(String resultJSON) {
		this.resultJSON = resultJSON;
	}
}
