/*
 * Jump link on a page, tagged JUMP, holding a target page number, a position string, its own
 * background color and a float icon flag.
 */
package com.zenrono.commonlibrary.objects;

public class JumpToInteractiveObject extends InteractiveObject {

	private int pageNum;
	private String pos;
	/*
	 * Color info for highlighting required 
	 * */	
	private String bgColor;
	/**
	 * This float hides the inherited boolean iconShowFlag, and the float accessors below overload
	 * rather than override the boolean ones, so both values exist side by side.
	 */
	private float iconShowFlag;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	/*
	 * Color info for highlighting required
	 */	
	
	@Override
	public String getBgColor() {
			return bgColor;
	}

	@Override
	public void setBgColor(String bgColor) {
			this.bgColor = bgColor;
	}
	public float getIconShowFlag() {
		return iconShowFlag;
	}

	public void setIconShowFlag(float iconShowFlag) {
		this.iconShowFlag = iconShowFlag;
	}

	public JumpToInteractiveObject() {
		super(InteractiveObjectConstants.Type.JUMP);
	}
}
