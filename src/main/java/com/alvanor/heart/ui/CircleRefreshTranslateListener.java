package com.alvanor.heart.ui;

import android.animation.ValueAnimator;

/**
 * Moves the content view to the animated Y value. The view may be null.
 */
class CircleRefreshTranslateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {

    final CircleRefreshLayout layout;

    CircleRefreshTranslateListener(CircleRefreshLayout circlerefreshlayout) {
        layout = circlerefreshlayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator) {
        float f = ((Float) valueanimator.getAnimatedValue()).floatValue();
        if (layout.childView != null) {
            layout.childView.setTranslationY(f);
        }
    }
}
