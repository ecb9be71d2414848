/*
 * Callback that receives a new integer heart value when it changes.
 */
package com.alvanor.heart.ui;

public interface OnHeartValueListener {
    void onValueChanged(int value);
}
