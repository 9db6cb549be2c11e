/*
 * Highlight hotspot tagged Highlight, adding a second rectangle (metaX, metaY, metaWidth,
 * metaHeight) that is kept apart from the inherited xPosition, yPosition, width and height.
 */
package com.zenrono.commonlibrary.objects;

public class HighlightInteractiveObject extends InteractiveObject {

	/**
	 * All four meta values default to 0 until set, and nothing here ties them to the inherited
	 * rectangle.
	 */
	private float metaX;

	private float metaY;

	private float metaWidth;

	private float metaHeight;

	public HighlightInteractiveObject() {
		super(InteractiveObjectConstants.Type.Highlight);
	}

	public float getMetaX() {
		return metaX;
	}

	public void setMetaX(float metaX) {
		this.metaX = metaX;
	}

	public float getMetaY() {
		return metaY;
	}

	public void setMetaY(float metaY) {
		this.metaY = metaY;
	}

	public float getMetaWidth() {
		return metaWidth;
	}

	public void setMetaWidth(float metaWidth) {
		this.metaWidth = metaWidth;
	}

	public float getMetaHeight() {
		return metaHeight;
	}

	public void setMetaHeight(float metaHeight) {
		this.metaHeight = metaHeight;
	}

}
