/*
 * When the fragment is visible, refreshes its sport data and then redraws the month bars from the
 * current dateValue.
 */
package com.alvanor.heart.fragment.main.home;

class HomeTopSportMonthRefreshRunnable implements Runnable {
    final HomeTopSportMonthFragment fragment;

    HomeTopSportMonthRefreshRunnable(HomeTopSportMonthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            if (fragment.dateValue == null || fragment.dateType == null) {
                return;
            }
            fragment.refreshData(fragment.dateType, fragment.dateValue, fragment.parseSportType(fragment.sportType));
            // dateValue must parse as an int; otherwise parseInt throws after refreshData has
            // already run.
            fragment.showMonthBars(Integer.parseInt(fragment.dateValue));
        }
    }
}
