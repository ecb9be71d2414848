package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: the settings an axis of a chart is drawn with. */
public abstract class AxisBase extends ComponentBase {

	boolean drawGridLines = true;
	boolean drawAxisLine = true;
	/**
	 * Light grey here; MPAndroidChart's default grid color is Color.GRAY.
	 */
	int gridColor = 0xFFCCCCCC;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}
}
