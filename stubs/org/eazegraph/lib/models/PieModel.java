/*
 * Stand-in for org.eazegraph.lib.models.PieModel of the EazeGraph chart library, which no registry serves:
 * one slice of a PieChart (legend, value, colour).
 */
package org.eazegraph.lib.models;

public class PieModel {

	/**
	 * The legend label is stored but has no getter here, unlike EazeGraph's PieModel.
	 */
	private final String mLegendLabel;
	private final float mValue;
	private final int mColor;

	public PieModel(String legendLabel, float value, int color) {
		mLegendLabel = legendLabel;
		mValue = value;
		mColor = color;
	}

	public float getValue() {
		return mValue;
	}

	public int getColor() {
		return mColor;
	}
}
