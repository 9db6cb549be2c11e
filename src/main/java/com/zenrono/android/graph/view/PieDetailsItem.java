/*
 * Holds one pie slice's percent, color, label and count in public fields.
 */
package com.zenrono.android.graph.view;

public class PieDetailsItem
{
    public float percent;

    /** Slice Color */
    public int color;

    public String label;
    public int count;
}
