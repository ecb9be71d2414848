/*
 * Animator listener that turns the animated drag distance into an eased offset. It moves the
 * layout's child down by that offset and sets the header height to match.
 */
package com.alvanor.heart.ui;

import android.animation.ValueAnimator;

class CircleRefreshHeightListener implements ValueAnimator.AnimatorUpdateListener {

    final CircleRefreshLayout layout;

    CircleRefreshHeightListener(CircleRefreshLayout circlerefreshlayout) {
        layout = circlerefreshlayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        // Scaled by the interpolated fraction of maxDragHeight. If the interpolator maps 0.5 to
        // 0.4, a value of 100 against a maxDragHeight of 200 gives an offset of 40.
        float offset = value * layout.interpolator.getInterpolation(value / layout.maxDragHeight);
        if (layout.childView != null) {
            layout.childView.setTranslationY(offset);
        }
        layout.headerView.getLayoutParams().height = (int) offset;
        layout.headerView.requestLayout();
    }
}
