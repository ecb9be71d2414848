/*
 * Deferred setup for a CircleRefreshLayout: it takes the first child as the content view, then
 * builds the layout's animations.
 */
package com.alvanor.heart.ui;

class CircleRefreshInitTask implements Runnable {

    final CircleRefreshLayout layout;

    CircleRefreshInitTask(CircleRefreshLayout circlerefreshlayout) {
        layout = circlerefreshlayout;
    }

    @Override
    public void run() {
        layout.childView = layout.getChildAt(0);
        layout.initAnimations();
    }
}
