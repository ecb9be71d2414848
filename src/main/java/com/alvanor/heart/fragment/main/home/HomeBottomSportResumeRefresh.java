/*
 * Fetches sport data for the selectedDate the fragment holds at run time; nothing is requested
 * while the fragment is hidden.
 */
package com.alvanor.heart.fragment.main.home;

class HomeBottomSportResumeRefresh implements Runnable {
    final HomeBottomSportFragment fragment;

    HomeBottomSportResumeRefresh(HomeBottomSportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.requestSportData(fragment.selectedDate);
        }
    }
}
