package com.alvanor.heart.ui;

/**
 * One bar of the SleepBarChartView: its label and its value.
 */
public class SleepBarItem {
    /**
     * The label is drawn under the bar; the value sets its height.
     */
    final String label;
    final float value;

    public SleepBarItem(String label, float value) {
        this.label = label;
        this.value = value;
    }
}
