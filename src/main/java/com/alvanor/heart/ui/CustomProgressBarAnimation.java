/*
 * View animation that fills a CustomProgressBar from 0 up to a target value and redraws it on each
 * frame.
 */
package com.alvanor.heart.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class CustomProgressBarAnimation extends Animation {

    final CustomProgressBar bar;
    final int target;

    CustomProgressBarAnimation(CustomProgressBar bar, int target) {
        this.bar = bar;
        this.target = target;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Only the last frame passes the exact target to setFinalProgress; earlier frames
        // truncate, so half way to 75 gives 37.
        if (interpolatedTime == 1.0F) {
            bar.setFinalProgress(target);
        } else {
            bar.setCurrentProgress((int) (interpolatedTime * target));
        }
        bar.postInvalidate();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
