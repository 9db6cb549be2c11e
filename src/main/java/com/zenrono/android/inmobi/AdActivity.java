/*
 * An empty class with no fields or methods.
 */
package com.zenrono.android.inmobi;

public class AdActivity {
}
