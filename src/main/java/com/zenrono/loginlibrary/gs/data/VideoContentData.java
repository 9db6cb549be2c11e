/*
 * Holds one lesson video as four plain strings: thumbnail, web path, caption and type.
 */
package com.zenrono.loginlibrary.gs.data;

import java.io.Serializable;

/**
 * One video of a lesson: its thumbnail, web path, caption and type. Stored as JSON (Gson) in the
 * lesson's video json.
 */
public class VideoContentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img;
	/**
	 * Because the JSON is read with Gson, renaming any of these fields changes its JSON key and
	 * breaks data already stored.
	 */
	private String webPath;
	private String caption;
	private String type;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getWebPath() {
		return webPath;
	}

	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
