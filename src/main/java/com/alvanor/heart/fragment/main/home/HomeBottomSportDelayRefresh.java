/*
 * Requests sport data for the fragment's selectedDate, read when the task runs, and skips the
 * request if the fragment is not visible.
 */
package com.alvanor.heart.fragment.main.home;

class HomeBottomSportDelayRefresh implements Runnable {
    final HomeBottomSportFragment fragment;

    HomeBottomSportDelayRefresh(HomeBottomSportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.requestSportData(fragment.selectedDate);
        }
    }
}
