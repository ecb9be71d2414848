/*
 * Rotates a view one full turn around the vertical axis through a given point over 600 ms,
 * clockwise or counter-clockwise, and on each frame tells an optional listener the progress and
 * the target heart zone.
 */
package com.alvanor.heart.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view once around its vertical axis through (cx, cy), forward or backward, towards a
 * heart zone; the listener hears each step.
 */
public class FlipAnimation extends Animation {
    private final float centerX;
    private final float centerY;
    private final boolean forward;
    private final HeartType heartType;
    private FlipAnimationListener listener;
    private Camera camera;

    public FlipAnimation(float centerX, float centerY, boolean forward, HeartType heartType) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.forward = forward;
        this.heartType = heartType;
        setDuration(600);
    }

    public void setFlipListener(FlipAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation uses this Camera, so it depends on the framework calling initialize
        // before the first frame.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        // The view is turned 180 degrees at progress 0.5 and a whole turn at 1, so it ends facing
        // forward again.
        camera.rotateY((forward ? 360 : -360) * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin first and back afterwards makes the view turn around
        // (centerX, centerY), not around its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        if (listener != null) {
            listener.onFlipProgress(interpolatedTime, heartType);
        }
    }
}
