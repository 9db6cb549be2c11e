/*
 * Declares a single callback through which an implementer removes the clicked word's view.
 */
package com.zenrono.commonlibrary.actionbar;

public interface QuickActionBarOutsideActionHandler
{
    void removeClickedWordView();
}
