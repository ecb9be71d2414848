/*
 * Animator listener that eases the animated distance against maxDragHeight. It shifts the layout's
 * child by the result and resizes the header to the same height.
 */
package com.alvanor.heart.ui;

import android.animation.ValueAnimator;

class CircleRefreshOffsetListener implements ValueAnimator.AnimatorUpdateListener {

    final CircleRefreshLayout layout;

    CircleRefreshOffsetListener(CircleRefreshLayout circlerefreshlayout) {
        layout = circlerefreshlayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        float offset = value * layout.interpolator.getInterpolation(value / layout.maxDragHeight);
        if (layout.childView != null) {
            layout.childView.setTranslationY(offset);
        }
        // The cast truncates, so an offset of 40.7 makes a 40 px header while the child moves 40.7
        // px.
        layout.headerView.getLayoutParams().height = (int) offset;
        layout.headerView.requestLayout();
    }
}
