package com.alvanor.heart.ui;

/**
 * Callback for the selected wheel index.
 */
public interface OnWheelSelectListener {
    public abstract void onWheelSelected(int i);
}
