package com.alvanor.heart.util;

/**
 * Told how far a FlipAnimation has turned, and which heart zone it turns to.
 */
public interface FlipAnimationListener {
    /**
     * Called on every frame of the turn; interpolatedTime reaches 1 when the turn is complete.
     */
    void onFlipProgress(float interpolatedTime, HeartType heartType);
}
