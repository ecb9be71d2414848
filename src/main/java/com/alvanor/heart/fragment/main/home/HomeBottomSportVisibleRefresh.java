/*
 * Only when the fragment is visible, requests sport data for its selectedDate as it stands when
 * this task runs.
 */
package com.alvanor.heart.fragment.main.home;

class HomeBottomSportVisibleRefresh implements Runnable {
    final HomeBottomSportFragment fragment;

    HomeBottomSportVisibleRefresh(HomeBottomSportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.requestSportData(fragment.selectedDate);
        }
    }
}
