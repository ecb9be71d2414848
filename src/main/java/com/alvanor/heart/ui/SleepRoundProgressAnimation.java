/*
 * View animation that grows SleepRoundView's progress from 0 to computeProgress(target) and
 * redraws the view on each frame.
 */
package com.alvanor.heart.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class SleepRoundProgressAnimation extends Animation {

    final SleepRoundView roundView;
    final int target;

    SleepRoundProgressAnimation(SleepRoundView sleepRoundView, int target) {
        roundView = sleepRoundView;
        this.target = target;
    }

    @Override
    protected void applyTransformation(float percent, Transformation transformation) {
        // Only the last frame sets the exact value; earlier frames truncate, so 0.5 of a computed
        // 75 gives 37.
        if (percent == 1.0F) {
            roundView.progress = roundView.computeProgress(target);
        } else {
            roundView.progress = (int) (percent * roundView.computeProgress(target));
        }
        roundView.postInvalidate();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
