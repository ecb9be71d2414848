package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: what every chart component shares. */
public abstract class ComponentBase {

	boolean enabled = true;
	int textColor = 0xFF000000;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}
}
