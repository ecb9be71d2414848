/*
 * Picker callback: onScrolled while the picker moves, onPicked with the final index and text.
 */
package com.alvanor.heart.ui;

public interface OnPickerChangeListener {
    void onScrolled(int index, String text);

    void onPicked(int index, String text);
}
