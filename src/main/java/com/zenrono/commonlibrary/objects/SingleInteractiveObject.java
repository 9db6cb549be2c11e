/*
 * Interactive object for one image file name, its caption and a position string; the constructor
 * passes the fixed type up to InteractiveObject and setters fill the rest.
 */
package com.zenrono.commonlibrary.objects;

/**
 * A single image with its caption; its type is always Single.
 */
public class SingleInteractiveObject extends InteractiveObject {

	private String caption;

	private String pos;

	private String image;

	public SingleInteractiveObject() {
		super(InteractiveObjectConstants.Type.Single);
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
