/*
 * Holds one nugget of a topic as three plain strings, type, title and description, filled by
 * setters.
 */
package com.zenrono.loginlibrary.gs.data;

import java.io.Serializable;

/**
 * One nugget of a topic: its type, title and description as the chapter JSON gives them.
 */
public class GSNugget implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A free-form string; this class checks no set of allowed values.
	 */
	private String type;
	private String title;
	private String description;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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
}
