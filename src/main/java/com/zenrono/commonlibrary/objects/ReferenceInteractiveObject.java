/*
 * Interactive object carrying a block of HTML and a position string; the constructor fixes the
 * type, and the fields are only written here.
 */
package com.zenrono.commonlibrary.objects;

/**
 * A reference note holding its own HTML; its type is always Reference.
 */
public class ReferenceInteractiveObject extends InteractiveObject {

	private String htmlData;

	private String pos;

	public ReferenceInteractiveObject() {
		super(InteractiveObjectConstants.Type.Reference);
	}

	public void setHtmlData(String htmlData) {
		this.htmlData = htmlData;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}
}
