/*
 * Contract for a highlight action mode that redraws with a chosen type and color, saves, and ends
 * the mode.
 */
package com.zenrono.pdflibrary.actionmode;

import com.zenrono.commonlibrary.utils.CommonUtils;

public interface HighlightActionModeHandler {

	void redrawWithColor(CommonUtils.DRAW_TYPE currentDrawType, CommonUtils.DRAW_COLOR currentDrawColor);
	void saveHighlight(String currentColor);
	void destroyHighlightActionModeInstance();
	
}
