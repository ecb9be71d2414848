/*
 * Callback that receives the index of the selected round item.
 */
package com.alvanor.heart.ui;

public interface OnRoundSelectListener {
    void onRoundSelected(int index);
}
