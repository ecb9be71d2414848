package com.alvanor.heart.ui;

/**
 * Callback for a selected round item.
 */
public interface OnRoundSelectListener {
    public abstract void onRoundSelected(int i);
}
