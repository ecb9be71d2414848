package com.alvanor.heart.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Fills the bar linearly from 0 toward target. Only the last frame calls setFinalProgress.
 */
class CustomProgressBarAnimation extends Animation {

    final CustomProgressBar bar;
    final int target;

    CustomProgressBarAnimation(CustomProgressBar customprogressbar, int i) {
        bar = customprogressbar;
        target = i;
    }

    @Override
    protected void applyTransformation(float f, Transformation transformation) {
        if (f == 1.0F) {
            bar.setFinalProgress(target);
        } else {
            int i = (int) (f * (float) target);
            bar.setCurrentProgress(i);
        }
        bar.postInvalidate();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
