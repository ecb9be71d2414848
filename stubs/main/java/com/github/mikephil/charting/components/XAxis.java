package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: the x axis with its labels. */
public class XAxis extends AxisBase {

	/** Where the labels are drawn. */
	public enum XAxisPosition {
		TOP, BOTTOM
	}

	XAxisPosition position = XAxisPosition.TOP;
	int labelsToSkip;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	/** Labels left out after each drawn one. */
	public void setLabelsToSkip(int count) {
		labelsToSkip = Math.max(0, count);
	}

	public int getLabelsToSkip() {
		return labelsToSkip;
	}

	/** Accepted for the API; this stand-in spaces labels by setLabelsToSkip alone. */
	public void setSpaceBetweenLabels(int characters) {
	}
}
