/*
 * While the fragment is visible, re-sends its heart request using the dateType, dateValue and
 * heartType current at run time, passing false.
 */
package com.alvanor.heart.fragment.main.home;

class HomeTopHeartVisibleRefresh implements Runnable {
    final HomeTopHeartFragment fragment;

    HomeTopHeartVisibleRefresh(HomeTopHeartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.sendHeartRequest(fragment.dateType, fragment.dateValue, fragment.heartType, false);
        }
    }
}
