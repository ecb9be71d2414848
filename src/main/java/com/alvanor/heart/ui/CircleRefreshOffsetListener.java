package com.alvanor.heart.ui;

import android.animation.ValueAnimator;

class CircleRefreshOffsetListener implements ValueAnimator.AnimatorUpdateListener {

    final CircleRefreshLayout layout;

    CircleRefreshOffsetListener(CircleRefreshLayout circlerefreshlayout) {
        layout = circlerefreshlayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueanimator) {
        float f = ((Float) valueanimator.getAnimatedValue()).floatValue();
        // The value is damped by the interpolator over maxDragHeight. The content view moves by it
        // and the header height matches it.
        float f1 = f * layout.interpolator.getInterpolation(f / layout.maxDragHeight);
        if (layout.childView != null) {
            layout.childView.setTranslationY(f1);
        }
        layout.headerView.getLayoutParams().height = (int) f1;
        layout.headerView.requestLayout();
    }
}
