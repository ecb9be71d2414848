/*
 * Sends a heart request built from the fragment's dateType, dateValue and heartType at run time,
 * with false as the last argument, only while visible.
 */
package com.alvanor.heart.fragment.main.home;

class HomeTopHeartDelayRefresh implements Runnable {
    final HomeTopHeartFragment fragment;

    HomeTopHeartDelayRefresh(HomeTopHeartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.sendHeartRequest(fragment.dateType, fragment.dateValue, fragment.heartType, false);
        }
    }
}
