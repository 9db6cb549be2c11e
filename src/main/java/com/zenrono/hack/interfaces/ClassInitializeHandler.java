/*
 * Serializable callback whose single method takes no arguments and returns nothing.
 */
package com.zenrono.hack.interfaces;

import java.io.Serializable;

public interface ClassInitializeHandler extends Serializable{
    public void initializeClasses();
}
