/*
 * Contract for a pen action mode: saving or deleting paths, setting width and color.
 */
package com.zenrono.pdflibrary.actionmode;

public interface PenActionModeHandler {

	void savePenPath();
	void deletePenPath();
	void penWidth(int i);
	void penColor(int color);
	void destroyPenActionModeInstance();
}
