package com.alvanor.heart.ui;

/**
 * Callback that receives a changed heart value.
 */
public interface OnHeartValueListener {
    public abstract void onValueChanged(int i);
}
