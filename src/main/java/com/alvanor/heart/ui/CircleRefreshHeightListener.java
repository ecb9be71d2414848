package com.alvanor.heart.ui;

import android.animation.ValueAnimator;

class CircleRefreshHeightListener implements android.animation.ValueAnimator.AnimatorUpdateListener {

    final CircleRefreshLayout layout;

    CircleRefreshHeightListener(CircleRefreshLayout circlerefreshlayout) {
        layout = circlerefreshlayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator) {
        float f = ((Float) valueanimator.getAnimatedValue()).floatValue();
        // Scales the raw drag by an interpolation of its fraction of maxDragHeight. The header
        // height then follows the same value.
        float f1 = f * layout.interpolator.getInterpolation(f / layout.maxDragHeight);
        if (layout.childView != null) {
            layout.childView.setTranslationY(f1);
        }
        layout.headerView.getLayoutParams().height = (int) f1;
        layout.headerView.requestLayout();
    }
}
