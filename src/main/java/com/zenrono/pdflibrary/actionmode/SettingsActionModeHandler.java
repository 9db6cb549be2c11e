/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.zenrono.pdflibrary.actionmode;

public interface SettingsActionModeHandler
{
}
