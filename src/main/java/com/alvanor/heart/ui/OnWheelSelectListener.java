/*
 * Callback that receives the index selected on a wheel.
 */
package com.alvanor.heart.ui;

public interface OnWheelSelectListener {
    void onWheelSelected(int index);
}
