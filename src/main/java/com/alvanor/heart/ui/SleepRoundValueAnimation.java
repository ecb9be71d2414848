/*
 * View animation that sweeps the ring's progress from 0 up to computeProgress(target) and posts a
 * redraw after each step.
 */
package com.alvanor.heart.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 圆环动画
 */
class SleepRoundValueAnimation extends Animation {

    final SleepRoundView roundView;
    final int target;

    SleepRoundValueAnimation(SleepRoundView roundView, int target) {
        this.roundView = roundView;
        this.target = target;
    }

    @Override
    protected void applyTransformation(float percent, Transformation transformation) {
        // At the last frame the full computed value is set; before that it scales with percent, so
        // 0.2 of 50 gives 10.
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
