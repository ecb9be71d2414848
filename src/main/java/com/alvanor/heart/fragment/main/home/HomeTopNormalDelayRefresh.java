/*
 * Reloads through refreshData with the fragment's dateType and dateValue as they stand at run
 * time, only while it is visible.
 */
package com.alvanor.heart.fragment.main.home;

class HomeTopNormalDelayRefresh implements Runnable {
    final HomeTopNormalFragment fragment;

    HomeTopNormalDelayRefresh(HomeTopNormalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.refreshData(fragment.dateType, fragment.dateValue);
        }
    }
}
