/*
 * Declares a single callback receiving selected text with an integer type for sharing.
 */
package com.zenrono.commonlibrary.actionbar;

public interface SelectionQuickActionBarHandler
{
	void shareSelection(int type, String text);
}
