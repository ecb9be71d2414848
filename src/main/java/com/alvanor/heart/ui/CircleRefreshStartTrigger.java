/*
 * Trigger that starts the layout's refreshAnimator; the animator is read only at the moment the
 * trigger fires.
 */
package com.alvanor.heart.ui;

class CircleRefreshStartTrigger implements AnimationTrigger {

    final CircleRefreshLayout layout;

    CircleRefreshStartTrigger(CircleRefreshLayout circlerefreshlayout) {
        layout = circlerefreshlayout;
    }

    @Override
    public void trigger() {
        layout.refreshAnimator.start();
    }
}
