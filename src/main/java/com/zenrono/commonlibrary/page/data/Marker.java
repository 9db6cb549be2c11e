/*
 * Point with public x and y coordinates and an int tag, all set by the constructor.
 */
package com.zenrono.commonlibrary.page.data;

public class Marker {
    public float x,y;
    public int tag;

    public Marker(float x,float y,int tag) {
        this.x = x;
        this.y = y;
        this.tag = tag;
    }
}
