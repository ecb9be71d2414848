/*
 * Lookup table that gives each AnimationView.AnimatorStatus constant a fixed case number from 1 to
 * 9, indexed by the constant's ordinal, so code can branch on plain ints. It is filled once, when
 * the class is first loaded.
 */
package com.alvanor.heart.ui;

class AnimatorStatusSwitchMap {

    /**
     * Sized to the enum's value count, so every ordinal has a slot; a slot that no assignment
     * below reaches stays 0.
     */
    static final int switchMap[];

    static {
        switchMap = new int[AnimationView.AnimatorStatus.values().length];
        // Each assignment has its own try, so a NoSuchFieldError for one missing constant leaves
        // that slot at 0 while the others are still filled.
        try {
            switchMap[AnimationView.AnimatorStatus.PULL_DOWN.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            switchMap[AnimationView.AnimatorStatus.DRAG_DOWN.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) {
        }
        try {
            switchMap[AnimationView.AnimatorStatus.REL_DRAG.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror2) {
        }
        try {
            switchMap[AnimationView.AnimatorStatus.SPRING_UP.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror3) {
        }
        try {
            switchMap[AnimationView.AnimatorStatus.POP_BALL.ordinal()] = 5;
        } catch (NoSuchFieldError nosuchfielderror4) {
        }
        try {
            switchMap[AnimationView.AnimatorStatus.OUTER_CIR.ordinal()] = 6;
        } catch (NoSuchFieldError nosuchfielderror5) {
        }
        try {
            switchMap[AnimationView.AnimatorStatus.REFRESHING.ordinal()] = 7;
        } catch (NoSuchFieldError nosuchfielderror6) {
        }
        try {
            switchMap[AnimationView.AnimatorStatus.DONE.ordinal()] = 8;
        } catch (NoSuchFieldError nosuchfielderror7) {
        }
        try {
            switchMap[AnimationView.AnimatorStatus.STOP.ordinal()] = 9;
        } catch (NoSuchFieldError nosuchfielderror8) {
        }
    }
}
