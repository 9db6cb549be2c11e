/*
 * Highlight record for JSON writing, tagged OBJECT_TYPE.HIGHLIGHT through the base constructor,
 * carrying a color string.
 */
package com.zenrono.commonlibrary.jsonwrite;

public class HighlightJSONWriteObject extends JSONWriteObject {
	private String color;

	public HighlightJSONWriteObject() {
		super(OBJECT_TYPE.HIGHLIGHT);
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
