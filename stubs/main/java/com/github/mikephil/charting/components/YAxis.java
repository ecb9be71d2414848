package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: a y axis and its range. */
public class YAxis extends AxisBase {

	float axisMinValue = Float.NaN;

	/** The lowest value shown; without it the data's lowest value is. */
	public void setAxisMinValue(float min) {
		axisMinValue = min;
	}

	public float getAxisMinValue() {
		return axisMinValue;
	}
}
