package com.zenrono.commonlibrary.jsonwrite;

/**
 * Defines the type of various activities which can be done by the user in the
 * application
 * 
 */
public enum OBJECT_TYPE {
	/**
	 * Each write object passes one of these to its superclass constructor, as
	 * HighlightJSONWriteObject passes HIGHLIGHT.
	 */
	NOTES, HIGHLIGHT
}
