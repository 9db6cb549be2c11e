/*
 * Empty listener interface; it declares no callbacks.
 */
package com.zenrono.points;

public interface PointUpdateListener {


}
