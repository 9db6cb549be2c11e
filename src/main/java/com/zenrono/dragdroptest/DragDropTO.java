package com.zenrono.dragdroptest;

import android.view.View;

import java.io.Serializable;

public class DragDropTO implements Serializable {

	/**
	 * Codes are 1 for TEXT and 2 for IMAGE. The no-argument constructor would leave code at 0,
	 * which no constant uses.
	 */
	public enum DRAG_DROP_TYPE {
		TEXT(1), IMAGE(2);

		private int code;

		private DRAG_DROP_TYPE() {

		}

		private DRAG_DROP_TYPE(int code) {
			this.code = code;
		}

		/**
		 * Unknown codes map to TEXT rather than null. For example, getValue(5) returns TEXT.
		 */
		public static DRAG_DROP_TYPE getValue(int code) {
			DRAG_DROP_TYPE values[] = DRAG_DROP_TYPE.values();
			for (DRAG_DROP_TYPE value : values) {
				if (value.getCode() == code) {
					return value;
				}
			}
			return DRAG_DROP_TYPE.TEXT;
		}

		public int getCode() {
			return code;
		}
	}

	private static final long serialVersionUID = 1L;

	private String text;// option text received from drag drop text
	private String imagePath;// option image path received from drag drop image

	private String category;// correct answer category of drag drop option

	private String userDroppedCategory;// drop category selected by user

	private DRAG_DROP_TYPE type;// text or image drag drop

	/**
	 * Set by the screen that shows the option, not by the parser.
	 */
	private View dragView;// drag drop view created to add to drag

	public View getDragView() {// drag drop view
		return dragView;
	}

	public void setDragView(View dragView) {
		this.dragView = dragView;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public DRAG_DROP_TYPE getType() {
		return type;
	}

	public void setType(DRAG_DROP_TYPE type) {
		this.type = type;
	}

	public String getUserDroppedCategory() {
		return userDroppedCategory;
	}

	public void setUserDroppedCategory(String userDroppedCategory) {
		this.userDroppedCategory = userDroppedCategory;
	}
}
