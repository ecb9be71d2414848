/*
 * One-method callback that lets a caller start an animation when it chooses.
 */
package com.alvanor.heart.ui;

interface AnimationTrigger {
    void trigger();
}
