package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart 2.x: the x labels and the line drawn over them. */
public class LineData {

	final List<String> xVals;
	final LineDataSet dataSet;
	boolean drawValues = true;
	float valueTextSize = 10f;

	public LineData(List<String> xVals, LineDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public LineDataSet getDataSet() {
		return dataSet;
	}

	/** Whether each entry's value is written beside its point. */
	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	/** Size in dp of the values' text, 6 to 24. */
	public void setValueTextSize(float size) {
		valueTextSize = Math.max(6f, Math.min(24f, size));
	}

	public float getValueTextSize() {
		return valueTextSize;
	}
}
