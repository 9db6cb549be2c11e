/*
 * Declares an empty public class that has no fields or methods.
 */
package com.zenrono.htmllibrary.to;

public class JSONTo {
}
