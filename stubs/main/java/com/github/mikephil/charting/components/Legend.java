package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x: the legend naming each data set, drawn while it is enabled. */
public class Legend extends ComponentBase {
}
