/*
 * A holder read by the pie view, where the three arrays go together by index: slice i is
 * values[i], drawn in colors[i] with label text[i].
 */
package com.zenrono.android.graph.view;

/**
 * The slices of a result pie: one value (degrees, see MyGraphView.calculateData), colour and label
 * per slice, and the score shown in the middle.
 */
public class PieChartData {
	/**
	 * Callers must give all three arrays the same length; nothing here checks it.
	 */
	private float[] values;
	private int[] colors;
	private String[] text;
	private int score;

	public float[] getValues() {
		return values;
	}

	public void setValues(float[] values) {
		this.values = values;
	}

	public int[] getColors() {
		return colors;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public void setText(String[] text) {
		this.text = text;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
