/*
 * Names the screens the main view can show, each with an integer code; getValue maps a stored code
 * back to its constant.
 */
package com.zenrono.bookstore.util;

public enum DisplayedView {
  MY_PROFILE(0),
  MY_LIBRARY(1),
  DISCOVER(2),
  CATEGORY(3);


private int code;

DisplayedView ( ) {
}

DisplayedView ( int code ) {
this.code = code;
}

public static DisplayedView getValue ( int code ) {
for ( DisplayedView bookCategory : values ( ) ) {
if ( bookCategory.getCode ( ) == code ) {
return bookCategory;
}
}
// Unknown codes fall back to MY_LIBRARY, so getValue(7) returns MY_LIBRARY.
return MY_LIBRARY;
}

public int getCode ( ) {
return code;
}

}
