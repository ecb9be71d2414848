package com.alvanor.heart.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates ring progress linearly from zero up to computeProgress(target).
 */
class SleepRoundProgressAnimation extends Animation {

    final SleepRoundView roundView;
    final int target;

    SleepRoundProgressAnimation(SleepRoundView sleepRoundView, int i) {
        roundView = sleepRoundView;
        target = i;
    }

    @Override
    protected void applyTransformation(float percent, Transformation transformation) {
        // The final frame assigns the exact result, so float-to-int truncation cannot leave the
        // ring short.
        if (percent == 1.0F) {
            roundView.progress = roundView.computeProgress(target);
        } else {
            int i = (int) (percent * (float) roundView.computeProgress(target));
            roundView.progress = i;
        }
        roundView.postInvalidate();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
