package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import java.util.List;

/** Stand-in for MPAndroidChart 2.x: the entries of one line and how the line is drawn. */
public class LineDataSet {

	final List<Entry> entries;
	final String label;
	boolean drawCubic;
	float cubicIntensity = 0.2f;
	boolean drawCircles = true;
	boolean drawHighlightIndicators = true;
	float lineWidth = 1f;
	int color = 0xFF8CEAFF;
	boolean drawFilled;
	Drawable fillDrawable;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public void setDrawCubic(boolean enabled) {
		drawCubic = enabled;
	}

	public boolean isDrawCubicEnabled() {
		return drawCubic;
	}

	/** 0.05 to 1: how far a cubic line bends. */
	public void setCubicIntensity(float intensity) {
		cubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
	}

	public float getCubicIntensity() {
		return cubicIntensity;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	public void setDrawHighlightIndicators(boolean enabled) {
		drawHighlightIndicators = enabled;
	}

	public boolean isDrawHighlightIndicatorsEnabled() {
		return drawHighlightIndicators;
	}

	/** Width in dp, 0.2 to 10. */
	public void setLineWidth(float width) {
		// MPAndroidChart converts the clamped width from dp to pixels here, so its getLineWidth
		// returns pixels; this stub keeps and returns the clamped dp value.
		lineWidth = Math.max(0.2f, Math.min(10f, width));
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDrawFilled(boolean enabled) {
		drawFilled = enabled;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	public void setFillDrawable(Drawable drawable) {
		fillDrawable = drawable;
	}

	public Drawable getFillDrawable() {
		return fillDrawable;
	}
}
