/*
 * Callback for pull gestures, given the total pull distance and the refresh height.
 */
package com.alvanor.heart.ui;

public interface OnPullListener {

    void onPullStart(float totalY, float refreshH);

    void onPulling(float totalY, float refreshH);

    void onPullRelease();

}
