/*
 * Holds a link and position data as strings, with setters only; the constructor fixes the base
 * type.
 */
package com.zenrono.commonlibrary.objects;

/**
 * A web page shown in a popup; its type is always HTML.
 */
public class HTMLInteractiveObject extends InteractiveObject {

	private String link;

	/**
	 * Position data, kept as an unparsed string.
	 */
	private String posData;

	public HTMLInteractiveObject() {
		super(InteractiveObjectConstants.Type.HTML);
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPosData(String posData) {
		this.posData = posData;
	}
}
