package com.alvanor.heart.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 圆环动画
 */
class SleepRoundValueAnimation extends Animation {

    final SleepRoundView roundView;
    final int target;

    SleepRoundValueAnimation(SleepRoundView roundView, int i) {
        this.roundView = roundView;
        target = i;
    }

    @Override
    protected void applyTransformation(float percent, Transformation transformation) {
        // On the last frame the exact value is set, so truncation from the cast cannot leave the
        // ring one step short.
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
