/*
 * Animation listener that keeps SleepRoundView's animating flag true from an animation's start to
 * its end. A repeat leaves the flag unchanged.
 */
package com.alvanor.heart.ui;

import android.view.animation.Animation;

class SleepRoundAnimationListener implements Animation.AnimationListener {

    final SleepRoundView roundView;


    SleepRoundAnimationListener(SleepRoundView sleepRoundView) {
        roundView = sleepRoundView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        roundView.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        roundView.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
