package com.alvanor.heart.ui;

/**
 * Wheel callbacks: onScrolled during movement, onPicked with the index and text of the centered
 * item.
 */
public interface OnPickerChangeListener {
    public abstract void onScrolled(int i, String s);

    public abstract void onPicked(int i, String s);
}
