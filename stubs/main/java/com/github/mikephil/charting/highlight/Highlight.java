package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart 2.x: the point a touch picked. */
public class Highlight {

	private final int xIndex;
	/**
	 * Takes only the x index here; MPAndroidChart's constructor also takes a data set index.
	 */
	public Highlight(int xIndex) {
		this.xIndex = xIndex;
	}

	public int getXIndex() {
		return xIndex;
	}
}
