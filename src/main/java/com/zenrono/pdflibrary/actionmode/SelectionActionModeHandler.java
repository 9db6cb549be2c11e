/*
 * Contract for a selection action mode that redraws with a draw type and color, saves the
 * selection and ends the mode.
 */
package com.zenrono.pdflibrary.actionmode;

import com.zenrono.commonlibrary.utils.CommonUtils;

public interface SelectionActionModeHandler {

	void saveSelection();
	void redrawWithColor(CommonUtils.DRAW_TYPE currentDrawType,
			CommonUtils.DRAW_COLOR currentDrawColor);
	void destroySelectionActionModeInstance();
	
}
