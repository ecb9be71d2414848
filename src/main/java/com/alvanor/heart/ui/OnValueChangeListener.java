/*
 * Callback that receives the new index when a value changes.
 */
package com.alvanor.heart.ui;

public interface OnValueChangeListener {
    void onValueChanged(int index);
}
