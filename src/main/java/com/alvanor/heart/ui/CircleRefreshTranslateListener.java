/*
 * Animator listener that moves only the layout's content child by the raw animated value, with no
 * easing and no header resize.
 */
package com.alvanor.heart.ui;

import android.animation.ValueAnimator;

class CircleRefreshTranslateListener implements ValueAnimator.AnimatorUpdateListener {

    final CircleRefreshLayout layout;

    CircleRefreshTranslateListener(CircleRefreshLayout circlerefreshlayout) {
        layout = circlerefreshlayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        if (layout.childView != null) {
            layout.childView.setTranslationY(value);
        }
    }
}
