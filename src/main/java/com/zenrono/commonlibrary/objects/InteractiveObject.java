/*
 * Abstract data holder for an interactive element placed on a page: float position and size,
 * owning page id, element id, icon settings, background color and a Type tag. Each subclass
 * constructor passes its own fixed Type to the constructor here, and subclasses add their own
 * fields next to these shared ones.
 */
package com.zenrono.commonlibrary.objects;

/**
 * Abstract class for various interactive objects
 * 
 * 
 */
public abstract class InteractiveObject {

	/**
	 * Unset numeric fields default to 0, booleans to false and strings to null until their setters
	 * are called.
	 */
	protected float xPosition;

	protected float yPosition;

	protected float width;

	protected float height;

	protected int pageId;

	protected boolean isAsset;

	/**
	 * Stores interactive object id
	 */
	protected int interactiveObjectId;

	/**
	 * Stores icon name
	 */
	protected String iconImg;

	/**
	 * Set true if icon is to be displayed
	 */
	protected boolean iconShowFlag;

	/**
	 * Background color for interactive object
	 */
	private String bgColor;

	/**
	 * Set by the constructor from the subclass's argument; setType can overwrite it later, so
	 * getType returns the last value set, not necessarily the one matching the concrete class.
	 */
	protected InteractiveObjectConstants.Type type;

	public InteractiveObject(InteractiveObjectConstants.Type type) {
		this.type = type;
	}

	public float getxPosition() {
		return xPosition;
	}

	public void setxPosition(float xPosition) {
		this.xPosition = xPosition;
	}

	public float getyPosition() {
		return yPosition;
	}

	public void setyPosition(float yPosition) {
		this.yPosition = yPosition;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public InteractiveObjectConstants.Type getType() {
		return type;
	}

	public void setType(InteractiveObjectConstants.Type type) {
		this.type = type;
	}

	public boolean isAsset() {
		return isAsset;
	}

	public void setAsset(boolean isAsset) {
		this.isAsset = isAsset;
	}

	public int getInteractiveObjectId() {
		return interactiveObjectId;
	}

	public void setInteractiveObjectId(int interactiveObjectId) {
		this.interactiveObjectId = interactiveObjectId;
	}

	public String getIconImg() {
		return iconImg;
	}

	public void setIconImg(String iconImg) {
		this.iconImg = iconImg;
	}

	public boolean isIconShowFlag() {
		return iconShowFlag;
	}

	public void setIconShowFlag(boolean iconShowFlag) {
		this.iconShowFlag = iconShowFlag;
	}

	/**
	 * Gets background color for interactive object
	 */
	public String getBgColor() {
		// The field is private, so subclasses reach it only through these accessors;
		// JumpToInteractiveObject overrides both to use a field of its own.
		return bgColor;
	}

	/**
	 * Sets background color for interactive object
	 */
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
}
