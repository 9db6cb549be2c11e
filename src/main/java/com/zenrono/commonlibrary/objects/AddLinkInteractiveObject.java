/*
 * Two string fields with setters only, on top of the base object whose type the constructor fixes.
 */
package com.zenrono.commonlibrary.objects;

/**
 * A link to an outside page; its type is always AddLink.
 */
public class AddLinkInteractiveObject extends InteractiveObject {

	private String link;

	/**
	 * Position data, kept as an unparsed string.
	 */
	private String pos;

	public AddLinkInteractiveObject() {
		super(InteractiveObjectConstants.Type.AddLink);
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}
}
