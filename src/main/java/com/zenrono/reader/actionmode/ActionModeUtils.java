/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.zenrono.reader.actionmode;

public class ActionModeUtils {
}
